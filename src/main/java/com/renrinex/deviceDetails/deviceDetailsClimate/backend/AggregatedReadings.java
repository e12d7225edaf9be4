/*
 * Stores one averaged temperature and humidity value per timestamp as a row of the ActiveAndroid
 * table Aggregation. A bucket is built with the minute constructor, fed readings through
 * aggregateItem, then calculateAvg turns the collected values into averages; the item list is not
 * a column, so it lives only in memory.
 */
package com.renrinex.deviceDetails.deviceDetailsClimate.backend;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.renrinex.common.models.Temperature;
import com.renrinex.common.utils.TemperatureUtils;

import java.util.ArrayList;

@Table(name = "Aggregation", id = "_id")
public class AggregatedReadings extends Model {
    public final static String TIME_STAMP = "time_stamp";
    public final static String AVG_TEMP = "avg_temp";
    public final static String AVG_HUMID = "avg_humid";
    public final static String DEVICE = "device";

    /**
     * Uniqueness is on the timestamp alone, so saving a row whose time_stamp already exists
     * replaces that row whatever its device.
     */
    @Column(name = TIME_STAMP, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private long timeStamp = 0;
    @Column(name = AVG_TEMP)
    private float avgTemp = 0;
    @Column(name = AVG_HUMID)
    private float avgHumid = 0;
    @Column(name = DEVICE)
    private String deviceId;

    private ArrayList<AggregatedReadings> itemList = new ArrayList<>();

    /**
     * ActiveAndroid needs this no-argument constructor to build instances when loading rows.
     */
    public AggregatedReadings() {
    }

    public AggregatedReadings(long timeStamp, float avgTemp, float avgHumid, String deviceId) {
        this.deviceId = deviceId;
        this.timeStamp = timeStamp;
        this.avgTemp = avgTemp;
        this.avgHumid = avgHumid;
    }

    public AggregatedReadings(long minute, String deviceId) {
        this.deviceId = deviceId;
        this.timeStamp = minute;
        this.itemList = new ArrayList<>();
    }

    /**
     * Sums on top of the current averages, which start at zero for a fresh bucket, then divides by
     * the item count; temps 20 and 22 give 42 / 2 = 21. With no items both become NaN.
     */
    public void calculateAvg(){
        for (AggregatedReadings reading : itemList){
            avgTemp += reading.getAvgTemp();
            avgHumid += reading.getAvgHumid();
        }

        avgTemp = avgTemp/ (float) itemList.size();
        avgHumid = avgHumid/ (float) itemList.size();
    }

    public void aggregateItem(AggregatedReadings reading){
        itemList.add(reading);
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public float getAvgTemp() {
        return avgTemp;
    }

    /**
     * Values are kept in Celsius and converted only when another unit is asked for.
     */
    public float getAvgTemp(Temperature.Unit unit) {
        return unit == Temperature.Unit.C ? avgTemp : TemperatureUtils.convertCtoF(avgTemp);
    }

    public void setAvgTemp(float avgTemp) {
        this.avgTemp = avgTemp;
    }

    public float getAvgHumid() {
        return avgHumid;
    }

    public void setAvgHumid(float avgHumid) {
        this.avgHumid = avgHumid;
    }

    @Override
    public String toString() {
        return "AggregatedReadings{" +
                "timeStamp=" + timeStamp +
                ", avgTemp=" + avgTemp +
                ", avgHumid=" + avgHumid +
                ", itemList=" + itemList +
                ", deviceID=" + deviceId +
                '}';
    }
}
