/*
 * Keeps the app language, ru or en, in private SharedPreferences and builds contexts whose
 * resources use it. wrap reads the stored value, defaulting to ru, writes it back, and returns a
 * themed context with that locale. setNewLocale and toggleLocale store the new value first and
 * then build the context the same way. Each path that builds a Locale also sets it as the JVM
 * default.
 */
package com.bravatix.bravatix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import java.util.Locale;

public class LocaleManager extends ContextThemeWrapper {
    private static String LANG_PREFS_NAME = "lang_preferences";
    private static String LANG_NAME = "lang_name";

    public LocaleManager(Context base, int themeResId) {
        super(base, themeResId);
    }

    /**
     * Wraps the context with locale.
     */
    public static ContextThemeWrapper wrap(Context context) {
        // Rebuilding the context before wrapping makes the activity's resources resolve strings in
        // the stored language; the theme is then applied on top of that context.
        context = setLocale(context);
        return new LocaleManager(context, R.style.AppActionBarTheme);
    }

    /**
     * Sets locale on Context.
     */
    private static Context setLocale(Context context) {
        return setNewLocale(context, getLanguage(context).name());
    }


    /**
     * Toggles locale between ru and en.
     */
    public static Context toggleLocale(Context context) {
        // With nothing stored, getLanguage yields ru, so the first toggle stores en and a second
        // one stores ru again.
        return setNewLocale(context, getLanguage(context) == Lang.ru ? "en" : "ru");
    }

    /**
     * Sets a new locale and persist in SharedPreferences.
     *
     * @param language New locale
     */
    public static Context setNewLocale(Context context, String language) {
        // Storing before building the context means a later wrap or getLanguage sees the new
        // value; apply updates the in-memory preferences at once and writes to disk
        // asynchronously.
        persistLanguage(context, language);
        return updateResources(context, language);
    }

    /**
     * Persists locale to SharedPreferences.
     *
     * @param language Locale to persist
     */
    private static void persistLanguage(Context context, String language) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(LANG_NAME, language);
        editor.apply();
    }

    /**
     * Updates resources with a new locale.
     *
     * @param language New locale
     */
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        // Copying the configuration leaves the current resources untouched; only the returned
        // context carries the new locale.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static Configuration getLocaleConfiguration(Context context) {
        Locale locale = new Locale(getLanguage(context).name());
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        context.createConfigurationContext(config);
        return config;
    }

    public static Lang getLanguage(Context context) {
        String langStr = getLangFromPrefs(context);
        if (langStr == null) return Lang.ru;
        // valueOf is case-sensitive and throws IllegalArgumentException for any stored string
        // other than ru or en.
        return Lang.valueOf(langStr);
    }

    private static String getLangFromPrefs(Context context) {
        return getSharedPreferences(context).getString(LANG_NAME, null);
    }

    public enum Lang {
        ru, en
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(LANG_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
