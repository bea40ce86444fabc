/*
 * Holds one integer measured value and a period index for a dated, timed reading. Its key joins
 * date, time and period, so readings at the same time in different periods stay distinct.
 */
package com.dradetor.mobile.library.data.ThreeHyper;

import com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.BS.DailyListBSFragment;

import java.util.Locale;

public class BSItem extends MeasureBaseItem {
    private int period = 0;
    private int measureValue = 0;

    public String toUniqueKey() {
        //key值由日期、時間加上量測時段
        return String.format(Locale.TAIWAN, "%s-%s-%d", this.date, this.time, this.period);
    }

    /**
     * period must be a valid index into BSMeasurePeriod.values(), or this throws
     * ArrayIndexOutOfBoundsException; the default 0 maps to the first entry.
     */
    public String toShowPeriod() {
        return DailyListBSFragment.BSMeasurePeriod.values()[this.period].getDesc();
    }

    public int getPeriod() {
        return this.period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getMeasureValue() {
        return this.measureValue;
    }

    public void setMeasureValue(int measureValue) {
        this.measureValue = measureValue;
    }

}
