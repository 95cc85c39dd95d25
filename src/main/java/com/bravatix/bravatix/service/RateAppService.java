/*
 * Decides when to show a rate-the-app dialog and records the user's choice in a private
 * preferences file. Each call to tryToShowRateAppDialog bumps a counter, then checks the stored
 * answer: "rate" and "no" suppress the dialog for good, while "later" hides it until the counter
 * reaches 3 again. Choosing Later resets the counter to 0. Choosing Rate opens the store listing.
 */
package com.bravatix.bravatix.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.bravatix.bravatix.R;

public class RateAppService {

    private static String USER_ANSWER = "user_answer";
    private static String DIALOG_COUNTER = "dialog_counter";
    private static String RATE = "rate";
    private static String NO_THANKS = "no";
    private static String LATER = "later";
    private static String RATE_PREFS_NAME = "rate_preferences";

    private Activity activity;
    private SharedPreferences sharedPreferences;

    public RateAppService(Activity activity) {
        this.activity = activity;
    }

    /**
     * Removes both the counter and the answer so the dialog can appear again on the next call.
     * Returns this so calls can be chained.
     */
    public RateAppService clear() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(DIALOG_COUNTER);
        editor.remove(USER_ANSWER);
        editor.apply();
        return this;
    }

    /**
     * The counter is incremented before the checks, and apply updates the in-memory value at once,
     * so getDialogCounter sees the new count. Example: after Later the counter is 0; the next
     * calls raise it to 1 and 2 and show nothing; the third raises it to 3 and shows the dialog.
     */
    public void tryToShowRateAppDialog() {
        incrementDialogCounter();
        if (!userAlreadyRated() && !userAskedNotToWorryHim()) {
            // With no stored answer, the dialog shows on every call.
            if (!userAskedLater() || getDialogCounter() >= 3) {
                showRateAppDialog();
            }
        }
    }

    private void showRateAppDialog() {
        new AlertDialog.Builder(activity, R.style.AppAlertDialogStyle)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setNeutralButton(R.string.rate_app_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setUserAnswer(NO_THANKS);
                    }
                })
                .setNegativeButton(R.string.rate_app_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setUserAnswer(LATER);
                        clearDialogCounter();
                    }
                })
                .setPositiveButton(R.string.rate_app_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setUserAnswer(RATE);
                        goToMarket();
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Tries the market: scheme first. If no activity can handle it, this falls back to the store's
     * web page for the same package.
     */
    private void goToMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=com.bravatix.bravatix");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.bravatix.bravatix");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(goToMarket);
        }
    }

    private boolean userAskedNotToWorryHim() {
        return NO_THANKS.equals(getUserAnswer());
    }

    private boolean userAskedLater() {
        return LATER.equals(getUserAnswer());
    }

    private boolean userAlreadyRated() {
        return RATE.equals(getUserAnswer());
    }

    private String getUserAnswer() {
        return getSharedPreferences().getString(USER_ANSWER, null);
    }

    private void setUserAnswer(String answer) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(USER_ANSWER, answer);
        editor.apply();
    }

    /**
     * Defaults to 0 when the counter has never been written.
     */
    private Integer getDialogCounter() {
        return getSharedPreferences().getInt(DIALOG_COUNTER, 0);
    }

    private void incrementDialogCounter() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(DIALOG_COUNTER, getDialogCounter() + 1);
        editor.apply();
    }

    private void clearDialogCounter() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(DIALOG_COUNTER, 0);
        editor.apply();
    }

    /**
     * Created lazily on first use and reused after that.
     */
    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = activity.getSharedPreferences(RATE_PREFS_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }
}
