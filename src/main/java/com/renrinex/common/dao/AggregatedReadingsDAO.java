/*
 * Reads stored aggregated readings for a device from the ActiveAndroid database. The windowed
 * queries select rows at or after a cut-off computed by TimeUtils and take the newest by
 * time_stamp up to a fixed cap. They then reverse the rows so callers get them oldest first.
 */
package com.renrinex.common.dao;

import com.activeandroid.query.Select;
import com.renrinex.common.utils.TimeUtils;
import com.renrinex.deviceDetails.deviceDetailsClimate.backend.AggregatedReadings;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AggregatedReadingsDAO {

    private static final String SORT_DESC_DB_ITEMS = " DESC";
    /**
     * Row caps for the 24-hour and week queries. The limit applies to the descending order, so
     * when a window holds more rows, the oldest ones are the ones dropped.
     */
    private static final int ITEM_LIMIT_24H = 144;
    private static final int ITEM_LIMIT_WEEK = 1008;

    public List<AggregatedReadings> getAllItems() {
        return new Select().from(AggregatedReadings.class).execute();
    }

    public List<AggregatedReadings> getLast24HItems(String uuid) {
        Date dateTillNow = TimeUtils.getDateTillNow(-1);//-1 Day
        List<AggregatedReadings> resultList = new Select()
                .from(AggregatedReadings.class)
                .where("device = ?", uuid)
                .and("time_stamp >= ?", dateTillNow.getTime())
                .orderBy("time_stamp" + SORT_DESC_DB_ITEMS)
                .limit(ITEM_LIMIT_24H)
                .execute();

        // The query sorts newest first so the limit keeps the latest rows; reversing restores
        // ascending time order for the caller.
        Collections.reverse(resultList);
        return resultList;
    }

    public List<AggregatedReadings> getLastWeekItems(String uuid) {
        Date dateTillNow = TimeUtils.getDateTillNow(-7);//-7 Days
        List<AggregatedReadings> resultList = new Select()
                .from(AggregatedReadings.class)
                .where("device = ?", uuid)
                .and("time_stamp >= ?", dateTillNow.getTime())
                .orderBy("time_stamp" + SORT_DESC_DB_ITEMS)
                .limit(ITEM_LIMIT_WEEK)
                .execute();

        Collections.reverse(resultList);
        return resultList;
    }

    /**
     * Newest reading of the device, with no time cut-off; returns null when the device has no
     * rows.
     */
    public AggregatedReadings getLastItem(String uuid) {

        return new Select()
                .from(AggregatedReadings.class)
                .where("device = ?", uuid)
                .orderBy("time_stamp" + SORT_DESC_DB_ITEMS)
                .executeSingle();
    }

}
