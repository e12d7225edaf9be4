/*
 * Base fragment that keeps an AuthParams across recreation. It reads the object from its arguments
 * on first creation and from the saved state afterwards. Subclasses can use authParams from
 * onCreate onward.
 */
package com.renrinex.authentication.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.renrinex.common.models.AuthParams;

public class AuthDataFragment extends Fragment {

    protected static final String KEY_AUTH_DATA = "KEY_AUTH_DATA";

    protected AuthParams authParams;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Requires arguments holding KEY_AUTH_DATA. Without an arguments bundle this throws,
            // and if the key is missing authParams stays null.
            authParams = getArguments().getParcelable(KEY_AUTH_DATA);
        } else {
            authParams = savedInstanceState.getParcelable(KEY_AUTH_DATA);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the value again so the else branch above can restore it, even if it was changed
        // after creation.
        outState.putParcelable(KEY_AUTH_DATA, authParams);
    }
}
