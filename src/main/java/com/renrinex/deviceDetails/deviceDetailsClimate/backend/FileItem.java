/*
 * Holds one record parsed by Gson from the downloaded data, mapping each JSON key through
 * @SerializedName onto a plain field with a getter and setter. The @Expose marks matter only when
 * Gson is built to exclude unexposed fields; keys absent from the JSON leave the Java defaults,
 * zero or null.
 */
package com.renrinex.deviceDetails.deviceDetailsClimate.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileItem {

    /**
     * Read as a long, so a JSON value with a fractional part fails to parse here.
     */
    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * The sensor values below are doubles, so integer or fractional JSON numbers both parse.
     */
    @Expose
    @SerializedName("tmpSHT")
    private double tmpSHT;

    @Expose
    @SerializedName("humSHT")
    private double humSHT;

    @Expose
    @SerializedName("calibratedTMP")
    private double calibratedTMP;

    @Expose
    @SerializedName("calibratedHUM")
    private double calibratedHUM;

    @Expose
    @SerializedName("blue")
    private double blue;

    @Expose
    @SerializedName("green")
    private double green;

    @Expose
    @SerializedName("red")
    private double red;

    /**
     * Unlike blue, green and red, white is an int, so a fractional JSON value for it makes Gson
     * throw instead of rounding.
     */
    @Expose
    @SerializedName("white")
    private int white;

    /**
     * Null when the key is missing; toString wraps it in single quotes, so a null shows as 'null'.
     */
    @Expose
    @SerializedName("state")
    private String state;

    /**
     * JSON key led_sum maps to ledSum; like white it must be a whole number.
     */
    @Expose
    @SerializedName("led_sum")
    private int ledSum;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getTmpSHT() {
        return tmpSHT;
    }

    public void setTmpSHT(double tmpSHT) {
        this.tmpSHT = tmpSHT;
    }

    public double getHumSHT() {
        return humSHT;
    }

    public void setHumSHT(double humSHT) {
        this.humSHT = humSHT;
    }

    public double getCalibratedTMP() {
        return calibratedTMP;
    }

    public void setCalibratedTMP(double calibratedTMP) {
        this.calibratedTMP = calibratedTMP;
    }

    public double getCalibratedHUM() {
        return calibratedHUM;
    }

    public void setCalibratedHUM(double calibratedHUM) {
        this.calibratedHUM = calibratedHUM;
    }

    public double getBlue() {
        return blue;
    }

    public void setBlue(double blue) {
        this.blue = blue;
    }

    public double getGreen() {
        return green;
    }

    public void setGreen(double green) {
        this.green = green;
    }

    public double getRed() {
        return red;
    }

    public void setRed(double red) {
        this.red = red;
    }

    public int getWhite() {
        return white;
    }

    public void setWhite(int white) {
        this.white = white;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getLedSum() {
        return ledSum;
    }

    public void setLedSum(int ledSum) {
        this.ledSum = ledSum;
    }

    /**
     * Lists every mapped field in declaration order.
     */
    @Override
    public String toString() {
        return "FileItem{" +
                "timestamp=" + timestamp +
                ", tmpSHT=" + tmpSHT +
                ", humSHT=" + humSHT +
                ", calibratedTMP=" + calibratedTMP +
                ", calibratedHUM=" + calibratedHUM +
                ", blue=" + blue +
                ", green=" + green +
                ", red=" + red +
                ", white=" + white +
                ", state='" + state + '\'' +
                ", ledSum=" + ledSum +
                '}';
    }
}
