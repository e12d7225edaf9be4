/*
 * Shows a device's temperature and humidity history as two line charts, in either a 24-hour mode
 * or a one-week mode. When the last fetch is old enough, it downloads the history files, parses
 * each record into a stored AggregatedReadings row, and then rebuilds the charts from the
 * database. Otherwise it rebuilds straight from the database. Each rebuild reads the window for
 * the mode, groups it into 96 time buckets, splits each series into segments wherever a bucket has
 * no usable value, and appends the device's current reading as a final dot. The fetch callbacks
 * can run off the main thread, so all chart and indicator updates are posted through
 * runOnUiThread.
 */
package com.renrinex.deviceDetails.deviceDetailsClimate.components;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.renrinex.R;
import com.renrinex.common.dao.AggregatedReadingsDAO;
import com.renrinex.common.debug.L;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.Temperature;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.sharedPreferences.PreferencesManager;
import com.renrinex.common.ui.BounceTouchEffectBig;
import com.renrinex.common.ui.FontManager;
import com.renrinex.common.ui.LeeoTextView;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.ui.ToggleSwitch;
import com.renrinex.common.utils.CloudFile;
import com.renrinex.common.utils.TemperatureUtils;
import com.renrinex.common.utils.TimeUtils;
import com.renrinex.deviceDetails.deviceDetailsClimate.DeviceDetailsClimateActivity;
import com.renrinex.deviceDetails.deviceDetailsClimate.backend.AggregatedReadings;
import com.renrinex.deviceDetails.deviceDetailsClimate.backend.FileItem;
import com.renrinex.deviceDetails.deviceDetailsClimate.backend.StorageRestHelper;
import com.renrinex.settings.settingsDeviceClimate.SettingsClimateActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.time.DateUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressWarnings("Anonymous2MethodRef")
public class ContentComponent {
    private static final float DEFAULT_LINE_WIDTH = .2f;
    private static final float CHART_LINE_WIDTH = 2.5f;
    private static final float CHART_BOARDER_WIDTH = .5f;
    private static final int CHART_FILL_ALPHA = 50;
    private static final float CUBIC_INTENSITY = 0.2f;
    private static final int ITEMS_ON_CHART = 96;
    /**
     * 3,600,000 / 4 = 900,000 ms. Ninety-six buckets of 15 minutes cover 24 hours. The same value
     * is also the minimum time between two network fetches.
     */
    private static final long AGGREGATE_RANGE_H = (60 * 60 * 1000) / 4; // 00:15
    /**
     * 604,800,000 ms in a week / 96 = 6,300,000 ms, so 96 buckets of 1 h 45 min span seven days.
     */
    private static final long AGGREGATE_RANGE_D = (60 * 60 * 1000 * 24 * 7) / ITEMS_ON_CHART; // 01:45
    private static final int NUMBER_OF_Y_AXIS_LABELS = 4;
    private static final String HOUR_LABEL = "h a";
    private static final String DAY_OF_WEEK_LABEL = "EEE";
    private static final String TMP_FILE_NAME = "climate_history_tmp_file";
    private static final int CHARS_IN_SINGLE_LABEL = 3;
    private static final int LABELS_ON_AXIS = 7;
    private static final float DEFAULT_LABEL_TEXT_SIZE = 10.0f;
    private static final int MODE_24H = 0;
    private static final int MODE_WEEK = 1;
    private static final int TEMP_ITEM = 0;
    private static final int HUMID_ITEM = 1;
    private static final float DATA_OFFSET = 2f;
    private static final int NO_DATA_Y_AXIS_RANGE = 10;
    private static final String DIRTY_JSON_SLASH = "\\";
    private static final String DIRTY_JSON_L_CURLY_BRACKET = "\"{";
    private static final String DIRTY_JSON_R_CURLY_BRACKET = "}\"";
    private static final String LEFT_CURLY_BRACKET = "{";
    private static final String RIGHT_CURLY_BRACKET = "}";
    private static final float CURRENT_READINGS_DOT_SIZE = 5f;
    /**
     * Four labels are added beyond the 96 buckets, so the x-axis has 100 labels for 96 data
     * positions.
     */
    private static final int LAST_READINGS_GAP = 4;
    private static final int BUFFER_TIME_SPAN = 100;
    private static final int MAX_ITEMS_IN_BUFFER = 20;
    /**
     * Matches a quoted single digit followed by a colon. Splitting on it drops those keys and
     * leaves the value objects as separate fragments.
     */
    private static final String SPLIT_REGEX = "(\"\\d\":)";

    private final DeviceDetailsClimateActivity activity;

    @Bind(R.id.device_details_content_temperature_chart) LineChart temperatureChart;
    @Bind(R.id.device_details_content_humid_chart) LineChart humidChart;
    @Bind(R.id.device_details_content_switch) ToggleSwitch switchButton;

    @Bind(R.id.temp_loading_indicator) ProgressBar tempLoadingIndicator;
    @Bind(R.id.humid_loading_indicator) ProgressBar humidLoadingIndicator;

    @Bind(R.id.device_details_content_climate_settings) LeeoTextView climateSettings;
    @Bind(R.id.loading_indicator) MessageLoadingIndicator loadingIndicator;

    // Internal fields
    private ArrayList<ILineDataSet> tempDataSet;
    private ArrayList<ILineDataSet> humidDataSet;
    private ArrayList<String> chartLabels = new ArrayList<>();

    private Typeface chartFont;
    private Gson gson = new Gson();

    private int currentMode;
    private Device device;
    private Temperature.Unit tempUnit = Temperature.Unit.C;
    private Subscription fetchHistoryDataSubscription;
    private boolean errorOccurred;

    /**
     * Recomputed on each chart load. clearOldData resets these extremes before new values are
     * folded in.
     */
    private float minTempValue = Float.MAX_VALUE;
    private float maxTempValue = Float.MIN_VALUE;

    private float minHumidValue = Float.MAX_VALUE;
    private float maxHumidValue = Float.MIN_VALUE;
    /**
     * Stays 0 until the first successful fetch, so the first call to fetchData always downloads.
     */
    private long lastFetchTimeStamp;

    public ContentComponent(DeviceDetailsClimateActivity activity, View rootView) {
        this.activity = activity;

        // init has to run before initViews, because the axis setup applies chartFont.
        init();

        initViews(rootView);

        attachListeners();
    }

    private void attachListeners() {
        switchButton.setOnToggleSwitchChangeListener(new ToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position) {
                // Toggle positions line up with MODE_24H (0) and MODE_WEEK (1). Re-selecting the
                // current mode does nothing. A new mode cancels any download in progress before
                // loading.
                if (currentMode != position) {
                    currentMode = position;
                    stopFetchingProcess();
                    fetchData(currentMode);
                }
            }
        });

        climateSettings.setOnTouchListener(new BounceTouchEffectBig());
    }

    private void init() {
        tempDataSet = new ArrayList<>();
        humidDataSet = new ArrayList<>();

        chartFont = FontManager.getManager(activity).getFont(6);
    }

    public void fillComponent(Location location, Device device) {
        this.device = device;

        // Restores the mode saved by onPause, so the screen reopens on the last chosen view.
        currentMode = PreferencesManager.getInstance().getLastHistoryMode();
        switchButton.setCheckedTogglePosition(currentMode);
        setTempUnit(location);

        fetchData(currentMode);
    }

    private void setTempUnit(Location location) {
        tempUnit = Temperature.Unit.getUnitFromShort(location.getTemperatureUnit());
    }

    /**
     * Shows the indicators, then either downloads fresh history or reuses the database. Both paths
     * end in loadChartsData, which hides the indicators again.
     */
    private void fetchData(final int currentMode) {
        showLoadingIndicator(true);

        if (shouldLoadNewData()) {
            final StorageRestHelper restHelper = new StorageRestHelper();
            final User currentUser = UserHelper.getInstance().getCurrentUser();

            final AtomicInteger index = new AtomicInteger(0);

            // Cancels an earlier fetch before the field is overwritten, so two downloads never
            // both write into the charts.
            stopFetchingProcess();

            fetchHistoryDataSubscription = restHelper.getStorageDataUrls(currentUser.getAuthenticationToken(), device.getUniqueId())
                    .flatMap(new Func1<String[], Observable<String>>() {
                        @Override
                        public Observable<String> call(String[] strings) {
                            return Observable.from(strings);
                        }
                    })
                    .buffer(BUFFER_TIME_SPAN, TimeUnit.MILLISECONDS, MAX_ITEMS_IN_BUFFER)
                    .flatMap(new Func1<List<String>, Observable<File>>() {
                        @Override
                        public Observable<File> call(List<String> strings) {
                            Observable<File> observable = Observable.empty();
                            for (String url : strings) {
                                // The shared counter gives every download its own temporary file
                                // name, e.g. climate_history_tmp_file_0, _1, and so on, so
                                // parallel downloads don't overwrite each other.
                                observable = observable.mergeWith(CloudFile.downloadFile(url, TMP_FILE_NAME + "_" + index.getAndIncrement()));
                            }

                            return observable.subscribeOn(Schedulers.io());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<File>() {
                        @Override
                        public void onCompleted() {
                            errorOccurred = false;
                            lastFetchTimeStamp = System.currentTimeMillis();
                            fetchHistoryDataSubscription = null;
                            loadChartsData(currentMode);
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.e(e.getMessage());
                            errorOccurred = true;

                            if (!activity.isFinishing()) {
                                loadChartsData(currentMode);
                            }
                        }

                        @Override
                        public void onNext(File file) {
                            // Each file is parsed and stored as it arrives, before onCompleted
                            // triggers the chart rebuild.
                            aggregateFileData(file, device);
                        }
                    });
        } else {
            loadChartsData(currentMode);
        }
    }

    private boolean shouldLoadNewData() {
        // True when at least 900,000 ms have passed since the last successful fetch.
        return System.currentTimeMillis() - lastFetchTimeStamp >= AGGREGATE_RANGE_H;
    }

    public void onPause() {
        PreferencesManager.getInstance().setLastHistoryMode(currentMode);
        stopFetchingProcess();
    }

    private void stopFetchingProcess() {
        if (fetchHistoryDataSubscription != null) {
            fetchHistoryDataSubscription.unsubscribe();
            fetchHistoryDataSubscription = null;
        }
    }

    /**
     * clearOldData must run first, because the extremes and lists collect values across calls. The
     * labels must exist before showCharts builds the LineData objects.
     */
    private void loadChartsData(int mode) {
        //Order of calls is important!!
        clearOldData();

        List<AggregatedReadings> aggregationsList = getAggregationItemsPerMode(mode);
        String yLabel = getYLabelPerMode(mode);
        long yAggregation = getYAggregationPerMode(mode);

        createDataSetsForLoadedAggregations(yLabel, yAggregation, aggregationsList);

        showCharts();
    }

    private long getYAggregationPerMode(int mode) {
        return mode == MODE_WEEK ? AGGREGATE_RANGE_D : AGGREGATE_RANGE_H;
    }

    private void createDataSetsForLoadedAggregations(String yLabel, long yAggregation, List<AggregatedReadings> aggregationsList) {
        ArrayList<Entry> tempValues = new ArrayList<>();
        ArrayList<Entry> humidValues = new ArrayList<>();

        // Assumes aggregationsList holds at least 96 items. reAggregateData always returns exactly
        // 96.
        for (int i = 0; i < ITEMS_ON_CHART; i++) {
            AggregatedReadings aggregatedReadings = aggregationsList.get(i);

            float temp = aggregatedReadings.getAvgTemp(tempUnit);
            rememberExtremeTempValue(temp);

            float humid = aggregatedReadings.getAvgHumid();
            rememberExtremeHumidValue(humid);

            // The returned list replaces the current one. It is a fresh empty list when the value
            // closed a segment, e.g. temps [20, NaN, 21] give a set [20@0] and a new list that
            // later holds [21@2].
            tempValues = addItemToDataSetAtPosition(temp, tempDataSet, tempValues, i, TEMP_ITEM);
            humidValues = addItemToDataSetAtPosition(humid, humidDataSet, humidValues, i, HUMID_ITEM);
        }

        // Labels are rebuilt for each load from the current time, so they move forward as time
        // passes.
        createYLabels(yLabel, yAggregation);

        //generate data sets for chart
        addTempDataSet(tempValues);
        addHumidDataSet(humidValues);
    }

    private void rememberExtremeTempValue(float temp) {
        // Comparisons with NaN are false, so NaN buckets never change the extremes.
        if (temp < minTempValue) {
            minTempValue = temp;
        }

        if (temp > maxTempValue) {
            maxTempValue = temp;
        }
    }

    private void rememberExtremeHumidValue(float humid) {
        if (humid < minHumidValue) {
            minHumidValue = humid;
        }

        if (humid > maxHumidValue) {
            maxHumidValue = humid;
        }
    }

    private void createYLabels(String yLabel, long yAggregation) {
        final SimpleDateFormat sdf = new SimpleDateFormat(yLabel);
        long firstTimeStamp = System.currentTimeMillis();
        // Starts one bucket after now and steps forward, producing 100 labels in the hour or
        // weekday format.
        for (int i = 0; i < ITEMS_ON_CHART + LAST_READINGS_GAP; i++) {
            firstTimeStamp += yAggregation;

            String label = sdf.format(new Date(firstTimeStamp));
            label = adjustLabelToMode(label);

            chartLabels.add(label);
        }
    }

    private String adjustLabelToMode(String label) {
        // In 24-hour mode "3 PM" becomes "3 pm" and then "3 p", dropping the last character. Week
        // labels such as "Mon" are kept as they are.
        return currentMode == MODE_24H ? label.toLowerCase().substring(0, label.length() - 1) : label;
    }

    private ArrayList<Entry> addItemToDataSetAtPosition(float value, ArrayList<ILineDataSet> chartDataSet, ArrayList<Entry> valueDataSet, int position, int itemType) {
        // A true result here closes the current segment and leaves a gap at this position.
        // Otherwise the value is appended with the bucket index as its x position.
        if (valueIsValid(value, itemType)) {
            final LineDataSet dataSet = createDataSet(valueDataSet);
            chartDataSet.add(dataSet);
            valueDataSet = new ArrayList<>();
        } else {
            valueDataSet.add(new Entry(value, position));
        }

        return valueDataSet;
    }

    private boolean valueIsValid(float value, int itemType) {
        boolean result = false;

        // For Fahrenheit temperatures the cut-off is the Fahrenheit equivalent of 0 °C. Every
        // other series uses 0 as the cut-off. In both cases NaN or any value at or below the
        // cut-off returns true.
        if (itemType == TEMP_ITEM && tempUnit == Temperature.Unit.F) {
            if (isNaN(value) || value <= TemperatureUtils.convertCtoF(0)) {
                result = true;
            }
        } else {
            if (isNaN(value) || value <= 0) {
                result = true;
            }
        }

        return result;
    }

    private boolean isNaN(float value) {
        // Only NaN is unequal to itself.
        return value != value;
    }

    private void clearOldData() {
        minHumidValue = Float.MAX_VALUE;
        minTempValue = Float.MAX_VALUE;

        maxHumidValue = Float.MIN_VALUE;
        maxTempValue = Float.MIN_VALUE;

        humidDataSet.clear();
        tempDataSet.clear();
        chartLabels.clear();
    }

    private String getYLabelPerMode(int mode) {
        final String yLabel;
        if (mode == MODE_WEEK) {
            yLabel = DAY_OF_WEEK_LABEL;
        } else {
            yLabel = HOUR_LABEL;
        }
        return yLabel;
    }

    private List<AggregatedReadings> getAggregationItemsPerMode(int mode) {
        List<AggregatedReadings> resultList;

        if (mode == MODE_WEEK) {
            // Both modes fetch their own window from the database, then bucket it into 96 slots.
            resultList = new AggregatedReadingsDAO().getLastWeekItems(device.getUniqueId());
            resultList = reAggregateData(mode, resultList, device.getUniqueId());
        } else {
            resultList = new AggregatedReadingsDAO().getLast24HItems(device.getUniqueId());
            resultList = reAggregateData(mode, resultList, device.getUniqueId());
        }

        return resultList;
    }

    private void showCharts() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTemperatureChartData();
                setHumidChartData();
            }
        });

        // Posted separately to the UI thread, after the chart update has been posted.
        showLoadingIndicator(false);
    }

    private List<AggregatedReadings> reAggregateData(int mode, List<AggregatedReadings> aggregationsList, String uniqueId) {
        long aggregateRange;
        Date startDate;
        if (mode == MODE_WEEK) {
            startDate = TimeUtils.getDateTillNow(-7);
            aggregateRange = AGGREGATE_RANGE_D;
        } else {
            startDate = TimeUtils.getDateTillNow(-1);
            aggregateRange = AGGREGATE_RANGE_H;
        }

        // Creates 96 empty buckets starting at the window start, each aggregateRange long.
        List<AggregatedReadings> results = new ArrayList<>(ITEMS_ON_CHART);
        long startTimeInMillis = startDate.getTime();
        for (int i = 0; i < ITEMS_ON_CHART; i++) {
            results.add(new AggregatedReadings(startTimeInMillis, uniqueId));
            startTimeInMillis += aggregateRange;
        }

        long startTimeInMillis1 = startDate.getTime();
        for (AggregatedReadings aggregation : aggregationsList) {
            long itemTimeStamp = aggregation.getTimeStamp();
            long diffTime = itemTimeStamp - startTimeInMillis1;
            // Bucket index from elapsed time, e.g. a reading 40 minutes after the start in 24-hour
            // mode gives 2,400,000 / 900,000 = 2. Readings that land past bucket 95 are dropped.
            int positionOfReadings = (int) (diffTime / aggregateRange);

            if (positionOfReadings < ITEMS_ON_CHART) {
                results.get(positionOfReadings).aggregateItem(aggregation);
            }
        }

        for (AggregatedReadings aggregation : results) {
            // Turns each bucket's accumulated readings into averages. calculateAvg runs on every
            // bucket, including ones that received no readings.
            aggregation.calculateAvg();
        }

        return results;
    }

    private void addTempDataSet(ArrayList<Entry> tempVals) {
        final LineDataSet dataSet = createDataSet(tempVals);
        tempDataSet.add(dataSet);
    }

    private void addHumidDataSet(ArrayList<Entry> humidVals) {
        final LineDataSet dataSet = createDataSet(humidVals);
        humidDataSet.add(dataSet);
    }

    private LineDataSet createDataSet(ArrayList<Entry> values) {
        final LineDataSet dataSet = new LineDataSet(values, "values");

        dataSet.setDrawFilled(true);
        dataSet.setDrawCubic(true);
        dataSet.setCubicIntensity(CUBIC_INTENSITY);
        dataSet.setDrawCircles(false);
        dataSet.setColor(Color.WHITE);
        dataSet.setFillColor(Color.WHITE);
        dataSet.setFillAlpha(CHART_FILL_ALPHA);
        dataSet.setLineWidth(CHART_LINE_WIDTH);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);

        return dataSet;
    }

    private void aggregateFileData(File file, Device device) {
        try {
            FileInputStream instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);

            String line;

            do {
                line = buffreader.readLine();

                if (line != null) {
                    // Strips backslashes and unquotes objects that were stored as JSON strings,
                    // e.g. "{ becomes { and }" becomes }, before the line is split.
                    line = line.replace(DIRTY_JSON_SLASH, "").replace(DIRTY_JSON_L_CURLY_BRACKET, LEFT_CURLY_BRACKET).replace(DIRTY_JSON_R_CURLY_BRACKET, RIGHT_CURLY_BRACKET);

                    final String[] jsons = line.split(SPLIT_REGEX);

                    for (String json : jsons) {
                        try {
	                        JsonReader reader = new JsonReader(new StringReader((json)));
	                        // Lenient parsing lets Gson read fragments that are not strict JSON,
	                        // such as pieces left with trailing commas after the split.
	                        reader.setLenient(true);
	                        FileItem fileItem = gson.fromJson(reader, FileItem.class);
                            insertFileDataIntoDB(fileItem, device);
                        } catch (Exception ex) {
                            L.w(ex.getMessage());
                        }
                    }
                }
            } while (line != null);

            inputreader.close();
            buffreader.close();
            instream.close();
        } catch (Exception ex) {
            L.e(file.getAbsolutePath());
            ex.printStackTrace();
        } finally {
            // The temporary file is deleted whether or not parsing succeeded.
            file.delete();
        }
    }

    private void insertFileDataIntoDB(FileItem fileItem, Device device) {
        // Each record becomes one stored row, with the calibrated values narrowed to float.
        // reAggregateData later groups these rows into buckets.
        final AggregatedReadings aggregation = new AggregatedReadings(fileItem.getTimestamp(), (float) fileItem.getCalibratedTMP(), (float) fileItem.getCalibratedHUM(), device.getUniqueId());
        aggregation.save();
    }

    private void setTemperatureChartData() {
        float currentDeviceTemp;
        // The device reports Celsius, so the value is converted when the location uses Fahrenheit,
        // to match the history.
        float currentDeviceTempInC = device.getRawTemperature();

        if (tempUnit == Temperature.Unit.C) {
            currentDeviceTemp = currentDeviceTempInC;
        } else {
            currentDeviceTemp = TemperatureUtils.convertCtoF(currentDeviceTempInC);
        }

        rememberExtremeTempValue(currentDeviceTemp);

        if (!errorOccurred) {
            final Entry pointEntry = new Entry(currentDeviceTemp, ITEMS_ON_CHART - 1);
            // The current reading is attached at x = 95, the last bucket, extending the final
            // segment. It is then also drawn as a separate circled dot.
            ILineDataSet lastDataSet = tempDataSet.get(tempDataSet.size() - 1);
            lastDataSet.addEntry(pointEntry);

            final LineDataSet dot = createDotForEntry(pointEntry);
            tempDataSet.add(dot);
        }

        // When the current value is both the minimum and the maximum, no history value moved the
        // extremes, so the axis spans ±10. Otherwise it spans ±2 around the data, e.g. min 18 and
        // max 24 give 16..26.
        if (currentDeviceTemp == minTempValue && currentDeviceTemp == maxTempValue) {
            temperatureChart.getAxisRight().setAxisMinValue(minTempValue - NO_DATA_Y_AXIS_RANGE);
            temperatureChart.getAxisRight().setAxisMaxValue(maxTempValue + NO_DATA_Y_AXIS_RANGE);
        } else {
            temperatureChart.getAxisRight().setAxisMinValue(minTempValue - DATA_OFFSET);
            temperatureChart.getAxisRight().setAxisMaxValue(maxTempValue + DATA_OFFSET);
        }

        // Runs after the dot is added, so every set passed to the chart has at least one entry.
        normalizeEmptySets(tempDataSet, minTempValue);

        final LineData lineDataSet = new LineData(chartLabels, tempDataSet);
        temperatureChart.setData(lineDataSet);
        temperatureChart.invalidate();
    }

    private void setHumidChartData() {
        float currentDeviceHumid = device.getLastHumidity();
        rememberExtremeHumidValue(currentDeviceHumid);

        if (!errorOccurred) {
            final Entry pointEntry = new Entry(currentDeviceHumid, ITEMS_ON_CHART - 1);
            ILineDataSet lastDataSet = humidDataSet.get(humidDataSet.size() - 1);
            lastDataSet.addEntry(pointEntry);

            final LineDataSet dot = createDotForEntry(pointEntry);
            humidDataSet.add(dot);
        }

        if (currentDeviceHumid == minHumidValue && currentDeviceHumid == maxHumidValue) {
	        // Only the current reading is known, use a wider range
            humidChart.getAxisRight().setAxisMinValue(minHumidValue - NO_DATA_Y_AXIS_RANGE);
            humidChart.getAxisRight().setAxisMaxValue(maxHumidValue + NO_DATA_Y_AXIS_RANGE);
        } else {
            humidChart.getAxisRight().setAxisMinValue(minHumidValue - DATA_OFFSET);
            humidChart.getAxisRight().setAxisMaxValue(maxHumidValue + DATA_OFFSET);
        }

        normalizeEmptySets(humidDataSet, minHumidValue);

        humidChart.setData(new LineData(chartLabels, humidDataSet));
        humidChart.invalidate();
    }

    private void normalizeEmptySets(ArrayList<ILineDataSet> dataSet, float minValue) {
	    // Give each empty set a single entry at the minimum value
        for (int i = 0; i < dataSet.size(); i++) {
            final ILineDataSet set = dataSet.get(i);
            if (set.getEntryCount() == 0) {
                set.clear();
                // The x position is the set's index in the list.
                set.addEntry(new Entry(minValue, i));
            }
        }
    }

    /**
     * The dot reuses the current-reading entry in its own one-entry set, so only it draws a circle
     * of radius 5.
     */
    private LineDataSet createDotForEntry(Entry pointEntry) {
        final ArrayList<Entry> pointEntryList = new ArrayList<>();
        pointEntryList.add(pointEntry);

        final LineDataSet dot = new LineDataSet(pointEntryList, "Point");
        dot.setDrawFilled(true);
        dot.setDrawCubic(true);
        dot.setDrawCircles(true);
        dot.setCircleColor(Color.WHITE);
        dot.setColor(Color.WHITE);
        dot.setFillColor(Color.WHITE);
        dot.setCircleRadius(CURRENT_READINGS_DOT_SIZE);
        dot.setFillAlpha(CHART_FILL_ALPHA);
        dot.setDrawValues(false);
        return dot;
    }

    private Date toNearestWholeHour(Date date) {
        // Rounds to the nearest hour using Apache Commons Lang DateUtils.
        return DateUtils.round(date, Calendar.HOUR);
    }

    private void initViews(View rootView) {
        // Binding must come first, because the chart setup below uses the bound fields.
        ButterKnife.bind(this, rootView);
        initTemperatureChart();
        initHumidChart();
    }

    private void showLoadingIndicator(boolean show) {
        final int visibility = show ? View.VISIBLE : View.GONE;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tempLoadingIndicator.setVisibility(visibility);
                humidLoadingIndicator.setVisibility(visibility);
            }
        });
    }

    private void initTemperatureChart() {
        initChart(temperatureChart);
        initXAxis(temperatureChart);
        initYAxis(temperatureChart);
    }

    private void initHumidChart() {
        initChart(humidChart);
        initXAxis(humidChart);
        initYAxis(humidChart);
    }

    /**
     * Scaling and tap highlights are off, but dragging stays on. The left axis is hidden, so all
     * value ranges are set on the right axis.
     */
    private void initChart(LineChart chart) {
        chart.setDrawBorders(true);
        chart.setBorderColor(Color.WHITE);
        chart.setBorderWidth(CHART_BOARDER_WIDTH);
        chart.setDrawGridBackground(false);
        chart.setScaleEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setDragEnabled(true);
        chart.setDragDecelerationEnabled(true);
        chart.setDescription("");
        chart.getAxisLeft().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setAutoScaleMinMaxEnabled(true);
        chart.getAxisLeft().setStartAtZero(false);
        chart.getAxisRight().setStartAtZero(false);
        chart.setNoDataText("");
    }

    private void initXAxis(final LineChart chart) {
        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(DEFAULT_LABEL_TEXT_SIZE);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setAxisLineWidth(DEFAULT_LINE_WIDTH);
        xAxis.removeAllLimitLines();
        xAxis.setTypeface(chartFont);

        // The chart's width is only known after layout, so label spacing is computed in a one-time
        // layout listener.
        chart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so the spacing is computed once and later layout passes don't
                // recompute it.
                chart.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final float textFontSize = xAxis.getTextSize();
                final float viewSize = chart.getWidth();
                final float labelSize = textFontSize * CHARS_IN_SINGLE_LABEL;
                final float widthLeft = viewSize - (LABELS_ON_AXIS * labelSize);

                // Spacing is the spare width divided by one label's width, plus one. For example,
                // text 30 px and chart 1080 px give a label of 90 px, 1080 − 630 = 450, and 450 /
                // 90 + 1 = 6.
                xAxis.setSpaceBetweenLabels((int) (widthLeft / labelSize) + 1);
            }
        });
    }

    private void initYAxis(LineChart chart) {
        final YAxis yAxis = chart.getAxisRight();
        yAxis.setTextSize(DEFAULT_LABEL_TEXT_SIZE);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setGridColor(Color.WHITE);
        // The second argument forces exactly four evenly spaced labels between the axis bounds set
        // on load.
        yAxis.setLabelCount(NUMBER_OF_Y_AXIS_LABELS, true);
        yAxis.setDrawLimitLinesBehindData(false);
        yAxis.setAxisLineWidth(DEFAULT_LINE_WIDTH);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawZeroLine(false);
        yAxis.removeAllLimitLines();
        yAxis.setTypeface(chartFont);
    }

    @OnClick(R.id.device_details_content_climate_settings)
    public void onClimateSettingsClick(View v) {
        // Uses the device set in fillComponent, so a click before fillComponent has run would
        // dereference a null device.
        activity.startActivity(SettingsClimateActivity.getStartIntent(activity, device.getUniqueId()));
        activity.overridePendingTransition(R.anim.slide_down, R.anim.transparent_background);
    }
}
