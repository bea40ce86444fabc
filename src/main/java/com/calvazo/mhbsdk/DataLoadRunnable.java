/*
 * Prepares the fetched medical list on a background thread, then hands the results to the host
 * screen. Each history entry gets a new list of unchecked year-month items built from its month
 * strings, and each record's select-all flag is cleared. Screen changes are posted to the host
 * with runOnUiThread. These are showing the select-all button and building the adapter, or showing
 * the no-data dialog. The host's progress dialog is dismissed last on both paths.
 */
package com.calvazo.mhbsdk;

import android.view.View;

import com.calvazo.mhbsdk.DataProductionActivity.MedicalDataCallback;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;

import java.util.ArrayList;
import java.util.List;

final class DataLoadRunnable implements Runnable {
    final MedicalDataCallback task;

    DataLoadRunnable(MedicalDataCallback task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // A null or empty list takes the else branch and shows the no-data dialog instead.
        if (task.host.medicalInfoList != null && task.host.medicalInfoList.size() > 0) {
            task.host.runOnUiThread(new Runnable() {
                private DataLoadRunnable loader = DataLoadRunnable.this;

                @Override
                public final void run() {
                    loader.task.host.allCheckButton.setVisibility(View.VISIBLE);
                }
            });

            for (MedicalInfoData medicalInfoData : task.host.medicalInfoList) {
                if (medicalInfoData.getoDataHistory() != null && medicalInfoData.getoDataHistory().size() > 0) {
                    for (MedicalDataHistory medicalDataHistory : medicalInfoData.getoDataHistory()) {
                        // A fresh list is made for every history entry, so an entry with null or
                        // empty months gets an empty list instead of keeping earlier items.
                        List<DataYearMonth> yearMonthList = new ArrayList<>();

                        if (medicalDataHistory.getoMonth() != null && medicalDataHistory.getoMonth().size() > 0) {
                            for (String month : medicalDataHistory.getoMonth()) {
                                DataYearMonth yearMonth = new DataYearMonth();
                                yearMonth.setYearMonth(month);
                                yearMonth.setCheck(false);
                                yearMonthList.add(yearMonth);
                            }
                        }
                        medicalDataHistory.setDataYearMonthList(yearMonthList);
                    }
                    // Only records with at least one history entry have their select-all flag
                    // reset; the others keep their current flag.
                    medicalInfoData.setAllSelect(false);
                }
            }

            // Posted after the loop so the adapter is built only once every year-month list is
            // ready.
            task.host.runOnUiThread(new Runnable() {
                private DataLoadRunnable loader = DataLoadRunnable.this;

                @Override
                public final void run() {
                    DataProductionActivity.setupAdapter(loader.task.host);
                }
            });
        } else {
            task.host.runOnUiThread(new Runnable() {
                private DataLoadRunnable loadRunnable = DataLoadRunnable.this;

                @Override
                public final void run() {
                    DataProductionActivity.showNoDataDialog(loadRunnable.task.host);
                }
            });
        }

        task.host.progressDialog.dismiss();
    }
}
