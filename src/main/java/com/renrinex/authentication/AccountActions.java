/*
 * Runs account registration for a fragment and reports its progress through the fragment's host
 * AuthenticationActivity. createAccount shows a loading message and then passes itself to
 * UserHelper as the callback, so the outcome comes back through onSuccess or onFail. Each UI step
 * first checks that the fragment is still attached, because the callback can arrive after the
 * fragment has left its activity.
 */
package com.renrinex.authentication;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.renrinex.R;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.AuthParams;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;

public class AccountActions implements UserHelper.AuthCallback {
    /**
     * The fragment whose activity hosts the loading indicator; it must sit inside an
     * AuthenticationActivity or the casts below fail.
     */
    private Fragment fragment;

    public AccountActions(Fragment fragment) {
        this.fragment = fragment;
    }

    public void createAccount(AuthParams authParams) {
        // The indicator is shown before the request starts, so even an immediate callback finds it
        // running.
        showCreatingAccountIndicator();
        UserHelper.getInstance().register(authParams, this);
    }

    @Override
    public void onSuccess() {
        showSuccessMessage();
    }

    @Override
    public void onFail(String failMsg) {
        showFailMessage(failMsg);
    }

    private void showCreatingAccountIndicator() {
        // Once detached, the fragment has no activity, so getString and the cast would fail.
        if (isAdded()) {
            String progressString = getString(R.string.creating_account);
            AuthenticationActivity parentActivity = (AuthenticationActivity) getActivity();
            parentActivity.showLoadingIndicator(progressString);
        }
    }

    private void showSuccessMessage() {
        if (isAdded()) {
            String successString = getString(R.string.account_created);
            AuthenticationActivity parentActivity = (AuthenticationActivity) getActivity();
            // The runnable is handed to the indicator and is expected to run after the success
            // message. It looks up the activity again at that point instead of reusing
            // parentActivity.
            parentActivity.stopLoadingWithSuccess(successString, new Runnable() {
                @Override
                public void run() {
                    // The host must also be a BaseActivity for goToActivity.
                    BaseActivity activity = (BaseActivity) fragment.getActivity();
                    activity.goToActivity(DiscoverAndConnectActivity.class);
                }
            });
        }
    }

    private void showFailMessage(String failMsg) {
        if (isAdded()) {
            AuthenticationActivity parentActivity = (AuthenticationActivity) getActivity();
            parentActivity.stopLoadingWithFail(failMsg);
        }
    }

    private void showNoNetworkDialog() {
        if (isAdded()) {
            AuthenticationActivity parentActivity = (AuthenticationActivity) getActivity();
            parentActivity.showNoNetworkDialog();
        }
    }

    private Activity getActivity() {
        return fragment.getActivity();
    }

    private String getString(int idResource) {
        return fragment.getString(idResource);
    }

    public boolean isAdded() {
        return fragment.isAdded();
    }
}
