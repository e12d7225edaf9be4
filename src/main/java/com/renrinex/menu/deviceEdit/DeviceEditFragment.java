/*
 * Screen for renaming one device. The device arrives in the fragment arguments, is read back in
 * onCreate and passed to a ContentComponent for the name field and a HeaderComponent for the
 * cancel and save buttons. ContentComponent reports validation back through enableSaveButton, and
 * a header save click returns through onSaveButtonClick. While resumed the fragment shows the
 * keyboard and registers with RemoveModelListener for the edited device, unregistering again on
 * pause.
 */
package com.renrinex.menu.deviceEdit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.pushNotifications.RemoveModelListener;
import com.renrinex.common.utils.Utils;
import com.renrinex.menu.deviceEdit.components.ContentComponent;
import com.renrinex.menu.deviceEdit.components.HeaderComponent;

public class DeviceEditFragment extends Fragment implements RemoveModelListener.OnDeleteModelListener
{
    /**
     * The same key serves the arguments and the saved state, so readArguments can read the device
     * from either bundle.
     */
    private static final String KEY_FRAGMENT_DATA = "KEY_FRAGMENT_DATA";

    private HeaderComponent  headerComponent;
    private ContentComponent contentComponent;
    private Device           device;

    @NonNull
    public static Fragment getInstance(@NonNull Device device)
    {
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_DATA, device);

        Fragment fragment = new DeviceEditFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Has to run before onCreateView, because initComponents hands device to ContentComponent.
        readArguments(savedInstanceState, getArguments());
    }

    private void readArguments(@Nullable Bundle savedInstanceState, @Nullable Bundle arguments)
    {
        // Saved state takes priority over the arguments; if both bundles are null, device stays
        // null.
        if(savedInstanceState != null)
        {
            device = savedInstanceState.getParcelable(KEY_FRAGMENT_DATA);
        }else if(arguments != null)
        {
            device = arguments.getParcelable(KEY_FRAGMENT_DATA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_device_edite_layout, container, false);

        initComponents(rootView);
        // Runs after initComponents because it writes into the ContentComponent's name field.
        restoreState(savedInstanceState);

        return rootView;
    }

    private void initComponents(@NonNull View rootView)
    {
        headerComponent = new HeaderComponent(this, rootView);
        contentComponent = new ContentComponent(this, rootView, device);
    }

    private void restoreState(@Nullable Bundle savedInstanceState)
    {
        contentComponent.fillDeviceData(savedInstanceState);
    }

    public void onSaveButtonClick()
    {
        contentComponent.onSaveButtonClick();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stored under the argument key so readArguments finds it on recreation; the typed name is
        // saved separately by ContentComponent.
        outState.putParcelable(KEY_FRAGMENT_DATA, device);
        contentComponent.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Utils.showKeyboard(getActivity());
        // Registration lasts only while resumed and is paired with removeScreen in onPause.
        RemoveModelListener.getInstance().addScreen(this, device);
    }

    @Override
    public void onPause()
    {
        Utils.hideKeyboard(getActivity());
        RemoveModelListener.getInstance().removeScreen(this);

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // The null check covers a destroy that happens without onCreateView having run.
        if(contentComponent != null)
        {
            contentComponent.unbindViews();
            contentComponent = null;
        }
        super.onDestroy();
    }

    public void enableSaveButton(boolean isNameCorrect)
    {
        headerComponent.enableSaveButton(isNameCorrect);
    }

    @Override
    public int getPosition()
    {
        // Constant value returned for the OnDeleteModelListener contract.
        return 1;
    }
}
