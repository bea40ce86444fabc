/*
 * Holds one weight and height reading and derives BMI from them, rounded to one decimal. Its key
 * comes from the inherited date field.
 */
package com.dradetor.mobile.library.data.ThreeHyper;

public class BMIItem extends MeasureBaseItem {
    private double weight;
    private double height;

    public String toUniqueKey() {
        //key值只有數值沒有時間,也就表示同一天內只能有一筆資料
        return this.date;
    }

    /**
     * Height is divided by 100, so it is taken in centimetres. Example: 70 and 175 give 70 /
     * 3.0625 = 22.857; times 10 is 228.57, rounded to 229, divided by 10 is 22.9. If either value
     * is not positive, the result is 0.
     */
    public double getBMI() {
        double ans = 0d;
        if(this.height > 0 && this.weight > 0) {
            ans = (double)Math.round(this.weight / ((this.height / 100) * (this.height / 100)) * 10) / 10.0;
        }
        return ans;
    }

    public double getHeight() {
        return this.height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWeight() {
        return this.weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

}
