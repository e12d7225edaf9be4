/*
 * Keeps a Location handed to the fragment. onCreate reads it from the saved state when the
 * fragment is being restored, and from the arguments otherwise. onSaveInstanceState writes it back
 * under the same key, so getLocation still returns it after the fragment is recreated.
 */
package com.renrinex.alarmTest.common.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.renrinex.common.models.pojo.Location;

public class AlarmTestFragment extends Fragment {

    protected static final String KEY_PARCELABLE_DATA = "KEY_PARCELABLE_DATA";

    private Location location;


    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments, so a value saved before recreation replaces
        // the original argument.
        readArguments(null == savedInstanceState ? getArguments() : savedInstanceState);
    }

    private void readArguments(Bundle bundle) {
        if (null != bundle) {
            location = bundle.getParcelable(KEY_PARCELABLE_DATA);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_PARCELABLE_DATA, location);
        super.onSaveInstanceState(outState);
    }

    public Location getLocation() {
        return location;
    }
}
