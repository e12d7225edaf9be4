/*
 * Shows which device was reset, naming it in the message. The user can then go to device setup for
 * that device's location or just close the screen.
 */
package com.renrinex.softReset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;

/**
 * Opened by a "reset" message: tells the user that the device was reset and offers to set it up
 * again in its residence.
 */
public class SoftResetActivity extends BaseActivity {
    private static final String KEY_DEVICE = "KEY_DEVICE";

    public static Intent getStartIntent(Context context, Device device) {
        Intent intent = new Intent(context, SoftResetActivity.class);
        // The device travels as a Parcelable extra, and onCreate reads it back under the same key.
        intent.putExtra(KEY_DEVICE, device);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_reset_layout);
        StatusBarUtil.setTranslucent(this, SEMI_TRANSPARENCY_STATUS_BAR);

        // Expects the extra set by getStartIntent; if the activity is started any other way,
        // device is null and getName throws.
        final Device device = getIntent().getParcelableExtra(KEY_DEVICE);
        TextView message = (TextView) findViewById(R.id.soft_reset_message);
        message.setText(getString(R.string.soft_reset_message, device.getName()));

        findViewById(R.id.soft_reset_setup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setup gets the device's location id, so the new setup targets the same location;
                // finish keeps this screen off the back stack.
                startActivity(DiscoverAndConnectActivity.getStartIntent(SoftResetActivity.this, device.getLocationUniqueId()));
                finish();
            }
        });
        findViewById(R.id.soft_reset_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
