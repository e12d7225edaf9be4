/*
 * Drives the alert history list screen. On construction it binds the views and builds the list
 * adapter and its AlertHistoryObserver. It then shows the empty message, opens the alert named by
 * the launching notification, or expands the first active alert. The activity passes its lifecycle
 * to onPause, onResume and onDestroy, which pause, restore and release waveform playback. It also
 * acts as the loading indicator interface for the observer, showing progress, failure and success
 * only while the activity is not finishing.
 */
package com.renrinex.alertHistory.components;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.alertHistory.AlertHistoryItem;
import com.renrinex.alertHistory.AlertHistoryObserver;
import com.renrinex.alertHistory.recyclerView.AlertHistoryListAdapter;
import com.renrinex.alertHistory.ui.ArrowUpShape;
import com.renrinex.alertHistory.ui.WaveformHelper;
import com.renrinex.common.ui.BounceScaleEffectMedium;
import com.renrinex.common.ui.MessageLoadingIndicator;

public class ContentComponent implements MessageLoadingIndicator.MessageLoadingIndicatorInterface {

    @Bind(R.id.alert_history_content_recycler_view)public ListView alertList;
    @Bind(R.id.alert_history_content_new_alert_box) public ArrowUpShape newAlertBox;
    @Bind(R.id.alert_history_content_no_alerts_msg) public View noAlertsMessage;
    @Bind(R.id.loading_indicator) MessageLoadingIndicator loadingIndicator;

    private final Activity context;
    private AlertHistoryObserver alertHistoryObserver;
    private WaveformHelper waveFormHelper;
    private AlertHistoryListAdapter adapter;

    private boolean playOnResume = false;

    public ContentComponent(Activity context, View rootView) {
        this.context = context;
        // Order matters here. initViews creates waveFormHelper and binds the fields that
        // initAdapters hands to the adapter and observer, and attachListeners uses both the
        // adapter and the observer.
        initViews(rootView);
        initAdapters();
        attachListeners();

        // An empty adapter ends setup here, so a notification launch with no alerts opens nothing.
        if(adapter.getCount() == 0) {
            noAlertsMessage.setVisibility(View.VISIBLE);
        } else if(this.isComingFromNotification()){
            this.openNotificationItem();
        } else{
            this.openFirstActiveItem();
        }
    }

    private void openNotificationItem(){
        final String uuid = this.getItemUuidFromIntent();

        if(!TextUtils.isEmpty(uuid)){
            // Launch mode 1 also dismisses the alert after opening it; any other mode only opens
            // it.
            this.openItem(uuid, (this.getNotificationMode() == 1));
        }
    }

    private void openItem(final String uuid, final boolean executeDismiss){
        if(this.adapter.getCount()>0) {
            // The search runs 500 ms later, posted on the list. A uuid that matches no item opens
            // nothing.
            this.alertList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for(int i = 0; i <ContentComponent.this.adapter.getCount(); i++){
                        final AlertHistoryItem item = (AlertHistoryItem) ContentComponent.this.adapter.getItem(i);
                        if(item.getUuid().equals(uuid)){
                            ContentComponent.this.openItem(item, executeDismiss);
                            break;
                        }
                    }
                }
            }, 500);
        }
    }

    private void openItem(final AlertHistoryItem item, final boolean executeDismiss){
        final int index = this.adapter.getData().indexOf(item);

        this.adapter.expandItem(index, !executeDismiss);
        this.adapter.notifyDataSetChanged();
        this.alertList.smoothScrollToPosition(index);

        if(executeDismiss) {
            // The dismiss is posted to run after the expand and data-change notification above,
            // and it reads the item at index again when it runs.
            this.alertList.post(new Runnable() {
                @Override
                public void run() {
                    final AlertHistoryItem item = (AlertHistoryItem)ContentComponent.this.adapter.getItem(index);

                    ContentComponent.this.alertHistoryObserver.onDismissClick(item, 0);
                }
            });
        }
    }

    /**
     * Any KEY_LAUNCH_MODE extra counts as a notification launch, even a value of 0.
     * getNotificationMode returns 0 when the extra is absent.
     */
    private boolean isComingFromNotification(){
        return this.context.getIntent().hasExtra("KEY_LAUNCH_MODE");
    }

    private int getNotificationMode(){
        return this.context.getIntent().getIntExtra("KEY_LAUNCH_MODE", 0);
    }

    private String getItemUuidFromIntent(){
        final String itemUuid =  this.context.getIntent().getStringExtra("ALERT_ITEM_UUID");
        return itemUuid;
    }

    private void initAdapters() {
        this.adapter = new AlertHistoryListAdapter(this.context, this.waveFormHelper, this.noAlertsMessage);
        this.alertList.setAdapter(this.adapter);

        this.alertHistoryObserver = new AlertHistoryObserver(this.context, this.alertList, this.waveFormHelper, this.newAlertBox, this);
        this.adapter.setListener(this.alertHistoryObserver);
    }

    public void onDestroy() {
        this.waveFormHelper.onDestroy();
        this.adapter.onDestroy();
    }

    private void initViews(View rootView) {

        this.waveFormHelper = new WaveformHelper(this.context);
        ButterKnife.bind(this, rootView);

    }

    private void attachListeners() {

        // Tapping the new-alert box opens the item at position 0 through the observer and then
        // hides the box.
        this.newAlertBox.setOnTouchListener(new BounceScaleEffectMedium());
        this.newAlertBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertHistoryItem item = (AlertHistoryItem) ContentComponent.this.adapter.getItem(0);
                ContentComponent.this.alertHistoryObserver.onItemClick(item, 0);
                ContentComponent.this.newAlertBox.setVisibility(View.GONE);
            }
        });
    }

    /**
     * playOnResume records playback stopped by a pause, so onResume restarts it once and clears
     * the flag. Playback that was not running at pause time is not restarted.
     */
    public void onPause() {
        if (this.waveFormHelper.isPlaying()) {
            this.waveFormHelper.stopPlayback();
            playOnResume = true;
        }
    }

    public void onResume() {
        if (playOnResume){
            this.waveFormHelper.startPlayback();
            playOnResume = false;
        }
    }

    /**
     * Only the first active item in adapter order is opened, and it is not dismissed. If no item
     * is active, nothing opens.
     */
    private void openFirstActiveItem(){
        for(AlertHistoryItem item : this.adapter.getData()){
            if(item.isActive()){
                this.openItem(item, false);
                break;
            }
        }
    }

    /**
     * Dismissal is left entirely to the observer built in initAdapters.
     */
    public void dismissAlarm(String alarmUuid, boolean confirmed) {
        this.alertHistoryObserver.dismissAlarm(alarmUuid, confirmed);
    }

    @Override
    public void startLoading(int resId) {
        if(!this.context.isFinishing()) {
            loadingIndicator.startLoading(resId);
        }
    }

    @Override
    public void showFailMessage(int resId) {

        if(!this.context.isFinishing()) {
            loadingIndicator.onFail(resId);
        }
    }

    @Override
    public void showSuccessMessage(int resId) {
        if(!this.context.isFinishing()) {
            loadingIndicator.onSuccess(resId);
        }
    }

}
