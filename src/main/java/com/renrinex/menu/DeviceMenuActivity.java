/*
 * Hosts the settings menu screens in one fragment container. On a fresh start onCreate places the
 * main menu fragment; the show methods then replace it with the device editor, residence, help,
 * account or password screens, pushing each onto the back stack with slide and fade animations. A
 * back press first lets an UpdateOnExitFragment in the container refresh, then pops the back stack
 * or finishes. Finishing checks the stored devices: with none stored it closes the whole task with
 * RESULT_CANCELED, otherwise only this activity leaves with a left slide. An intent from
 * getStartIntentForNewDevice makes the menu go straight on into the residence selection or device
 * discovery flow.
 */
package com.renrinex.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.account.ui.AccountSettingFragment;
import com.renrinex.account.ui.ChangePasswordFragment;
import com.renrinex.common.activities.MultiFragmentActivity;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.fragments.HelpFragment;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;
import com.renrinex.emergencyContacts.emergencyContactMain.activities.EmergencyContactsActivity;
import com.renrinex.menu.deviceEdit.DeviceEditFragment;
import com.renrinex.menu.menuMain.MenuMainFragment;
import com.renrinex.menu.residenceSettings.ResidenceSettingsFragment;
import com.renrinex.residenceSelection.ResidenceSelectionActivity;

import java.util.List;

public class DeviceMenuActivity extends MultiFragmentActivity
{
    /**
     * Animation choices for fragmentShowAnimatedTransition; any other value falls through to the
     * vertical set.
     */
    public static final int VERTICAL_ANIMATION   = 0;
    public static final int HORIZONTAL_ANIMATION = 1;

    /**
     * Only the presence of this extra is checked, never its boolean value.
     */
    private static final String KEY_START_FOR_NEW_DEVICE = "KEY_START_FOR_NEW_DEVICE";

    /**
     * Opens this menu, and checkIntent then continues at once into the add-device flow.
     */
    public static Intent getStartIntentForNewDevice(Context context)
    {
        Intent intent = new Intent(context, DeviceMenuActivity.class);
        intent.putExtra(KEY_START_FOR_NEW_DEVICE, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_layout);

        StatusBarUtil.setTranslucent(this, 30);

        // On recreation the fragment manager restores the container and back stack itself, so both
        // steps run only on a first start.
        if(savedInstanceState == null)
        {
            setInitialFragment();
            checkIntent(getIntent());
        }
    }

    private void checkIntent(Intent intent)
    {
        if(intent.hasExtra(KEY_START_FOR_NEW_DEVICE))
        {
            // Removing the extra stops the add-device flow from starting a second time if this
            // same intent is checked again.
            intent.removeExtra(KEY_START_FOR_NEW_DEVICE);
            startDiscoverAndConnectActivity();
        }
    }

    private void setInitialFragment()
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replacing without addToBackStack makes the main menu the root, so a back press on it
        // reaches finish() instead of leaving an empty container.
        transaction.replace(R.id.menu_fragment_container, new MenuMainFragment());
        transaction.commit();
    }

    public void showEditDeviceFragment(Device device)
    {
        fragmentShowAnimatedTransition(DeviceEditFragment.getInstance(device));
    }

    public void showResidenceSettingsFragment(Location location)
    {
        fragmentShowAnimatedTransition(ResidenceSettingsFragment.getInstance(location));
    }

    private void fragmentShowAnimatedTransition(Fragment fragment)
    {
        fragmentShowAnimatedTransition(fragment, VERTICAL_ANIMATION);
    }

    private void fragmentShowAnimatedTransition(Fragment fragment, int animationDirection)
    {

        fragment.setAllowEnterTransitionOverlap(true);
        fragment.setAllowReturnTransitionOverlap(true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        switch(animationDirection)
        {
            case HORIZONTAL_ANIMATION:
                // Enter, exit, pop-enter and pop-exit in that order: the new screen slides in from
                // the right while the old one fades, and on pop the old one fades back as this one
                // slides out right.
                transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.fade_out,
                                                R.anim.fade_in, R.anim.right_slide_out);
                break;

            case VERTICAL_ANIMATION:
            default:
                transaction.setCustomAnimations(R.anim.slide_down, R.anim.fade_out,
                                                R.anim.fade_in, R.anim.slide_up);
                break;
        }

        transaction.replace(R.id.menu_fragment_container, fragment);

        // Being on the back stack lets onBackPressed pop back to the previous menu screen instead
        // of finishing.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void startEmergencyContactsActivity(Location location)
    {
        Intent startActivity = EmergencyContactsActivity.getStartIntent(this, location.getUniqueId());
        startActivity(startActivity);
    }

    public void startDiscoverAndConnectActivity()
    {
        // Does nothing once the activity is finishing, so no new screen starts over a closing
        // menu.
        if(!isFinishing())
        {
            Intent intent;

            List<Location> locationsList = new LocationDAO().getAllLocations();
            // With no stored locations (a null or empty list) discovery starts with no location;
            // otherwise the user first picks a residence.
            if(locationsList == null || locationsList.isEmpty())
            {
                intent = DiscoverAndConnectActivity.getStartIntent(this, null);
            }else
            {
                intent = new Intent(this, ResidenceSelectionActivity.class);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed()
    {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);

        // Lets the visible fragment refresh before it is popped or the activity finishes.
        if(currentFragment instanceof UpdateOnExitFragment)
        {
            ((UpdateOnExitFragment) currentFragment).updateOnExit();
        }

        // A non-empty back stack means a sub-screen is showing and the default handler pops it; at
        // the root the activity ends through the overridden finish().
        if(backStackHasFragments())
        {
            super.onBackPressed();
        }else
        {
            finish();
        }
    }

    private boolean backStackHasFragments()
    {
        FragmentManager fm = getSupportFragmentManager();
        return (fm.getBackStackEntryCount() > 0);
    }

    private boolean isDeviceListEmpty()
    {
        List<Device> devicesList = new DeviceDAO().getAllDevices();
        return devicesList == null || devicesList.isEmpty();
    }

    @Override
    public void finish()
    {
        // With no stored devices, finishAffinity closes this activity and those below it with the
        // same affinity; otherwise only this activity closes.
        if(isDeviceListEmpty())
        {
            setResult(RESULT_CANCELED);
            finishAffinity();
        }else
        {
            super.finish();
            // overridePendingTransition has to follow finish() to apply to this exit.
            overridePendingTransition(R.anim.transparent_background, R.anim.left_slide_out);
        }
    }

    public void showHelpFragment()
    {
        fragmentShowAnimatedTransition(new HelpFragment());
    }

    public void showAccountFragment()
    {
        fragmentShowAnimatedTransition(new AccountSettingFragment());
    }

    public void showChangePasswordFragment()
    {
        // The only screen shown with the horizontal animation set.
        fragmentShowAnimatedTransition(new ChangePasswordFragment(), HORIZONTAL_ANIMATION);
    }
}
