/*
 * Wraps the alarm Retrofit service built through the shared RestApiAdapter. List requests build a
 * query map for paging and the active filter, subscribe on the IO scheduler and deliver on the
 * Android main thread. Single fetches and dismissals return the raw Observable, so callers choose
 * the threads. updateAlarmInDb fetches one alarm with the current user's token, saves it when it
 * arrives and logs any failure.
 */
package com.renrinex.common.rest.Alarm;

import com.renrinex.common.RestError;
import com.renrinex.common.debug.L;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.network.RestApiAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RestAlarmHelper
{
    public static final int CONNECTING_TIMEOUT = 20;
    public static final int READING_TIMEOUT = 60;
    private final RestAlarmActions restActions;
    public static final int ALARM_STATE_DACTIVATED = 1;
    public static final int ALARM_STATE_ACTIVATED = 0;
    public static final int ALARM_STATE_ALL = 3;

    private static final int DEFAULT_OFFSET = 0;
    private static final int DEFAULT_PAGE_NUM = 1;

    public RestAlarmHelper()
    {
        restActions = RestApiAdapter.getAdapter().createService(RestAlarmActions.class);
    }

    public Observable<Alarm> dismissAlarm(String authToken, String alarmId, Boolean isUserConfirmedAlarm)
    {
        return restActions.dismissAlarm(authToken, alarmId, isUserConfirmedAlarm);
    }

    public enum AlarmState
    {
        /**
         * toString gives the value sent as the active query parameter, so ACTIVE sends yes and
         * INACTIVE sends no.
         */
        ACTIVE("yes"), INACTIVE("no");
        private final String text;

        AlarmState(final String text)
        {
            this.text = text;
        }

        @Override
        public String toString()
        {
            return text;
        }

    }

    public Observable<List<Alarm>> getLatestAlarmsForUser(String authToken, String userId)
    {
        // Defaults to no active filter, page 1 and offset 0.
        return getLatestAlarmsForUser(authToken, userId, null, 1, 0);
    }
    public Observable<List<Alarm>> getLatestAlarmsForUser(String authToken, String userId, AlarmState alarmState, Integer page, Integer offset)
    {
        Map<String, String> querys = new HashMap<>();
        // A null page leaves page out of the query. offset has no such check, so a null offset is
        // sent as the text null by String.valueOf.
        if (page != null)
        {
            querys.put("page", String.valueOf(page));
        }

        if (alarmState != null)
        {
            querys.put("active", alarmState.toString());
        }
        // The page size is fixed at 20 whatever the caller passes.
        final int limit = 20;
        querys.put("per_page", String.valueOf(limit));
        querys.put("offset", String.valueOf(offset));
        // For example, ACTIVE, page 2 and offset 0 send active=yes, page=2, per_page=20 and
        // offset=0.
        return restActions.getAlarmsForUser(authToken, userId, querys).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<Alarm> getAlarm(String uuid)
    {
        // Needs a logged-in current user, because the token is read from UserHelper at call time.
        // No schedulers are applied here.
        return restActions.getAlarm(UserHelper.getInstance().getCurrentUser().getAuthenticationToken(), uuid);
    }

    public void updateAlarmInDb(String alarmUuid)
    {
        // There is no observeOn, so save() runs on the IO thread. Errors are only logged and never
        // reach the caller.
        getAlarm(alarmUuid)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Alarm>()
                {
                    @Override
                    public void call(Alarm alarm)
                    {
                        alarm.save();
                    }
                }, new RestError<Throwable>()
                {
                    @Override
                    public void onError(Throwable throwable)
                    {
                        L.e("error when getting alarm");
                    };
                });
    }
}
