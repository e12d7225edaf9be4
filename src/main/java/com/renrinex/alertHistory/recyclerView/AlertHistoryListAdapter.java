/*
 * Keeps a newest-first list of up to five alerts and five alarms for a list view, and reloads it
 * whenever the content provider reports a change to either table. Each observer posts work to the
 * UI thread, which merges the newest DAO rows into data, sorts them, trims them, then notifies the
 * list and the listener. Expansion state lives on each item: expandItem collapses every other item
 * first, and getView moves the single shared waveform view into an expanded alarm row. onDestroy
 * must be called to unregister both observers.
 */
package com.renrinex.alertHistory.recyclerView;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.renrinex.R;
import com.renrinex.alertHistory.AlertHistoryItem;
import com.renrinex.alertHistory.ui.WaveformHelper;
import com.renrinex.common.dao.AlarmDAO;
import com.renrinex.common.dao.AlertDAO;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.Alert;
import com.renrinex.common.ui.BounceTouchEffectMedium;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlertHistoryListAdapter extends BaseAdapter {

    /**
     * Applied separately to alerts and alarms, so the list can hold up to ten rows; it is also the
     * count fetched from each DAO.
     */
    public static final int                    MAX_ITEMS        = 5;
    /**
     * One touch effect instance is shared by every row's click container.
     */
    private final       BounceTouchEffectMedium touchEffect      = new BounceTouchEffectMedium();
    private             List<AlertHistoryItem> data             = new ArrayList<>();
    private             AlertHistoryObserver   listener;
    private final       Activity               context;
    private final       ContentObserver        alertsContentObserver;
    private final       ContentObserver        alarmsContentObserver;
    private             WaveformHelper         waveFormHelper;
    /**
     * Shown only while data is empty; see changeNoItemsMessageVisibility.
     */
    private View noAlertsMessage;

    public AlertHistoryListAdapter(Activity context, WaveformHelper waveFormHelper, View message) {
        this.context = context;
        this.waveFormHelper = waveFormHelper;
        this.noAlertsMessage = message;
        Uri alarmsUri = ContentProvider.createUri(Alarm.class, null);
        Uri alertsUri = ContentProvider.createUri(Alert.class, null);

        // With a null handler, onChange runs on whichever thread delivers the notification, so the
        // refresh is posted to the UI thread before data is touched.
        alertsContentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                refreshAlertsInMainThread();
            }
        };
        // notifyForDescendants is true, so changes to single-row URIs below the table URI are
        // delivered as well.
        context.getContentResolver().registerContentObserver(alertsUri, true, alertsContentObserver);

        alarmsContentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // The changed URI is passed on so closeDismissedAlarm can read the row id from it.
                refreshAlarmsInMainThread(uri.toString());
            }
        };
        context.getContentResolver().registerContentObserver(alarmsUri, true, alarmsContentObserver);

        // The initial load neither calls notifyDataSetChanged nor the listener, and it does not
        // update the empty message.
        refreshAlarms();
        refreshAlerts();
    }

    /**
     * Returns true only if at least one fetched alarm was not already in data.
     */
    private boolean refreshAlarms() {
        AlarmDAO      alarmDAO  = new AlarmDAO();
        List<Alarm>   alarmData = alarmDAO.getNewest(MAX_ITEMS);
        return handleDataChange(alarmData);
    }

    private boolean refreshAlerts() {
        AlertDAO      alertDAO      = new AlertDAO();
        List<Alert>   alertData     = alertDAO.getNewest(MAX_ITEMS);
        return handleDataChange(alertData);
    }

    /**
     * Merge, then sort, then trim: trimming walks the sorted list, so it drops the oldest rows of
     * each kind. For example, a sixth alert newer than the five held puts the oldest alert sixth,
     * where removeExcessiveItems removes it.
     */
    private boolean handleDataChange(List<? extends Model> relevantData) {
        boolean res = mergeNewData(relevantData);
        sortItems();
        removeExcessiveItems();
        return res;
    }

    /**
     * Counts alerts and alarms separately while walking the newest-first list, and removes the
     * sixth and later of each kind. After a removal, i is not advanced, because the next item has
     * shifted into slot i. An item that is neither an alert nor an alarm is always kept.
     */
    private void removeExcessiveItems() {
        int alertCount = 0;
        int alarmCount = 0;
        int i          = 0;
        while (i < data.size()) {
            AlertHistoryItem curr = data.get(i);
            if (curr.isAlert() && ++alertCount > MAX_ITEMS) {
                data.remove(i);
            } else if (curr.isAlarm() && ++alarmCount > MAX_ITEMS) {
                data.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Sorts by createdAt descending, since the comparator passes rhs before lhs. An item whose
     * payload is null gets Long.MIN_VALUE and sorts last.
     */
    private void sortItems() {
        Collections.sort(data, new Comparator<AlertHistoryItem>() {
            @Override
            public int compare(AlertHistoryItem lhs, AlertHistoryItem rhs) {
                long lhsVal = getCreatedAt(lhs);
                long rhsVal = getCreatedAt(rhs);
                return Long.compare(rhsVal, lhsVal);
            }

            private long getCreatedAt(AlertHistoryItem item) {
                if (item.isAlarm() && item.getAlarm() != null) return item.getAlarm().getCreatedAt();
                if (item.isAlert() && item.getAlert() != null) return item.getAlert().getCreatedAt();
                return Long.MIN_VALUE;
            }
        });
    }

    /**
     * indexOf matches existing items through AlertHistoryItem.equals. A match only gets its model
     * replaced, so its expanded state survives a refresh. Only a new item is appended and makes
     * the result true.
     */
    private boolean mergeNewData(List<? extends Model> relevantData) {
        boolean res = false;
        for (Model model : relevantData) {
            AlertHistoryItem newItem = new AlertHistoryItem(model);
            int              index   = data.indexOf(newItem);
            if (index >= 0) {
                if (model instanceof Alarm) {
                    data.get(index).setAlarm((Alarm) model);
                } else if (model instanceof Alert) {
                    data.get(index).setAlert((Alert) model);
                }
            } else {
                data.add(new AlertHistoryItem(model));
                res = true;
            }
        }
        return res;
    }

    /**
     * The listener hears position 0 only when something new was added.
     */
    private void doNotifyDataSetChanged(boolean newItems) {
        notifyDataSetChanged();
        if (listener != null && newItems) listener.onAlertItemAdded(0);
        changeNoItemsMessageVisibility();
    }

    public void setListener(AlertHistoryObserver listener) {
        this.listener = listener;
    }

    /**
     * Any playing waveform audio is stopped before the click is forwarded.
     */
    private void notifyItemClick(AlertHistoryItem item, ViewHolder holder, int position) {
        if (waveFormHelper.isPlaying()) {
            waveFormHelper.stopPlayback();
        }
        if (listener != null) listener.onItemClick(item, position);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Ids are positions, so they are not stable across refreshes that insert or reorder items.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row carries its holder as its tag, set in initViewHolder, so the inflate and bind
     * happen only once per row view.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alert_history_list_simple_alert_layout, parent, false);
            holder = initViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        prepareView(holder, position);
        fillViewWithData(holder, position);
        return convertView;
    }

    private void prepareView(ViewHolder holder, final int position) {
        final AlertHistoryItem item = data.get(position);
        // An alert that has become inactive since it was expanded is collapsed here, so its
        // buttons panel is hidden on this binding.
        if (item.isAlert() && item.isExpanded() && !item.isActive()) item.setIsExpanded(false);

        // When an expanded item is inactive, the panel is hidden, whatever an earlier binding of
        // this recycled row left it as.
        if (item.isExpanded()) {
            if(item.isActive()){
                holder.buttonsPanel.setVisibility(View.VISIBLE);
                // Listeners are set again on each binding so that they capture this row's current
                // item and position rather than those of a previous binding.
                holder.dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waveFormHelper.stopPlayback();
                        listener.onDismissClick(item, position);
                    }
                });
                holder.callForHelpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waveFormHelper.stopPlayback();
                        listener.onCallForHelpClick(item, position);
                    }
                });
            } else {
                holder.buttonsPanel.setVisibility(View.GONE);
            }
        } else {
            holder.buttonsPanel.setVisibility(View.GONE);
        }

        // The waveform view is detached from its previous row, and that row's transient state is
        // cleared. This row is marked transient so the list keeps it while it hosts the waveform.
        if (item.isAlarm() && item.isExpanded()) {
            ViewGroup viewParent = waveFormHelper.removeFromCurrentView();
            if (viewParent != null) {
                viewParent.setHasTransientState(false);
            }
            holder.rootView.setHasTransientState(true);
            waveFormHelper.addToView(holder.rootView);
            // An active alarm hides the dismissed-by label, while an inactive one shows it with
            // the item's dismissed message.
            if(item.isActive()){
                waveFormHelper.setDismissed(false);
                waveFormHelper.getDismissedByLabel().setVisibility(View.GONE);
            }else{
                waveFormHelper.setDismissed(true);
                waveFormHelper.getDismissedByLabel().setVisibility(View.VISIBLE);
                waveFormHelper.getDismissedByLabel().setText(item.getDismissedMessage());
            }
        }

    }

    /**
     * The holder is stored as the view's tag so getView can reuse it for a recycled row.
     */
    private ViewHolder initViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        return holder;
    }

    private void fillViewWithData(final ViewHolder holder, final int position) {

        final AlertHistoryItem item = data.get(position);
        holder.rowIcon.setImageResource(item.getIcon());
        setColors(item, holder);
        holder.rowTime.setText(item.getCreatedDate());
        holder.rowMainText.setText(item.getMessage());
        holder.rowSubText.setText(item.getLocationDescription().toUpperCase());
        holder.clickContainer.setOnTouchListener(touchEffect);
        // A new click listener is attached on each binding so it uses the current position.
        holder.clickContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(item, holder, position);
            }
        });

    }

    /**
     * Active rows get a white background with red main text, and inactive rows get off-white with
     * all grey text. Both branches set every color, so a recycled row keeps none of its old ones.
     */
    private void setColors(AlertHistoryItem item, ViewHolder holder) {
        if (item.isActive()) {
            holder.rootView.setBackgroundColor(getColor(R.color.white));
            holder.clickContainer.setBackgroundColor(getColor(R.color.white));
            holder.rowTime.setTextColor(getColor(R.color.medium_grey));
            holder.rowMainText.setTextColor(getColor(R.color.leeo_red));
            holder.rowSubText.setTextColor(getColor(R.color.medium_grey));
        } else {
            holder.rootView.setBackgroundColor(getColor(R.color.off_white));
            holder.clickContainer.setBackgroundColor(getColor(R.color.off_white));
            holder.rowTime.setTextColor(getColor(R.color.medium_grey));
            holder.rowMainText.setTextColor(getColor(R.color.medium_grey));
            holder.rowSubText.setTextColor(getColor(R.color.medium_grey));
        }
    }

    /**
     * Resolves the color resource with no theme.
     */
    private int getColor(@ColorRes int color) {
        return ResourcesCompat.getColor(context.getResources(), color, null);
    }

    /**
     * Only alarms or active alerts can be expanded, and an inactive alert is ignored. All other
     * expanded items are collapsed and the waveform is detached first. For an alarm, autoPlay
     * calls playAfterDownload before the download is requested. Only item state changes here, and
     * rows show it on their next getView.
     */
    public void expandItem(int position, boolean autoPlay) {
        if (!data.get(position).isAlert() || data.get(position).isActive()) {
            for (AlertHistoryItem item : data) {
                if (item.isExpanded()) {
                    waveFormHelper.removeFromCurrentView();
                    item.setIsExpanded(false);
                }
            }
            AlertHistoryItem item = data.get(position);
            item.setIsExpanded(true);
            if(item.isAlarm()){
                if (autoPlay) {
                    waveFormHelper.playAfterDownload();
                }
                waveFormHelper.downloadAudio(item.getAlarm().getStorageUrl(), item.getAlarm().getUniqueId());
            }
        }
    }

    /**
     * Clears only the flag and does not detach the waveform view.
     */
    public void collapseItem(int position) {
        data.get(position).setIsExpanded(false);
    }

    public boolean isAnyItemExpanded() {
        for (AlertHistoryItem item : data) {
            if (item.isExpanded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The visibility is computed now from data's size and applied later through the view's post.
     */
    private void changeNoItemsMessageVisibility(){
        final int visibility = (data.size() == 0) ? View.VISIBLE : View.GONE;
        noAlertsMessage.post(new Runnable() {
            @Override
            public void run() {
                noAlertsMessage.setVisibility(visibility);
            }
        });
    }

    /**
     * The row root must be a LinearLayout, or the cast in the constructor throws
     * ClassCastException.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.alert_item_time)
        public TextView  rowTime;
        @Bind(R.id.alert_item_main_text)
        public TextView  rowMainText;
        @Bind(R.id.alert_item_sub_text)
        public TextView  rowSubText;
        @Bind(R.id.alert_item_icon)
        public ImageView rowIcon;

        @Bind(R.id.alert_history_list_click_container)
        public RelativeLayout clickContainer;
        public final LinearLayout rootView;
        @Bind(R.id.buttons_panel)
        public View               buttonsPanel;
        @Bind(R.id.alert_history_list_noise_dismiss_button)
        public Button             dismissButton;
        @Bind(R.id.alert_history_list_noise_call_button)
        public Button             callForHelpButton;

        public ViewHolder(View view) {
            super(view);
            rootView = (LinearLayout) view;
            // Fills the @Bind fields from the row's view tree.
            ButterKnife.bind(this, rootView);
        }
    }

    /**
     * Receives the list events, and the dismiss and call buttons call it without a null check.
     */
    public interface AlertHistoryObserver {
        void onAlertItemAdded(int position);

        void onCallForHelpClick(AlertHistoryItem alertName, int position);

        void onDismissClick(AlertHistoryItem alertName, int position);

        void onItemClick(AlertHistoryItem alertName, int position);
    }

    /**
     * Counts items whose isActive is true, across alerts and alarms alike.
     */
    public int getActiveItemsCount() {
        int res = 0;
        for (AlertHistoryItem item : data) {
            if (item.isActive()) res++;
        }
        return res;
    }

    public boolean isAnyItemActive() {
        return getActiveItemsCount() > 0;
    }

    /**
     * Returns the adapter's own list, so a change made through it alters the rows without any
     * notification.
     */
    public List<AlertHistoryItem> getData() {
        return data;
    }


    /**
     * After this call, neither table change triggers a refresh.
     */
    public void onDestroy() {
        context.getContentResolver().unregisterContentObserver(alertsContentObserver);
        context.getContentResolver().unregisterContentObserver(alarmsContentObserver);
    }

    private void refreshAlertsInMainThread() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean newData = refreshAlerts();
                doNotifyDataSetChanged(newData);
            }
        });
    }

    private void refreshAlarmsInMainThread(final String uri) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dismissed alarm is collapsed before the reload, so the following notify
                // shows it closed.
                closeDismissedAlarm(uri.toString());
                boolean newData = refreshAlarms();
                doNotifyDataSetChanged(newData);
            }
        });
    }

    // The alarm id is taken from the last path segment of the changed content URI.
    private void closeDismissedAlarm(String uri) {
        // For a URI ending in /42 this yields 42. A URI with no slash, a trailing slash, or a
        // non-numeric last segment returns without doing anything.
        int pos = uri.lastIndexOf('/');
        if (pos == -1 || pos + 1 >= uri.length()) return;
        Long id;
        try {
            id = Long.parseLong(uri.substring(pos + 1));
        } catch (NumberFormatException e) {
            id = null;
        }
        if (id == null) return;

        // Looks up the changed alarm so its uniqueId can be matched against the items' uuids.
        Alarm alarm = new AlarmDAO().getAlarmById(id);
        if (alarm == null || TextUtils.isEmpty(alarm.getUniqueId())) return;

        String uuid = alarm.getUniqueId();
        // Only the first item with that uuid is checked and collapsed.
        for (AlertHistoryItem item : data) {
            if (uuid.equals(item.getUuid())) {
                if(item.isExpanded()) item.setIsExpanded(false);
                break;
            }
        }
    }

}
