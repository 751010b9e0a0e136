/*
 * Wraps a bk built from the Android context and app key, and hands it a locale string chosen in
 * the constructor. That string is the requested language with "-US", else the device default
 * locale, else "en-US", using the first that g.b accepts. getLanguage reads the stored locale back
 * through dj and cuts it to two letters. After destroy the field is null, so getLanguage and
 * further destroy calls throw NullPointerException.
 */
package com.alvatec.common;

import android.content.Context;

import java.util.Locale;

import nbisdk.bk;
import nbisdk.g;

public class NBIContext implements NBIObject {
  private bk sdk;
  public static final String API_VERSION = "1.5.0";
  public static final String BUILD_VERSION = "773";
  public static final int LOCATION_KIT_VERSION = 1;
  public static final int MAP_KIT_VERSION = 1;

  public NBIContext(Context context, String appKey, String language) {
    sdk = new bk(context, appKey);

    String locale = null;

    // Only "en" and "es" are taken from the argument, e.g. "es" becomes "es-US"; any other value,
    // or null, leaves locale null.
    if (language != null && (language.equals("en") || language.equals("es"))) {
      locale = language + "-US";
    }

    if (g.b(locale) == false) {
      Locale def = Locale.getDefault();
      // An empty country is left out, e.g. language "fr" with no country gives "fr", not "fr-".
      String country = (def.getCountry().length() > 0) ? ("-" + def.getCountry()) : "";
      locale = def.getLanguage() + country;
      if (g.b(locale) == false)
        locale = "en-US";
    }

    sdk.v(locale);
  }

  public void destroy() {
    sdk.destroy();
    sdk = null;
  }

  public Object getInternalObject() {
    return sdk;
  }

  public String getLanguage() {
    String language = sdk.dj();

    // A 5-char value such as "es-US" or a 2-char value such as "es" yields "es"; any other length,
    // or null, yields null.
    if (language != null && (language.length() == 5 || language.length() == 2)) {
      language = language.substring(0, 2);
    } else {
      language = null;
    }
    return language;
  }

}
