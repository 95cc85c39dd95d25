package com.bravatix.bravatix;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast with its view, as Android makes it for the app's targetSdkVersion 28 (ToastHelper
 * and WordbookService style toast.getView()); Robolectric's toasts have none. Registered for all
 * tests in robolectric.properties.
 */
@Implements(Toast.class)
public class TextToastWithView extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, context.getText(resId), duration);
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
