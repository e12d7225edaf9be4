/*
 * Hosts the sign-up and log-in fragments in one container and owns a shared loading indicator that
 * fragments drive through public methods. On a fresh start, CreateAccountOrLogInFragment is added
 * without a back-stack entry. Later fragments replace it and push back-stack entries, so the back
 * button returns to the previous screen. Error dialogs are shown as tagged dialog fragments.
 */
package com.renrinex.authentication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.authentication.ui.CreateAccountOrLogInFragment;
import com.renrinex.common.activities.MultiFragmentActivity;
import com.renrinex.common.dialogs.LeeoDialog;
import com.renrinex.common.sharedPreferences.PreferencesManager;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.utils.Utils;

public class AuthenticationActivity extends MultiFragmentActivity {
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG_TAG";
    private MessageLoadingIndicator loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_layout);

        // Makes the status bar translucent, with 30 as the alpha value passed to the library.
        StatusBarUtil.setTranslucent(this, 30);

        // Must run after setContentView, or findViewById returns null and every indicator method
        // fails.
        initLoadingIndicator();
        // After recreation the fragment manager restores the existing fragments itself. Adding the
        // start fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            initStartFragment();
        }
    }

    private void initLoadingIndicator() {
        loadingIndicator = (MessageLoadingIndicator) findViewById(R.id.loading_indicator);
    }

    private void initStartFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, new CreateAccountOrLogInFragment());
        transaction.commit();
    }

    public void showFragment(@NonNull Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // A null name is enough here, since entries are only popped by the back button.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void showForgotPasswordFragment(@NonNull Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        // Unlike commit, this does not throw if the activity has already saved its state. The
        // transaction may then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public void showLoadingIndicator(String loadingMsg) {
        loadingIndicator.startLoading(loadingMsg);
    }

    public void stopLoadingWithSuccess(String successMsg, Runnable runnable) {
        // The indicator decides when the runnable runs. AccountActions uses it to leave for the
        // next screen.
        loadingIndicator.onSuccess(successMsg, runnable);
    }

    public void stopLoadingWithFail(String failMsg) {
        loadingIndicator.onFail(failMsg);
    }

    public void showNoNetworkDialog() {
        String noNetworkMessage = getString(R.string.login_dialog_error_no_network_connection);
        showErrorDialog(noNetworkMessage);
    }

    /**
     * Every call uses the same tag to find the dialog fragment, and the only button just dismisses
     * it.
     */
    private void showErrorDialog(String failMsg) {
        String titleText = getString(R.string.login_dialog_error_title);
        String buttonText = getString(android.R.string.ok);
        new LeeoDialog.Builder()
                .setTitle(titleText)
                .setMessage(failMsg)
                .addPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show(getSupportFragmentManager(), ERROR_DIALOG_TAG);
    }

    public void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.hideKeyboard(this);
        // Each pause records a time 900000 ms (15 minutes) before now as the welcome last-shown
        // time.
        PreferencesManager.getInstance().setWelcomeLastShownAt(System.currentTimeMillis() - 900000);
    }
}
