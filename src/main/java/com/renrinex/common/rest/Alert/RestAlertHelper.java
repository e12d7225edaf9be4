/*
 * Wraps the alert Retrofit service. It lists a user's newest alerts as a fixed first page of five,
 * dismisses alerts by id through the app channel, and can chain a dismissal with a re-fetch of
 * each dismissed alert. Only the list call sets schedulers; the other calls leave threading to the
 * subscriber.
 */
package com.renrinex.common.rest.Alert;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renrinex.common.models.pojo.Alert;
import com.renrinex.common.network.RestApiAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RestAlertHelper
{
    private final RestAlertActions restActions;
    private static final String DEFAULT_OFFSET = "0";
    private static final String ALERTS_NUM_PER_PAGE = "5";
    private static final String DEFAULT_PAGE_NUM = "1";

    public RestAlertHelper()
    {
        restActions = RestApiAdapter.getAdapter().createService(RestAlertActions.class);
    }

    /**
     * Sends one dismiss request, then expands the same ids into a stream and fetches each alert.
     * For ids a and b the result emits two alerts, but flatMap merges the fetches, so their order
     * does not have to follow the ids.
     */
    public Observable<Alert> dismissAndFetch(final String authToken, final IdsToDismiss ids)
    {
        return dismissAlerts(authToken, ids)
                .flatMap(new Func1<Void, Observable<String>>()
                {
                    @Override
                    public Observable<String> call(Void aVoid)
                    {
                        // An empty ids array completes without any fetch.
                        return Observable.from(ids.getIds());
                    }
                }).flatMap(new Func1<String, Observable<Alert>>()
                {
                    @Override
                    public Observable<Alert> call(String alertUid)
                    {
                        return getAlert(authToken, alertUid);
                    }
                });
    }


    public Observable<Void> dismissAlerts(String authToken, IdsToDismiss ids)
    {
        return restActions.dismissAlerts(authToken, AlertRestConstants.DISMISS_METHOD_APP, ids);
    }

    public Observable<Alert> getAlert(String authToken, String alertId)
    {
        return restActions.getAlert(authToken, alertId);
    }

    public Observable<List<Alert>> getLatestAlertForUser(String authToken, String userUid)
    {
        Map<String, String> querys = new HashMap<>();
        querys.put("page", DEFAULT_PAGE_NUM);
        querys.put("per_page", ALERTS_NUM_PER_PAGE);
        querys.put("offset", DEFAULT_OFFSET);
        // Always requests page 1, with 5 per page at offset 0, and delivers the results on the
        // main thread.
        return restActions.getAlertsForUser(authToken, userUid, querys).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Request body for dismissAlerts, which Gson writes as an ids array. The no-arg constructor
     * leaves ids null until setIds is called.
     */
    public static class IdsToDismiss
    {
        public IdsToDismiss()
        {

        }
        /**
         * Varargs lets callers pass one id, several ids or an array. The array is stored as given,
         * not copied.
         */
        public IdsToDismiss(String... alertIds)
        {
            ids = alertIds;
        }

        @SerializedName("ids")
        @Expose
        private String[] ids;

        public String[] getIds()
        {
            return ids;
        }

        public void setIds(String[] ids)
        {
            this.ids = ids;
        }

    }
}
