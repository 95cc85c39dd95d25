/*
 * Activity base that wraps its base context with LocaleManager, so its resources use the stored
 * app language.
 */
package com.bravatix.bravatix.activity;

import android.app.Activity;
import android.content.Context;

import com.bravatix.bravatix.LocaleManager;

public class BaseLocaleActivity extends Activity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.wrap(newBase));
    }
}
