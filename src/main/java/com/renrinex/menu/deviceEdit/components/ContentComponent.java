/*
 * Drives the device name field of the edit screen. A non-empty validator on the field reports
 * through editTextIsValid and editTextIsInvalid, and the save button is enabled only when the name
 * is valid and differs from the device's name. Saving shows a loading indicator, sends the renamed
 * device through RestDeviceHelper and stores the device returned; after a success message it
 * triggers a back press on the host activity, and a failure shows an error message instead. Across
 * recreation this class saves and restores the typed text, not the device.
 */
package com.renrinex.menu.deviceEdit.components;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.RestError;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.rest.RestDeviceHelper;
import com.renrinex.common.ui.LeeoEditText;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.utils.EditTextValidator;
import com.renrinex.common.utils.ErrorMessageWrapper;
import com.renrinex.common.utils.Rule;
import com.renrinex.common.utils.Utils;
import com.renrinex.common.utils.ValidationUtils;
import com.renrinex.menu.deviceEdit.DeviceEditFragment;

import java.util.List;

import rx.functions.Action1;

public class ContentComponent implements EditTextValidator.ValidatorObserver
{
    private static final int    DEFAULT_DELAY                = 1500;
    private static final String KEY_CONTENT_COMPONENT_DATA   = "KEY_CONTENT_COMPONENT_DATA";
    private final RestDeviceHelper deviceActions;
    private final DeviceEditFragment parent;
    private final Device device;
    /**
     * Latest validator verdict for the name field; stays false until the validator first reports.
     */
    private boolean isNameCorrect;
    @Bind(R.id.device_edit_text)
    LeeoEditText deviceNameEditText;
    @Bind(R.id.device_edit_text_error)
    TextView errorLabel;
    @Bind(R.id.loading_indicator)
    MessageLoadingIndicator loadingIndicator;

    public ContentComponent(DeviceEditFragment deviceEditFragment, View rootView, Device device)
    {
        this.parent = deviceEditFragment;
        this.device = device;
        deviceActions = new RestDeviceHelper();

        // Binding must come first, because focusTextField and attachValidator use the bound
        // fields.
        ButterKnife.bind(this, rootView);

        focusTextField();
        attachValidator();
    }

    private void focusTextField()
    {
        deviceNameEditText.requestFocus();
    }

    private void attachValidator()
    {
        ValidationUtils.attachNonEmptyValidatorOnTextChange(deviceNameEditText, errorLabel, this, R.string
                .device_name_missing);
    }

    public void onSaveButtonClick()
    {
        hideKeyboard();

        String loadingText = parent.getString(R.string.device_updating);
        loadingIndicator.startLoading(loadingText);

        User user = UserHelper.getInstance().getCurrentUser();
        String deviceNameString = deviceNameEditText.getText().toString();
        // Renames the fragment's device object in place before the request; from then on
        // isDataChanged compares against this new name, whatever the request's outcome.
        device.setName(deviceNameString);
        deviceActions.updateDevice(user.getAuthenticationToken(), device).
                subscribe(new Action1<Device>()
                {
                    @Override
                    public void call(Device device)
                    {
                        // Saves the device returned by the server, since this parameter shadows
                        // the field, and does so before the isAdded check so local storage is
                        // updated even if the screen is gone.
                        device.save();
                        // The response can arrive after the fragment has been detached, when
                        // getString would throw, so the UI work is skipped then.
                        if(!parent.isAdded())
                        {
                            return;
                        }

                        String loadingSuccess = parent.getString(R.string.success);
                        loadingIndicator.onSuccess(loadingSuccess, createSuccessRunnable());
                    }
                }, new RestError<Throwable>()
                {
                    @Override
                    public void onError(Throwable throwable)
                    {
                        if(!parent.isAdded())
                        {
                            return;
                        }
                        loadingIndicator.onFail(ErrorMessageWrapper.getErrorMessage(throwable, R.string
                                .updating_device_failed));
                    }
                });
    }

    private Runnable createSuccessRunnable()
    {
        // Runs after the success message; it checks isAdded again in case the fragment was
        // detached meanwhile, then leaves through the host activity's back handling.
        return new Runnable()
        {
            @Override
            public void run()
            {
                if(parent.isAdded())
                {
                    parent.getActivity().onBackPressed();
                }
            }
        };
    }

    public void hideKeyboard()
    {
        Utils.hideKeyboard(parent);
    }

    public void fillDeviceData(@Nullable Bundle savedInstanceState)
    {
        // On recreation the field gets back the text the user had typed, so unsaved edits survive;
        // otherwise it starts from the device's current name.
        if(savedInstanceState != null)
        {
            String deviceNameString = savedInstanceState.getString(KEY_CONTENT_COMPONENT_DATA);
            deviceNameEditText.setText(deviceNameString);
        }else
        {
            deviceNameEditText.setText(device.getName());
        }
    }

    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        String deviceNameString = deviceNameEditText.getText().toString();
        outState.putString(KEY_CONTENT_COMPONENT_DATA, deviceNameString);
    }

    public void unbindViews()
    {
        ButterKnife.unbind(this);
    }

    @Override
    public void editTextIsValid(EditText target)
    {
        // Only the name field changes isNameCorrect; any other target just re-evaluates the
        // button.
        if(target.equals(deviceNameEditText))
        {
            isNameCorrect = true;
        }
        handleValidation();
    }

    @Override
    public void editTextIsInvalid(EditText target, List<Rule> failedRules)
    {
        if(target.equals(deviceNameEditText))
        {
            isNameCorrect = false;
        }
        handleValidation();
    }

    /**
     * Example: a device named Kitchen with the field showing Kitchen is valid but unchanged, so
     * save is disabled; typing Kitchen 2 makes it valid and changed, so save is enabled; clearing
     * the field makes it invalid, so save is disabled.
     */
    private void handleValidation()
    {
        // Leaves the header alone once the fragment is no longer attached.
        if(parent.isAdded())
        {
            parent.enableSaveButton(isNameCorrect && isDataChanged());
        }
    }

    private boolean isDataChanged()
    {
        String newDeviceName = deviceNameEditText.getText().toString();
        // An exact comparison, so case and trailing spaces count: "Kitchen " differs from
        // "Kitchen".
        return !newDeviceName.equals(device.getName());
    }
}
