/*
 * Requests the list of storage data entries for one device over a date window. The window ends now
 * and begins seven days back, or later at the newest stored aggregate for that device, so already
 * aggregated days are not asked for again; both ends go out as query parameters through the
 * Retrofit interface.
 */
package com.renrinex.deviceDetails.deviceDetailsClimate.backend;

import com.renrinex.common.dao.AggregatedReadingsDAO;
import com.renrinex.common.network.RestApiAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class StorageRestHelper {
    private final StorageRestAPI restAPI;
    private final static int DAYS_TILL_NOW = -7;

    private final static String DEVICE_ID = "device_id";
    private final static String START_DATE = "start_date_utc";
    private final static String STOP_DATE = "end_date_utc";
    /**
     * Day-level pattern without zero padding, so times within a day are dropped and the request
     * covers whole days.
     */
    private final static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-M-d");

    public StorageRestHelper() {
        this.restAPI = RestApiAdapter.getAdapter().createService(StorageRestAPI.class);
    }

    public Observable<String[]> getStorageDataUrls(String deviceAuthToken, String deviceId) {
        Date stopDate = new Date(System.currentTimeMillis());

        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(stopDate);
        // The negative constant moves the calendar back seven days from now.
        cal.add(Calendar.DAY_OF_YEAR, DAYS_TILL_NOW);
        Date startDate = cal.getTime();

        AggregatedReadings lastItem = new AggregatedReadingsDAO().getLastItem(deviceId);

        // Start from the last stored aggregation if it is newer than the default window
        if(lastItem != null){
            // Holds the default window start, compared against the stored aggregate's timestamp
            // below.
            long lastItemTimeStamp = startDate.getTime();
            long timeStampFromAggr = lastItem.getTimeStamp();

            if(timeStampFromAggr > lastItemTimeStamp){
                startDate = new Date(timeStampFromAggr);
            }
        }

        Map<String, String> optionMap = new HashMap<>();
        optionMap.put(DEVICE_ID, deviceId);
        optionMap.put(START_DATE, dateFormatter.format(startDate));
        optionMap.put(STOP_DATE, dateFormatter.format(stopDate));

        return this.restAPI.getStorageDataUrls(deviceAuthToken, optionMap);
    }
}
