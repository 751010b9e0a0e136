package com.briroto.android.briroto;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.briroto.android.hal.Helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The app languages the user can pick in the settings, and the one in use: either the system's
 * language ("default") or a language the app's resources are written in. The choice is kept in
 * the preference "language" and applied to the app's resources.
 */
public class Localization
{
    private static final String PREF_LANGUAGE = "language";

    public static class SupportedLocale
    {
        public enum Mode
        {
            Release,
            Preview,
            Debug
        }

        // Language tag, null for the system's language.
        public final String _languageCode;
        // Name of the language in that language.
        public final String _languageName;
        public final String _languageNameInEnglish;
        // Name of the language in the language in use.
        public final int _nameResId;
        public final Mode _mode;
        // The locale its resources are picked with.
        public final Locale _locale;

        SupportedLocale(String languageCode, String languageName, String languageNameInEnglish, int nameResId, Mode mode)
        {
            _languageCode = languageCode;
            _languageName = languageName;
            _languageNameInEnglish = languageNameInEnglish;
            _nameResId = nameResId;
            _mode = mode;
            _locale = toLocale(this);
        }

        /**
         * Release languages always; preview languages only when allowPreview.
         */
        public boolean isAllowed(boolean allowPreview)
        {
            return Mode.Release == _mode || (allowPreview && Mode.Preview == _mode);
        }

        public String getString(int resId)
        {
            return getResources(this).getString(resId);
        }
    }

    private static List<SupportedLocale> _supportedLocales;

    public static synchronized List<SupportedLocale> getSupportedLocales()
    {
        if (null == _supportedLocales)
        {
            List<SupportedLocale> locales = new ArrayList<>();
            locales.add(new SupportedLocale(null, "", "", R.string.language_name_default, SupportedLocale.Mode.Release));
            locales.add(new SupportedLocale("en", "English", "English", R.string.language_name_en, SupportedLocale.Mode.Release));
            _supportedLocales = Collections.unmodifiableList(locales);
        }
        return _supportedLocales;
    }

    /**
     * The language the device is set to.
     */
    public static Locale getSystemLocale()
    {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    private static Locale toLocale(SupportedLocale supportedLocale)
    {
        return ((null == supportedLocale) || Helpers.isEmpty(supportedLocale._languageCode)) ?
                getSystemLocale() : Locale.forLanguageTag(supportedLocale._languageCode);
    }

    /**
     * The chosen language; the system's language when none was chosen.
     */
    public static SupportedLocale getActiveSupportedLocale()
    {
        String code = G.get().getStringPref(PREF_LANGUAGE, null);
        for (SupportedLocale supportedLocale : getSupportedLocales())
        {
            if (Helpers.safeEquals(code, supportedLocale._languageCode))
            {
                return supportedLocale;
            }
        }
        return getSupportedLocales().get(0);
    }

    /**
     * The supported language for a language tag such as "en", "en-US" or "EN_US": an exact match
     * first, then the same language; the system's language when none fits.
     */
    public static SupportedLocale findSupportedLocale(String languageTag)
    {
        String tag = (null == languageTag) ? "" : languageTag.replace('_', '-');
        String language = tag.split("-")[0];
        SupportedLocale sameLanguage = null;
        for (SupportedLocale supportedLocale : getSupportedLocales())
        {
            if (null == supportedLocale._languageCode)
            {
                continue;
            }
            if (supportedLocale._languageCode.equalsIgnoreCase(tag))
            {
                return supportedLocale;
            }
            if ((null == sameLanguage) && supportedLocale._languageCode.split("-")[0].equalsIgnoreCase(language))
            {
                sameLanguage = supportedLocale;
            }
        }
        return (null != sameLanguage) ? sameLanguage : getSupportedLocales().get(0);
    }

    /**
     * Remembers the choice and switches the app's resources to it.
     */
    public static void setActiveSupportedLocale(SupportedLocale supportedLocale)
    {
        if (null == supportedLocale._languageCode)
        {
            G.get().removePref(PREF_LANGUAGE);
        }
        else
        {
            G.get().putPref(PREF_LANGUAGE, supportedLocale._languageCode);
        }
        G.get().commitPrefs();

        Locale locale = toLocale(supportedLocale);
        Locale.setDefault(locale);
        Resources resources = G.get().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The app's resources in the given language.
     */
    public static Resources getResources(SupportedLocale supportedLocale)
    {
        Context context = G.get().getApplicationContext();
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(toLocale(supportedLocale));
        return context.createConfigurationContext(configuration).getResources();
    }

    /**
     * Which resource language the app would show for this choice (the "language_id" string of
     * those resources).
     */
    public static String getResourceLanguageId(SupportedLocale supportedLocale)
    {
        return getResources(supportedLocale).getString(R.string.language_id);
    }
}
