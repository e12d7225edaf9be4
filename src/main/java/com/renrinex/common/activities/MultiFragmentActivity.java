package com.renrinex.common.activities;

import android.annotation.SuppressLint;

/**
 * Base of the activities that swap several fragments in one container.
 */
@SuppressLint("Registered")
public class MultiFragmentActivity extends BaseActivity {
}
