package com.briroto.android.briroto;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.PowerManager;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.UrlGenerator;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONObject;

import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public abstract class H
{
    public static void log(String msg)
    {
        // Index 3 is taken as the caller of this method. Adding another wrapper between the caller
        // and this method would log the wrong frame.
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String message = msg;
        if (stack != null && stack.length > 3)
        {
            message = "at " + stack[3].getClassName() + "." + stack[3].getMethodName() + "(" + stack[3].getFileName() + ":" +
                      stack[3].getLineNumber() + ") " + msg;
        }
        Debug.log(Debug.ERROR, message);
    }

    public static void logStack(boolean fullStack, String msg)
    {
        String message = msg;
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack != null && stack.length > 3)
        {
            int min = 3;
            for (int ii = min; ii < stack.length; ++ii)
            {
                // Without fullStack, output stops at the first frame outside com.briroto packages.
                if (!fullStack && !stack[ii].getClassName().startsWith("com.briroto")) break;
                message += "\n   at " + stack[ii].getClassName() + "." + stack[ii].getMethodName() + "(" + stack[ii].getFileName() +
                           ":" + stack[ii].getLineNumber() + ") ";
            }
        }
        Debug.log(Debug.ERROR, message);
    }

    public static BuiltInSupport getBuiltInSupport(Context context)
    {
        final BuiltInSupport support = new BuiltInSupport();

        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Each provider is queried in its own try, so a failure on one still reports the other. On
        // failure, the flags keep their false defaults.
        try
        {
            support._gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // A provider counts as available whenever it is enabled, even if getProvider returns
            // null.
            support._gpsAvailable = support._gpsEnabled || locationManager.getProvider(LocationManager.GPS_PROVIDER) != null;
        }
        catch (Throwable th)
        {
            Debug.ex(th, false);
        }
        try
        {
            support._networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            support._networkAvailable = support._networkEnabled || locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null;
        }
        catch (Throwable th)
        {
            Debug.ex(th, false);
        }

        // On Google TV and first-generation Kindle devices, network location only counts as available when it is enabled.
        if (support._networkAvailable && (G.get().isGoogleTV() || G.get().isKindleFirstGen()))
        {
            support._networkAvailable = support._networkEnabled;
        }

        return support;
    }

    public static class BuiltInSupport
    {
        public boolean _gpsAvailable;
        public boolean _networkAvailable;
        public boolean _gpsEnabled;
        public boolean _networkEnabled;

        public BuiltInSupport()
        {
            _gpsAvailable = _networkAvailable = _gpsEnabled = _networkEnabled = false;
        }
    }

    public static String clean(String value)
    {
        // Surrounding whitespace is trimmed. A null value is passed to safeStr as it is.
        return Helpers.safeStr(value == null ? value : value.trim());
    }

    public static String forceGroupName(String groupName)
    {
        return forceGroupName(groupName, '!');
    }

    public static boolean isNightMode()
    {
        return isNightMode(false);
    }

    public static class AutoDarkModeHelper
    {
        private static boolean _started = false;
        private static boolean _isNightMode = false;

        private AutoDarkModeHelper() {}

        public static boolean isNightMode(boolean forceCheck)
        {
            // The day/night result is cached. A crossing of 06:00 or 18:00 is only noticed when
            // forceCheck is set.
            if (forceCheck || !_started) setup();
            return _isNightMode;
        }

        private static void setup()
        {
            Date now = Calendar.getInstance().getTime();
            Calendar c1 = Calendar.getInstance();
            c1.set(Calendar.HOUR_OF_DAY, 6);
            c1.set(Calendar.MINUTE, 0);
            c1.set(Calendar.MILLISECOND, 0);
            Calendar c2 = Calendar.getInstance();
            c2.set(Calendar.HOUR_OF_DAY, 18);
            c2.set(Calendar.MINUTE, 0);
            c2.set(Calendar.MILLISECOND, 0);

            // Night is before 06:00 or after 18:00 on the current day, in local time.
            _isNightMode = now.before(c1.getTime()) || now.after(c2.getTime());
            _started = true;
        }
    }

    // A preference of 0 picks the theme from the current time of day; 2 forces night mode and any other value forces day mode.
    public static boolean isNightMode(boolean forceCheck) {
        int nightMode = G.get().getNightModePref();
        return (nightMode != 0) ? (nightMode == 2) : AutoDarkModeHelper.isNightMode(forceCheck);
    }

    private static int _metricLocale;
    public static boolean isMetricLocale()
    {
        // 0 means not yet computed, 1 means not metric and 2 means metric. The result is cached
        // for the life of the process, so a later locale change is not picked up.
        if (_metricLocale == 0)
        {
            // Countries that typically do not use the metric system.
            final Locale locale = Localization.getSystemLocale();
            final String country = locale == null ? null : locale.getCountry();
             // A missing or empty country counts as not metric.
             _metricLocale = Helpers.isEmpty(country) || country.equalsIgnoreCase("US") || country.equalsIgnoreCase("MM") ||
                                country.equalsIgnoreCase("LR") ? 1 : 2;
        }
        return 2 == _metricLocale;
    }

    public static String formatDate(Context context, long original, long reference)
    {
        String date;
        long original_time = original;
        // A reference of 0 means the current time.
        long refer_time = (0L == reference) ? BrirotoUtils.currentTime() : reference;

        original_time += TimeZone.getDefault().getOffset(original_time);
        refer_time += TimeZone.getDefault().getOffset(refer_time);
        // Shifting by the zone offset before dividing by the day length compares local calendar
        // days rather than 24 hour spans. For example, 23:30 and 00:10 the next night are one day
        // apart and give "tomorrow".
        int orig_day = (int)(original_time/86400000L);
        int refer_day = (int)(refer_time/86400000L);

        Date date_orig = new Date(original);
        if(orig_day == refer_day + 1)
        {
            date = context.getString(R.string.common_tomorrow);
        }
        else if (orig_day == refer_day)
        {
            date = context.getString(R.string.common_today);
        }
        else if(orig_day == refer_day - 1)
        {
            date = context.getString(R.string.common_yesterday);
        }
        else if (orig_day > refer_day - 7 && orig_day < refer_day - 1)
        {
            SimpleDateFormat day_format = new SimpleDateFormat("EEEE");
            date = day_format.format(date_orig);
        }
        else if (orig_day < refer_day + 7 && orig_day > refer_day + 1)
        {
            SimpleDateFormat day_format = new SimpleDateFormat("EEEE");
            date = day_format.format(date_orig);
        }
        else
        {
            java.text.DateFormat day_format = DateFormat.getDateFormat(context);
            date = day_format.format(date_orig);
        }
        java.text.DateFormat time_format = DateFormat.getTimeFormat(context);
        return new StringBuilder(date).append(" - ").append(time_format.format(date_orig)).toString();
    }

    public static int dpToPx(int dp)
    {
        final Resources r = G.get().getResources();
        // dp times screen density, rounded. For example, 10 dp at density 2.0 gives 20 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    public static int pxToDp(int px)
    {
        final Resources r = G.get().getResources();
        return Math.round(px / r.getDisplayMetrics().density);
    }

    public static String getTicketName(GTicket ticket)
    {
        String result = null;
        if (ticket != null)
        {
            if (ticket.getName() != null)
            {
                result = ticket.getName();
            }
            else
            {
                // A nameless ticket gets a placeholder name, while a null ticket gives null.
                result = G.getStr(R.string.ticket_no_name);
            }
        }
        return result;
    }

    public static GLocation getLocation(GUser user, GTicket ticket)
    {
        if (user != null && user.isSelf())
        {
            GLocationManager manager = G.get().getBriroto().getLocationManager();
            if (manager != null)
            {
                // The local user's position comes from the live location manager rather than the
                // ticket track. The ticket is only used when there is no manager.
                return manager.getLocation();
            }
        }
        return getLocation(ticket);
    }

    public static GLocation getLocation(GGroupMember member)
    {
        if (member != null)
        {
            return getLocation(member.getUser(), member.getTicket());
        }
        return null;
    }

    public static GLocation getLocation(GTicket ticket)
    {
        GLocation result = null;
        if (ticket != null)
        {
            GTrack track = ticket.getTrack();
            if (track != null)
            {
                GList<GLocation> locations = track.getLocations();
                if (locations != null && locations.length() > 0)
                {
                    // The newest point is the last one in the track.
                    result = locations.getLast();
                }
            }
        }
        return result;
    }

    public static int getColorForCurrentTheme(Context context, final int attrId)
    {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    // Picks one of the avatar background colors based on the text's hash.
    public static int getColorForText(Context context, String text)
    {
        int[] colors = new int[] { R.color.avatar_bg1, R.color.avatar_bg2, R.color.avatar_bg3, R.color.avatar_bg4, R.color.avatar_bg5,
                                   R.color.avatar_bg6, R.color.avatar_bg7, R.color.avatar_bg8, R.color.avatar_bg9, R.color.avatar_bg10 };
        // The same text always maps to the same color. The text must not be null.
        return context.getColor(colors[Math.abs(text.hashCode()) % 10]);
    }

    public static void recolorMenuItem(Context context, MenuItem item)
    {
        int color = getColorForCurrentTheme(context, R.attr.primaryTextColor);
        Drawable icon = item.getIcon();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void setBackgroundKeepPadding(View view, int resId)
    {
        // Setting a background resource can replace the view's padding with the drawable's
        // padding, so the padding is saved first and restored afterwards.
        int bottom = view.getPaddingBottom();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int left = view.getPaddingLeft();
        view.setBackgroundResource(resId);
        view.setPadding(left, top, right, bottom);
    }

    public static GGroupBranding brandingForMember(GGroupMember member)
    {
        if (member == null) return null;

        return brandingForUser(member.getUser());
    }

    public static GGroupBranding brandingForUser(GUser user)
    {
        return brandingForUser(user, null, false);
    }

    public static GGroupBranding brandingForUser(GUser user, GTicket ticket, boolean ignoreTicket)
    {
        if (user == null) return null;

        // Every ticket passed in or taken from history must be a GTicketPrivate. With ignoreTicket
        // set and no ticket given, no branding is found.
        GTicketPrivate t = (GTicketPrivate)ticket;
        if (t == null && !ignoreTicket)
        {
            if (user.isSelf())
            {
                GArray<GTicket> tickets = G.get().getBriroto().getHistoryManager().getTickets();
                if ((tickets != null) && (tickets.length() > 0))
                {
                    // For the local user, the first ticket in the history is taken as the current
                    // one. It is ignored once completed.
                    t = (GTicketPrivate) tickets.at(0);
                    if (t.isCompleted())
                    {
                        t = null;
                    }
                }
            } else
            {
                t = (GTicketPrivate) user.getActive();
            }
        }

        long id = (t == null ? 0L : t.getPremiumInviteId());
        // Only a premium invite id above 0 is looked up.
        if (id > 0)
        {
            GPremiumInvite invite = G.get().getBriroto().getPremiumInvitesManager().findPremiumInviteById(id);
            if (invite != null)
            {
                GGroupBranding branding = invite.getBranding();
                if (branding != null)
                {
                    return branding;
                }
            }
        }
        return null;
    }

    public static Intent getLocationSettingsIntent()
    {
        return new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public static boolean isActivityIntentAvailable(Intent intent)
    {
        try
        {
            final PackageManager packageManager = G.get().getPackageManager();
            final List resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Any failure while querying counts as not available.
            final int count = resolveInfo.size();
            return (count > 0);
        } catch (Throwable th) {
            Debug.ex(th, false);
        }
        return false;
    }

    public static boolean isBroadcastIntentAvailable(Intent intent)
    {
        try
        {
            final PackageManager packageManager = G.get().getPackageManager();
            final List resolveInfo = packageManager.queryBroadcastReceivers(intent, 0);
            final int count = resolveInfo.size();
            return (count > 0);
        } catch (Throwable th) {
            Debug.ex(th, false);
        }
        return false;
    }

    public static boolean isBatteryOptimized()
    {
        PowerManager powerManager = (PowerManager)G.get().getSystemService(Context.POWER_SERVICE);
        return !powerManager.isIgnoringBatteryOptimizations(G.get().getPackageName());
    }

    public static String getTimeText(long timeRemaining)
    {
        // Example: 3,723,000 ms gives "01:02:03". Hours are not capped, so 100 hours or more
        // prints three digits.
        int hour = (int)(timeRemaining / 3600000L);
        int minute = (int)(timeRemaining / 60000L) % 60;
        int second = (int)(timeRemaining / 1000L) % 60;
        String buffer = String.format("%02d:%02d:%02d", hour, minute, second);
        return buffer;
    }

    public static FormattedTextBuilder getFormattedTimeText(long time, int color)
    {
        // Seconds are dropped. Leading zeros are drawn in the given color, and the digits that
        // matter are bold.
        int hours = (int)(time / 3600000L);
        int minutes = (int)(time / 60000L) % 60;
        FormattedTextBuilder result;
        if (hours >= 10)
        {
            result = new FormattedTextBuilder().beginBold()
                                               .append(hours)
                                               .append(':')
                                               .append(String.format("%02d", minutes))
                                               .endBold();
        } else if (hours >= 1)
        {
            // Example: 5,400,000 ms (1h30) gives a colored "0" followed by a bold "1:30".
            result = new FormattedTextBuilder().beginBold()
                                               .beginColor(color)
                                               .append('0')
                                               .endColor()
                                               .append(hours)
                                               .append(':')
                                               .append(String.format("%02d", minutes))
                                               .endBold();
        } else if (minutes >= 10)
        {
            result = new FormattedTextBuilder().beginBold()
                                               .beginColor(color)
                                               .append("00")
                                               .endColor()
                                               .append(':')
                                               .append(minutes)
                                               .endBold();
        } else if (minutes >= 1)
        {
            // Example: 5 minutes gives a colored "00:0" followed by a bold "5".
            result = new FormattedTextBuilder().beginBold()
                                               .beginColor(color)
                                               .append("00:0")
                                               .endColor()
                                               .append(minutes)
                                               .endBold();
        } else
        {
            // Under one minute, only the blank-time string is shown.
            result = new FormattedTextBuilder().beginColor(color)
                                               .append(G.getStr(R.string.common_blank_time))
                                               .endColor();
        }
        return result;
    }

    public static boolean isDarkColor(int color)
    {
        // Uses the Rec. 601 luma weights, giving a value from 0 to 255. Values of 186 or less
        // count as dark, and alpha is ignored.
        return 186 >= (0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color));
    }

    public static String speedToStr(float speedMps, boolean addUnit)
    {
        boolean isMetric = G.get().isMetric();
        // Converts m/s to km/h (×3.6) or mph (×2.23693629).
        double scaledSpeed = speedMps * (isMetric ? 3.6 : 2.23693629);

        String speedStr;
        // A negative speed means no speed is known.
        if (scaledSpeed < 0.0)
        {
            speedStr = G.getStr(R.string.common_no_speed);
        } else if (scaledSpeed < 10.0)
        {
            // Below 10, one decimal is shown; above that, the value is rounded. For example, 2.5
            // m/s metric gives "9.0" and 5 m/s gives "18". The default locale sets the decimal
            // separator.
            speedStr = String.format("%.1f", scaledSpeed);
        } else
        {
            speedStr = String.format("%.0f", scaledSpeed);
        }

        if (addUnit)
        {
            speedStr = G.getStr((isMetric ? R.string.common_short_kmh_1s : R.string.common_short_mph_1s), speedStr);
        }

        return speedStr;
    }

    public static String ElapsedToStr(long elapsed, boolean short_format)
    {
        return ElapsedToStr(elapsed, short_format, false);
    }

    public static String ElapsedToStr(long elapsed)
    {
        return ElapsedToStr(elapsed, true);
    }

    public static String ElapsedToStr(long elapsed, boolean short_format, boolean shorter_inner_format)
    {
        Resources resources = G.get().getResources();

        // Each band rounds up to its own unit. For example, 1 ms gives 1 second and 61,000 ms
        // gives 2 minutes. 59,999 ms rounds up to 60 seconds.
        if (elapsed < 60000L)
        {
            if (short_format)
            {
                int t = (int) ((elapsed + 999L) / 1000L);
                if (shorter_inner_format)
                {
                    return resources.getString(R.string.map_time_seconds_1d, t);
                } else
                {
                    return resources.getQuantityString(R.plurals.common_seconds_1d, t, t);
                }
            } else
            {
                return resources.getString(R.string.less_than_a_minute);
            }
        } else if (elapsed < 3600000L)
        {
            int t = (int) ((elapsed + 59999L) / 60000L);
            if (shorter_inner_format)
            {
                return resources.getString(R.string.map_time_minutes_1d, t);
            } else
            {
                return resources.getQuantityString(R.plurals.common_minutes_1d, t, t);
            }
        } else if (elapsed < 86400000L) {
            int t = (int) ((elapsed + 3599999L) / 3600000L);
            if (shorter_inner_format)
            {
                return resources.getString(R.string.map_time_hours_1d, t);
            } else
            {
                return resources.getQuantityString(R.plurals.common_hours_1d, t, t);
            }
        } else {
            String result = null;
            int t = (int) ((elapsed + 86399999L) / 86400000L);
            // The days plural lookup is wrapped so that a resource failure still returns English
            // text.
            try
            {
                result = resources.getQuantityString(R.plurals.common_days_1d, t, t);
            }
            catch(Exception e)
            {
                result = t + ((1 == t) ? "day" : "days");
            }
            return result;
        }
    }

    public static Address getClosestAddress(Context context, GPlace place)
    {
        Geocoder geo = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try
        {
            // Coordinates are stored as degrees times 1e6, so 47606200 becomes 47.6062. Any
            // geocoder failure leaves the result null.
            addresses = geo.getFromLocation(place.getLatitudeE6() / 1E06,
                                            place.getLongitudeE6() / 1E06, 1);
        }
        catch (Exception ex)
        {
            // Do nothing.
        }

        return (addresses != null && (addresses.size() > 0) ? addresses.get(0) : null);
    }

    public static String getCountryName(Context context)
    {
        GLatLng location = G.get().getBestLocation(null);
        // An English locale makes the country name come back in English whatever the device
        // language is. getBestLocation must return a location here.
        Geocoder geo = new Geocoder(context, new Locale("en"));
        List<Address> addresses = null;
        try
        {
            addresses = geo.getFromLocation(location.getLatitudeE6() / 1E06,
                                            location.getLongitudeE6() / 1E06, 1);
        }
        catch (Exception ex)
        {
            // Do nothing.
        }

        String countryName = null;
        if (addresses != null && (addresses.size() > 0))
        {
            countryName = addresses.get(0).getCountryName();
        }
        return countryName;
    }

    public static boolean isPremiumMember()
    {
        final GGroupManagerPrivate groupManager = (GGroupManagerPrivate)BrirotoUtils.getGroupManager();
        // Premium means being a premium share member or owning at least one tag.
        return G.get().getBriroto().getPremiumInvitesManager().isPremiumShareMember() || groupManager.getOwnedTags().length() > 0;
    }

    public static boolean canCreateDesktopShortcut()
    {
        ShortcutManager shortcutManager = (ShortcutManager)G.get().getSystemService(Context.SHORTCUT_SERVICE);
        return shortcutManager.isRequestPinShortcutSupported();
    }

    public static void createDesktopShortcut(GTicket ticket, String title)
    {
        createPinnedShortcut(ticket, title);
    }

    private static void createDesktopShortcutLegacy(GTicket ticket, String title)
    {
        try
        {
            Intent shortcutIntent = new Intent();
            try
            {
                // A failure to load the icon is logged and does not stop the shortcut from being
                // sent.
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, ((BitmapDrawable)G.get().getResources().getDrawable(R.drawable.icon_shortcut)).getBitmap());
            }
            catch (Throwable th)
            {
                Debug.ex(th, false);
            }
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(UrlGenerator.generateUri(ticket, "shortcut"))));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            G.get().sendBroadcast(shortcutIntent);
        }
        catch (Throwable th)
        {
            Debug.ex(th, false);
        }
    }

    // Asks the launcher to pin a shortcut that opens the ticket.
    private static void createPinnedShortcut(GTicket ticket, String title)
    {
        ShortcutManager shortcutManager = (ShortcutManager)G.get().getSystemService(Context.SHORTCUT_SERVICE);
        ShortcutInfo shortcutInfo = new ShortcutInfo
                .Builder(G.get(), "favorite_" + title)
                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlGenerator.generateUri(ticket, "shortcut"))))
                .setIcon(Icon.createWithResource(G.get(), R.drawable.icon_shortcut))
                .setLongLabel(title)
                .setShortLabel(title)
                .build();
        shortcutManager.requestPinShortcut(shortcutInfo, null);
    }

    // Finds tickets in the history which are currently active and are set to the desired group.
    public static LinkedList<GTicket> getActiveTicketsToGroup(GGroup group)
    {
        final String groupName = (group == null ? null : group.getName());
        // Returns null, not an empty list, when the group has no name, there is no history manager
        // or nothing matches.
        if (Helpers.isEmpty(groupName)) return null;

        final GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
        if (null == historyManager) return null;

        final long now = BrirotoUtils.currentTime();
        LinkedList<GTicket> foundTickets = null;
        final GArray<GTicket> tickets = historyManager.getTickets();
        for (GTicket ticket : Helpers.emptyIfNull(tickets))
        {
            long expire = ticket.getExpireTime();
            // Relies on the history listing tickets that are still active before any expired one.
            // A ticket that expires exactly at now is still counted.
            if (expire < now) break; // We have moved beyond all tickets that are still active.  No more possible matches.

            // Check if any invite is addressed to the desired group.
            GArray<GInvite> invites = ticket.getInvites();
            for (GInvite invite : Helpers.emptyIfNull(invites))
            {
                int type = invite.getType();
                String address = invite.getAddress();
                // The group name is compared case-insensitively. A null address never matches a
                // non-empty name.
                if (7 == type && groupName.equalsIgnoreCase(Helpers.safeStr(address)))
                {
                    if (null == foundTickets) foundTickets = new LinkedList<>();
                    foundTickets.add(ticket);

                    break; // Only the first matching invite counts, then move to the next ticket.
                }
            }
        }
        return foundTickets;
    }

    // Grows the view from zero to its measured height, or shrinks it to zero and hides it.
    public static Animation expandOrCollapse(final View view, final boolean expand, int duration)
    {
        try
        {
            // getDeclaredMethod only finds an onMeasure declared on the view's own class, not an
            // inherited one. If it is not found, the exception is logged and the height from the
            // last measure pass is used instead.
            Method onMeasure = view.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
            onMeasure.setAccessible(true);
            // Measures with unbounded height and at most the parent's width to get the natural
            // height before animating. The parent must be a View.
            onMeasure.invoke(view, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                             View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST));
        }
        catch (Throwable th)
        {
            Debug.ex(th, false);
        }

        final int initialHeight = view.getMeasuredHeight();
        // Expanding starts at height 0 and the view is made visible first, so it can grow from
        // nothing. Collapsing starts at the full measured height.
        view.getLayoutParams().height = expand ? 0 : initialHeight;
        setVisibility(view, View.VISIBLE);

        Animation animation = new Animation()
        {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t)
            {
                // Example with initialHeight 200 and interpolatedTime 0.25: expanding gives 50 and
                // collapsing gives 150. After expanding, the height stays at that fixed pixel
                // value.
                int height = expand ? (int)(initialHeight * interpolatedTime) : (int)((1.0F - interpolatedTime) * initialHeight);
                view.getLayoutParams().height = height;
                view.requestLayout();
                // A collapsed view is set to GONE at the end so it stops taking part in layout.
                if (interpolatedTime >= 1.0F && !expand)
                {
                    H.setVisibility(view, View.GONE);
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        animation.setDuration(duration);
        view.startAnimation(animation);
        return animation;
    }

    public static void setVisibility(View v, int visibility)
    {
        // Visibility is only set on a change, and a null view is ignored.
        if (v != null && v.getVisibility() != visibility)
        {
            v.setVisibility(visibility);
        }
    }

    public static void setText(TextView text, int resId)
    {
        if (text != null && !text.getText().toString().equals(Helpers.safeStr(text.getResources().getString(resId))))
        {
            text.setText(resId);
        }
    }

    public static void setText(TextView text, String value)
    {
        // Text is only set when it differs, which avoids needless relayout. A null value matches a
        // view that already shows the safeStr form.
        if (text != null && !text.getText().toString().equals(Helpers.safeStr(value)))
        {
            text.setText(value);
        }
    }

    public static void setText(TextView text, FormattedTextBuilder builder)
    {
        if (text != null && builder != null)
        {
            // Styled text is always set, with no comparison against the current text.
            text.setText(builder.toSpanned(), TextView.BufferType.SPANNABLE);
        }
    }

    public static void setText(TextView text, Spanned s)
    {
        if (text != null && s != null)
        {
            text.setText(s, TextView.BufferType.SPANNABLE);
        }
    }

    public static boolean shouldOverrideNickname(GGroup group, GUser user, GTicket ticket)
    {
        // If user has a branding entity, use what is on that branding.
        if ((group == null || G.get().getGroupsManager().isNullGroup(group)) && user != null)
        {
            GGroupBranding branding = brandingForUser(user, ticket, true);
            if (branding != null)
            {
                return branding.isNicknameAppliedToMembers();
            }
        }

        // Otherwise, see what the current group specifies.
        if (group != null && group.getBranding() != null && user != null)
        {
            boolean isOwner = Helpers.safeEquals(group.getOwnerId(), user.getId());
            boolean force = group.getBranding().isNicknameAppliedToMembers();
            // The group owner always gets the override, whatever the branding flag says.
            return (isOwner || force);
        }
        return false;
    }

    public static boolean shouldOverrideAvatar(GGroup group, GUser user, GTicket ticket)
    {
        // If user has a branding entity, use what is on that branding.
        if ((group == null || G.get().getGroupsManager().isNullGroup(group)) && user != null)
        {
            GGroupBranding branding = brandingForUser(user, ticket, true);
            if (branding != null)
            {
                return branding.isAvatarAppliedToMembers();
            }
        }

        // Otherwise, see what the current group specifies.
        if (group != null && group.getBranding() != null && user != null)
        {
            boolean isOwner = Helpers.safeEquals(group.getOwnerId(), user.getId());
            boolean force = group.getBranding().isAvatarAppliedToMembers();
            return (isOwner || force);
        }
        return false;
    }

    // Finds phone-like strings in the text, formats each one and sets it up as the address of an invite.
    public static GVector<GInvite> findNumbersInText(String text)
    {
        // Always returns a vector, which is empty for empty text.
        GVector<GInvite> invites = new GVector<GInvite>();
        if (!Helpers.isEmpty(text))
        {
            // The matcher's default region is a constant the build dropped; "US" is a guess.
            final java.util.Iterator<PhoneNumberMatch> it = PhoneNumberUtil.getInstance().findNumbers(text, "US").iterator();
            while (it.hasNext())
            {
                PhoneNumberMatch match = (PhoneNumberMatch) it.next();
                String normalized = PhoneNumberUtil.getInstance().format(match.number(), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                invites.add(BrirotoFactory.createInvite(GInvite.TYPE_SMS, normalized, normalized));
            }
        }

        return invites;
    }

    public static String getJsonString(JSONObject json, String key)
    {
        String val = "";
        try
        {
            val = json.getString(key);
        }
        catch (Throwable th)
        {
            // Any failure, including a missing key or a null object, gives null rather than an
            // empty string.
            val = null;
        }

        return val;
    }

    public static void dumpJson(String prefix, JSONObject json)
    {
        try
        {
            // Indented by 4 spaces. Failures while dumping are ignored.
            Debug.log(Debug.DUMP, "{" + prefix + "}\n" + json.toString(4));
        }
        catch (Throwable th)
        {
            // do nothing
        }
    }

    public static long getTimeRemaining(GTicket t, long now)
    {
        long timeRemaining = 0L;
        // Only tickets with a state bit in 0x12 report remaining time. The result is never
        // negative and drops to 0 once the ticket has expired.
        if((t != null) && ((t.getState() & 0x12) != 0))
        {
            // A now of zero or less means the current time.
            if (0L >= now) now = BrirotoUtils.currentTime();
            long expireTime = t.getExpireTime();
            if (expireTime > now)
            {
                timeRemaining = expireTime - now;
            }
        }
        return timeRemaining;
    }

    public static long getRequestDuration(GTicket t, long now, boolean canSkip)
    {
        long perRequestMax = 43200000L;
        long perRequestMin = 300000L;
        // The ticket's duration is clamped to between 0 and 12 hours (43,200,000 ms). The ticket
        // must not be null.
        long duration = Math.max(0, Math.min(t.getDuration(), perRequestMax));
        long expire = t.getExpireTime();
        // An expire time of zero or less means no expiry, so the clamped duration is returned as
        // it is.
        if (expire > 0)
        {
            if (now >= expire)
            {
                if (canSkip)
                {
                    // -1 means the request can be skipped because the ticket has already expired.
                    // Without canSkip, the request is capped at 5 minutes (300,000 ms) instead.
                    duration = -1;
                }
                else
                {
                    duration = Math.min(perRequestMin, duration);
                }
            }
            else
            {
                // Example: a 20 hour duration is first clamped to 12 hours. With expiry 3 hours
                // away, the result is 3 hours (10,800,000 ms).
                duration = Math.min(duration, expire - now);
            }
        }

        return duration;
    }

    public static String forceGroupName(String groupName, char mark)
    {
        // Leading '!' and '#' marks are stripped repeatedly, along with whitespace between them.
        if (!Helpers.isEmpty(groupName))
        {
            groupName = groupName.trim();
            while (groupName.startsWith("!") || groupName.startsWith("#"))
            {
                groupName = groupName.substring(1).trim();
            }
        }
        // A mark of 0 adds no prefix. For example, "  #!abc " with '!' gives "!abc".
        return (mark != 0) ? (mark + Helpers.safeStr(groupName)) : Helpers.safeStr(groupName);
    }
}
