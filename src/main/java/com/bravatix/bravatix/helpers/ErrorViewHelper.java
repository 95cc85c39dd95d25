/*
 * Wraps one TextView used as an error banner: it starts hidden and not clickable, showError puts a
 * string resource in it and makes it visible, and hideError hides it again. The last shown
 * resource id is remembered so that asking for the same visible error again does nothing.
 */
package com.bravatix.bravatix.helpers;

import android.view.View;
import android.widget.TextView;

public class ErrorViewHelper {
    private TextView textViewError;
    private int currentError;

    public ErrorViewHelper(TextView textViewError) {
        this.textViewError = textViewError;
        this.textViewError.setEnabled(false);
        this.textViewError.setClickable(false);
        this.textViewError.setVisibility(View.GONE);
    }

    public void showError(int error) {
        if (textViewError == null) {
            return;
        }

        // Skips re-setting the text only when this exact resource id is already on screen; after
        // hideError the view is GONE, so the next showError goes through.
        if (textViewError.getVisibility() == View.VISIBLE &&
                currentError == error) {
            return;
        }

        currentError = error;
        textViewError.setText(error);
        textViewError.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        currentError = -1;
        if (textViewError == null) {
            return;
        }

        textViewError.setVisibility(View.GONE);
    }
}
