/*
 * Shows the current user's name, email and phone, read once from UserHelper when the view is
 * created. It wires the back, change-password and log-out buttons to one shared bounce touch
 * effect. Logging out starts the loading indicator and calls UserHelper.logout. Success is posted
 * to the main thread, which unregisters RemoveModelListener, stops UserChannelListener and opens
 * AuthenticationActivity in a fresh task. Failure shows the error message in the indicator, but
 * only while the fragment is still attached.
 */
package com.renrinex.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.LeeoApp;
import com.renrinex.R;
import com.renrinex.authentication.AuthenticationActivity;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.User;
import com.renrinex.common.pushNotifications.RemoveModelListener;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.common.ui.BounceTouchEffectBig;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.menu.DeviceMenuActivity;

/**
 * Account page of the menu: shows the user's name, email and phone, opens the password change
 * and logs the user out.
 */
public class AccountSettingFragment extends Fragment {

    /**
     * Bound to the main looper, so the Runnables posted from the logout callbacks run on the UI
     * thread whichever thread calls them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Assigned in initViews, so logOut works only after onCreateView has run.
     */
    private MessageLoadingIndicator loadingIndicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_account_settings_layout, container, false);
        initViews(rootView);
        fillUserData(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        loadingIndicator = (MessageLoadingIndicator) rootView.findViewById(R.id.loading_indicator);
        // One effect instance is shared by all three buttons.
        BounceTouchEffectBig touchEffect = new BounceTouchEffectBig();

        View backButton = rootView.findViewById(R.id.account_settings_back_button);
        backButton.setOnTouchListener(touchEffect);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached, so a late click is ignored
                // instead of failing.
                if (isAdded()) {
                    getActivity().onBackPressed();
                }
            }
        });

        View changePasswordButton = rootView.findViewById(R.id.account_settings_change_password_button);
        changePasswordButton.setOnTouchListener(touchEffect);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is cast to DeviceMenuActivity, so placing this fragment in any other
                // activity throws ClassCastException on this click.
                if (isAdded()) {
                    ((DeviceMenuActivity) getActivity()).showChangePasswordFragment();
                }
            }
        });

        View logOutButton = rootView.findViewById(R.id.account_settings_log_out_button);
        logOutButton.setOnTouchListener(touchEffect);
        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No isAdded check is made here. The success path uses only app-wide listeners and
                // the application context, and the failure path checks isAdded itself.
                logOut();
            }
        });
    }

    private void fillUserData(View rootView) {
        User user = UserHelper.getInstance().getCurrentUser();
        // With no current user, the three text views keep their layout defaults.
        if (user != null) {
            ((TextView) rootView.findViewById(R.id.account_settings_name)).setText(user.getName());
            ((TextView) rootView.findViewById(R.id.account_settings_email)).setText(user.getEmail());
            ((TextView) rootView.findViewById(R.id.account_settings_phone)).setText(user.getPhoneNumber());
        }
    }

    /**
     * The callbacks may come on a network thread, so they are posted to the main thread.
     */
    private void logOut() {
        // Only the failure path updates the indicator again. On success the whole task is replaced
        // by the authentication screen.
        loadingIndicator.startLoading(R.string.account_settings_logging_out);
        UserHelper.getInstance().logout(new UserHelper.AuthCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs even if the fragment is gone, because these listeners are app-wide
                        // and the next step needs no activity.
                        RemoveModelListener.getInstance().unregister();
                        UserChannelListener.stop();
                        startAuthActivity();
                    }
                });
            }

            @Override
            public void onFail(final String errorMessage) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been removed while the request was pending; in
                        // that case the error message is dropped.
                        if (isAdded()) {
                            loadingIndicator.onFail(errorMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Started from the application context with a cleared task, so Back cannot return to the
     * signed-in screens even if this fragment is already gone.
     */
    private void startAuthActivity() {
        // The application context outlives the fragment. Starting an activity from a non-activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        Context context = LeeoApp.getAppContext();
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
