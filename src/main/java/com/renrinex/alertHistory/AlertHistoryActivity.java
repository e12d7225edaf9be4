/*
 * Hosts the alert history screen. onCreate inflates the layout, makes the status bar translucent
 * and builds the header and content components over the activity's content view. Resume, pause and
 * destroy are forwarded to the content component. While resumed, the activity is registered with
 * RemoveModelListener as a screen for Device models, and it is unregistered on pause. A timed
 * visit event is sent on both resume and pause. dismissAlarm passes straight through to the
 * content component.
 */
package com.renrinex.alertHistory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.alertHistory.components.ContentComponent;
import com.renrinex.alertHistory.components.HeaderComponent;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.pushNotifications.RemoveModelListener;
import com.renrinex.common.tracking.Mixpanel;
import com.renrinex.common.tracking.events.AlertHistoryVisitedEvent;

public class AlertHistoryActivity extends BaseActivity implements RemoveModelListener.OnDeleteModelListener{
    public static final String ALERT_ITEM_UUID = "ALERT_ITEM_UUID";
    private HeaderComponent headerComponent;
    private ContentComponent contentComponent;
    private boolean isActivityResumed;
    /**
     * The same event instance is sent on resume and again on pause.
     */
    private AlertHistoryVisitedEvent visitedEvent = new AlertHistoryVisitedEvent();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alert_history_layout);
        initStatusBar();
        initComponents();
    }

    private void initStatusBar() {
        // The value 30 is the status bar alpha passed to setTranslucent.
        StatusBarUtil.setTranslucent(this, 30);
    }

    private void initComponents() {
        View contentView = findViewById(android.R.id.content);

        headerComponent = new HeaderComponent(this, contentView);
        contentComponent = new ContentComponent(this, contentView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityResumed = true;
        contentComponent.onResume();
        RemoveModelListener.getInstance().addScreen(this, new Device());
        sendVisitEvent();
      }

    private void sendVisitEvent() {
        Mixpanel.getEventTracker().sendTimeEvent(visitedEvent);
    }

    @Override
    protected void onPause() {
        // Unregistering here matches the registration made in onResume, so the listener holds this
        // screen only while it is resumed.
        RemoveModelListener.getInstance().removeScreen(this);
        sendVisitEvent();
        super.onPause();
        isActivityResumed = false;
        contentComponent.onPause();
    }

    @Override
    protected void onDestroy() {
        contentComponent.onDestroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after finish, so it replaces the default transition.
        overridePendingTransition(R.anim.transparent_background, R.anim.right_slide_out);
    }

    public boolean isActivityResumed() {
        return isActivityResumed;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public int getPosition() {
        // A fixed position of 0 is reported to RemoveModelListener through the listener interface.
        return 0;
    }

    public void dismissAlarm(String alarmUuid, boolean confirmed) {
        contentComponent.dismissAlarm(alarmUuid, confirmed);
    }
}
