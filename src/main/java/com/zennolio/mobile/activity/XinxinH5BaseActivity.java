package com.zennolio.mobile.activity;

import android.app.Activity;

/**
 * Base of the H5 game activities.
 */
public class XinxinH5BaseActivity extends Activity {
}
