/*
 * Reaches Android classes and members that a platform level may lack through reflection, so
 * callers run whether or not they exist. Each nested helper caches the Class, Method, Field or
 * Constructor objects it finds in static fields behind a loaded flag set before the first lookup,
 * so lookups run once and are not retried. Wrappers invoke the cached member and, when it is
 * missing or fails, return null, zero, false, an older call or a direct content query. Attendee,
 * instance and alert URIs build on the calendar helper, the Activity wrappers feed the action bar
 * helper, and the NDEF helpers rely on the NFC event and record helpers.
 */
package com.briroto.android.hal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.briroto.android.lib.Debug;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Locale;


/**
 * Suppresses warnings from the raw Class and Constructor types used throughout and from unchecked
 * casts of reflected results, such as the ArrayList returned by divideMessage.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Reflection
{
    // Looks up the CalendarContract data tables via reflection, falling back to the
    // older calendar content providers when CalendarContract is not available.
    static public class _CalendarContract
    {
        /**
         * Set at the start of the first loadReflection call, before any lookup or provider query,
         * so a failed probe is not repeated; contentUri and accountName then hold whatever that
         * single attempt found, possibly null or empty.
         */
        static public boolean loaded;
        
        static public Class calendarContractClass;
        /**
         * Base calendar content URI: the CalendarContract constant when present, otherwise the
         * first provider root whose calendars table returned a cursor, and null when every probe
         * fails. The attendee, instance and alert helpers append their own paths to it.
         */
        static public Uri contentUri;
        /**
         * Name of the column that holds account names in the calendars table, not an account
         * itself; GetAccountNames uses it as its only projection column.
         */
        static public String accountName;

        /**
         * Tries the CalendarContract constants first, and only when the URI or the column name is
         * still missing does it probe the content resolver. A probe succeeds on the first URI
         * whose calendars table yields a non-null cursor, and that cursor's column names also
         * supply the account column when it is still unknown.
         */
        static public void loadReflection(ContentResolver storageResolver)
        {
            if (!loaded)
            {
                loaded = true;
                
                // Prefer CalendarContract; otherwise go with the first calendar provider that works.
                try
                {
                    calendarContractClass = Class.forName("android.provider.CalendarContract");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }

                if (null != calendarContractClass)
                {
                    // Get the content URI on the CalendarContract class.
                    try
                    {
                        // The constant is static, so Field.get takes a null receiver; a missing
                        // field leaves contentUri null and sends the method into the provider
                        // probe below.
                        contentUri = (Uri)calendarContractClass.getField("CONTENT_URI").get(null);
                    }
                    catch (Throwable contentUriException)
                    {
                        // Not available on this platform.
                    }
                    
                    // Get the account name column on the CalendarContract class.
                    try
                    {
                        accountName = (String)calendarContractClass.getField("ACCOUNT_NAME").get(null);
                    }
                    catch (Throwable accountException)
                    {
                        // Not available on this platform.
                    }
                }

                // Check to see if we were successfully able to resolve calendar content Uris using CalendarContract.
                if ((null == contentUri) ||
                    (Helpers.isEmpty(accountName)))
                {
                    // On API level 8 or newer, try the newer content Uri first.
                    boolean isHoneyCombOrNewer = (Helpers.parseInt(Build.VERSION.SDK) >= 8);
                    
                    // The two candidate provider roots probed when CalendarContract gave no URI;
                    // their order depends on the SDK level parsed just above.
                    Uri calendarContentUri = Uri.parse("content://calendar");
                    Uri altCalendarContentUri = Uri.parse("content://com.android.calendar");
                    
                    Uri[] uris = new Uri[2];
                    if (null == contentUri)
                    {
                        uris[0] = isHoneyCombOrNewer ? altCalendarContentUri : calendarContentUri;
                        uris[1] = isHoneyCombOrNewer ? calendarContentUri : altCalendarContentUri;
                    }
                    else
                    {
                        uris[0] = contentUri;
                        uris[1] = null;
                    }
                    
                    for (int i = 0; i < uris.length; ++i)
                    {
                        Uri uri = uris[i];
                        if (null != uri)
                        {
                            try
                            {
                                Uri calendarUri = Uri.withAppendedPath(uri, "calendars");
                                // A null projection returns every column, which the column scan
                                // below needs. A null cursor or a thrown exception moves on to the
                                // next candidate; the exception is logged first.
                                Cursor cursor = storageResolver.query(calendarUri, null, null, null, null);
                                if (null != cursor)
                                {
                                    // If we have a valid cursor, then this URI is valid.
                                    // Let's also determine the column name for the account name.
                                    if (null == contentUri)
                                    {
                                        // The URI is filled only when CalendarContract did not
                                        // supply one, so a known URI is not replaced here.
                                        contentUri = uri;
                                    }
                                    
                                    if (Helpers.isEmpty(accountName))
                                    {
                                        // Scans column names case-insensitively. account_name wins
                                        // and stops the scan, while _sync_account is recorded but
                                        // the scan continues in case account_name appears later.
                                        // Columns [_id, _sync_account, account_name] yield
                                        // account_name, [_id, _sync_account] yield _sync_account,
                                        // and with neither the column stays empty and
                                        // GetAccountNames returns no accounts.
                                        int numColumns = cursor.getColumnCount();
                                        for (int columnIter = 0; columnIter < numColumns; ++columnIter)
                                        {
                                            String columnName = cursor.getColumnName(columnIter);
                                            if (columnName.equalsIgnoreCase("account_name"))
                                            {
                                                accountName = columnName;
                                                break;
                                            }
                                            if (columnName.equalsIgnoreCase("_sync_account"))
                                            {
                                                accountName = columnName;
                                            }
                                        }
                                    }
                                    // Closes the probe cursor and stops at the first provider that
                                    // answered, so later candidates are not tried even when no
                                    // account column was found in it.
                                    cursor.close();
                                    break;
                                }
                            }
                            catch(Throwable t)
                            {
                                Debug.ex(t, false);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Loads on first use and returns the cached base URI, which may be null; only the resolver
         * passed on the very first load of this helper is used for probing.
         */
        static public Uri CONTENT_URI(ContentResolver storageResolver)
        {
            loadReflection(storageResolver);
            return contentUri;
        }

        @SuppressWarnings("deprecation")
        static public ArrayList<String> GetAccountNames(ContentResolver storageResolver)
        {
            // Collects distinct account names from the calendars table; the list stays empty when
            // the URI or account column is unknown or the query returns no cursor.
            ArrayList<String> accounts = new ArrayList<String>();
            loadReflection(storageResolver);
            if ((null != contentUri) &&
                (!Helpers.isEmpty(accountName)))
            {
                Uri uri = Uri.withAppendedPath(contentUri, "calendars");
                // Projects just the discovered account column, so each row's value is read at
                // index 0.
                Cursor cursor = storageResolver.query(uri, new String[] { accountName }, null, null, null);
                if (null != cursor)
                {
                    // moveToFirst returns false on an empty cursor, so no rows means no iterations
                    // and an empty result.
                    for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext())
                    {
                        // This local shadows the static accountName field: inside the loop the
                        // name is a row value, not the column name, and null or empty values are
                        // skipped.
                        String accountName = cursor.getString(0);
                        if (!Helpers.isEmpty(accountName))
                        {
                            // Case-insensitive duplicate check over the names kept so far; the
                            // first spelling seen wins, so rows Home, HOME, Work give [Home,
                            // Work].
                            int numAccounts = accounts.size();
                            boolean found = false;
                            for (int i = 0; i < numAccounts; ++i)
                            {
                                String account = accounts.get(i);
                                if (account.equalsIgnoreCase(accountName))
                                {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found)
                            {
                                accounts.add(accountName);
                            }
                        }
                    }
                    cursor.close();
                }
            }
            return accounts;
        }
    }
    
    // Opens the attendee rows for one event, preferring the platform's static
    // CalendarContract.Attendees.query and otherwise querying an attendees URI directly with an
    // event_id filter.
    static public class _Attendees
    {
        static public boolean loaded;
        
        static public Class attendeesClass;
        static public Method queryMethod;
        static public Uri contentUri;
    
        static public Cursor query(ContentResolver storageResolver, long eventId, String[] projection)
        {
            // Lookups run on the first call only; a missing class leaves queryMethod null, so from
            // then on every call takes the direct-query path.
            if (!loaded)
            {
                loaded = true;

                // Load the Attendees class from our CalendarContract class.
                try
                {
                    attendeesClass = Class.forName("android.provider.CalendarContract$Attendees");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
                if (null != attendeesClass)
                {
                    try
                    {
                        // Looks for the static query(ContentResolver, long, String[]); a different
                        // or absent signature leaves queryMethod null.
                        queryMethod = attendeesClass.getMethod("query", ContentResolver.class, long.class, String[].class);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                    
                    try
                    {
                        contentUri = (Uri)attendeesClass.getField("CONTENT_URI").get(null);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }                    
                }
                if ((null == contentUri) &&
                    (null != _CalendarContract.CONTENT_URI(storageResolver)))
                {
                    contentUri = Uri.withAppendedPath(_CalendarContract.CONTENT_URI(storageResolver), "attendees");
                }
            }
            if (null != queryMethod)
            {
                try
                {
                    // The method is static, so the receiver is null; eventId is boxed to Long and
                    // unboxed by reflection. A thrown invocation is logged and falls through to
                    // the direct query.
                    return (Cursor)queryMethod.invoke(null, storageResolver, eventId, projection);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            // The selection is built by concatenation, so eventId 42 gives event_id=42 with no
            // selection arguments and no sort order.
            String where = "event_id=" + eventId;
            return storageResolver.query(contentUri, projection, where, null, null);
        }
    }

    // Opens event instances overlapping a time range, preferring CalendarContract.Instances.query
    // and otherwise querying an instances/when URI that carries the range in its path.
    static public class _Instances
    {
        static public boolean loaded;
        
        static public Class calendarClass;
        static public Method queryMethod;
        static public Uri contentUri;
    
        static public Cursor query(ContentResolver storageResolver, String[] projection, long startTime, long stopTime)
        {
            if (!loaded)
            {
                loaded = true;

                // Load the Instances class from our CalendarContract class.
                try
                {
                    calendarClass = Class.forName("android.provider.CalendarContract$Instances");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
                if (null != calendarClass)
                {
                    try
                    {
                        // Looks for the static query(ContentResolver, String[], long, long);
                        // unlike the attendee helper, the projection comes before the two times.
                        queryMethod = calendarClass.getMethod("query", ContentResolver.class, String[].class, long.class, long.class);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                    
                    try
                    {
                        contentUri = (Uri)calendarClass.getField("CONTENT_URI").get(null);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }                    
                }
                // Without an Instances constant, falls back to the calendar base plus
                // instances/when; contentUri stays null if the calendar base is unknown.
                if ((null == contentUri) &&
                    (null != _CalendarContract.CONTENT_URI(storageResolver)))
                {
                    contentUri = Uri.withAppendedPath(_CalendarContract.CONTENT_URI(storageResolver), "instances/when");
                }
            }
            if (null != queryMethod)
            {
                try
                {
                    // Times are boxed to Long for the call; a thrown invocation is logged and
                    // falls through to the URI query below.
                    return (Cursor)queryMethod.invoke(null, storageResolver, projection, startTime, stopTime);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            if (null != contentUri)
            {
                // Appends start and stop as two path segments: start 1000 and stop 2000 against
                // .../instances/when give .../instances/when/1000/2000. Selection, arguments and
                // sort order are all null.
                return storageResolver.query(Uri.withAppendedPath(contentUri, startTime + "/" + stopTime), projection, null, null, null);
            }
            // Null when neither the query method nor any instances URI could be found.
            return null;
        }
    }

    // Resolves the calendar alerts content URI, from CalendarContract.CalendarAlerts when present
    // and otherwise from the calendar base URI with calendar_alerts appended.
    static public class _CalendarAlerts
    {
        static public boolean loaded;
        
        static public Class calendarAlertsClass;
        static public Uri contentUri;
        
        static public Uri CONTENT_URI(ContentResolver storageResolver)
        {
            if (!loaded)
            {
                loaded = true;
                
                // Load the CalendarAlerts class from our CalendarContract class.
                try
                {
                    calendarAlertsClass = Class.forName("android.provider.CalendarContract$CalendarAlerts");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }

                if (null != calendarAlertsClass)
                {
                    // Get the content URI on the CalendarContract.CalendarAlerts class.
                    try
                    {
                        contentUri = (Uri)calendarAlertsClass.getField("CONTENT_URI").get(null);
                    }
                    catch (Throwable contentUriException)
                    {
                        // Not available on this platform.
                    }
                }
            }
            if ((null == contentUri) &&
                (null != _CalendarContract.CONTENT_URI(storageResolver)))
            {
                contentUri = Uri.withAppendedPath(_CalendarContract.CONTENT_URI(storageResolver), "calendar_alerts");
            }
            return contentUri;
        }
    }

    // Reads ActivityManager.MemoryInfo.totalMem reflectively, returning 0 for a null instance, a
    // missing field or a failed read.
    static public class _ActivityManager_MemoryInfo
    {
        static public boolean loaded;
        
        static public Field totalMemField;

        static public long totalMem(ActivityManager.MemoryInfo instance)
        {
            if (null != instance)
            {
                // The field is looked up only once a non-null instance arrives, so calls with null
                // do not use up the one-time lookup.
                if (!loaded)
                {
                    loaded = true;

                    try
                    {
                        totalMemField = ActivityManager.MemoryInfo.class.getField("totalMem");
                    }
                    catch (Throwable t)
                    {
                        // This may not actually exist.
                    }
                }
                if (null != totalMemField)
                {
                    try
                    {
                        // Field.get boxes the long field as a Long, which is unboxed for the
                        // return.
                        return (Long)totalMemField.get(instance);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
            return 0;
        }
    }
    
    // Wraps memory-related ActivityManager methods that may be absent; the wrappers load lazily
    // and return 0 or null when their method is missing or throws, except getMyMemoryState, which
    // falls back to scanning running processes.
    static public class _ActivityManager
    {
        static public boolean loaded;
        
        static public Method getProcessMemoryInfoMethod;
        static public Method getMemoryClassMethod;
        static public Method getLargeMemoryClassMethod;
        static public Method getMyMemoryStateMethod;
        
        /**
         * Each lookup has its own try, so one missing method does not prevent finding the others.
         */
        static public void loadReflection()
        {
            if (!loaded)
            {
                loaded = true;

                try
                {
                    Class[] parameterTypes = new Class[1];
                    parameterTypes[0] = int[].class;
                    
                    // getMethod matches parameter types exactly, so only
                    // getProcessMemoryInfo(int[]) is accepted.
                    getProcessMemoryInfoMethod = ActivityManager.class.getMethod("getProcessMemoryInfo", parameterTypes);
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
                
                try
                {
                    getMemoryClassMethod = ActivityManager.class.getMethod("getMemoryClass");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
                
                try
                {
                    getLargeMemoryClassMethod = ActivityManager.class.getMethod("getLargeMemoryClass");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
                
                try
                {
                    Class[] parameterTypes = new Class[1];
                    parameterTypes[0] = ActivityManager.RunningAppProcessInfo.class;
                    
                    // getMyMemoryState takes a RunningAppProcessInfo that it fills in rather than
                    // returning one, which is why the wrapper below passes in a fresh object.
                    getMyMemoryStateMethod = ActivityManager.class.getMethod("getMyMemoryState", parameterTypes);
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
            }
        }
        
        static public int getLargeMemoryClass(ActivityManager instance)
        {
            loadReflection();
            if (null != getLargeMemoryClassMethod)
            {
                try
                {
                    // The Integer result is unboxed; 0 is returned both when the method is missing
                    // and when the invocation throws.
                    return (Integer)getLargeMemoryClassMethod.invoke(instance);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return 0;
        }

        static public int getMemoryClass(ActivityManager instance)
        {
            loadReflection();
            if (null != getMemoryClassMethod)
            {
                try
                {
                    return (Integer)getMemoryClassMethod.invoke(instance);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return 0;
        }
        
        static public ActivityManager.RunningAppProcessInfo getMyMemoryState(ActivityManager instance)
        {
            loadReflection();
            
            if (null != getMyMemoryStateMethod)
            {
                try
                {
                    // Creates an empty RunningAppProcessInfo for the platform to fill, then
                    // returns that same object. The call uses a null receiver, as for a static
                    // method; if it throws, the process scan below runs instead.
                    Object[] args = new Object[1];
                    args[0] = new ActivityManager.RunningAppProcessInfo();
                    getMyMemoryStateMethod.invoke(null, args);
                    return (ActivityManager.RunningAppProcessInfo)args[0];
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }

            // Fall back to searching the running processes for our own.
            int myPid = android.os.Process.myPid();
            // Picks the first running-process entry whose pid equals this process's pid, and the
            // method returns null when none matches. instance must be non-null on this path
            // because getRunningAppProcesses is called on it directly.
            for (ActivityManager.RunningAppProcessInfo info : Helpers.emptyIfNull(instance.getRunningAppProcesses()))
            {
                if (info.pid == myPid)
                {
                    return info;
                }
            }
            
            return null;
        }
        
        static public android.os.Debug.MemoryInfo[] getProcessMemoryInfo(ActivityManager instance, int[] pids)
        {
            loadReflection();
            if (null != getProcessMemoryInfoMethod)
            {
                try
                {
                    // An int[] is not an Object[], so invoke receives it as the single argument
                    // rather than spreading it; the result is null when the method is missing or
                    // throws.
                    return (android.os.Debug.MemoryInfo[])getProcessMemoryInfoMethod.invoke(instance, pids);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }
    }
    
    // Reads the total private dirty, PSS and shared dirty figures of a memory snapshot through
    // reflected getters. Debug alone names the project's logger here, so the platform class is
    // written out as android.os.Debug.
    static public class _Debug_MemoryInfo
    {
        static public boolean loaded;
        
        static public Method getTotalPrivateDirtyMethod;
        static public Method getTotalPssMethod;
        static public Method getTotalSharedDirtyMethod;
        
        static public void loadReflection()
        {
            if (!loaded)
            {
                 loaded = true;
                 
                 try
                 {
                     getTotalPrivateDirtyMethod = android.os.Debug.MemoryInfo.class.getMethod("getTotalPrivateDirty");
                 }
                 catch (Throwable t)
                 {
                     // Not available on this platform.
                 }
                 
                 try
                 {
                     getTotalPssMethod = android.os.Debug.MemoryInfo.class.getMethod("getTotalPss");
                 }
                 catch (Throwable t)
                 {
                     // Not available on this platform.
                 }

                 try
                 {
                     getTotalSharedDirtyMethod = android.os.Debug.MemoryInfo.class.getMethod("getTotalSharedDirty");
                 }
                 catch (Throwable t)
                 {
                     // Not available on this platform.
                 }
            }
        }

        /**
         * All three getters share one shape: lazy load, invoke on the given instance, unbox the
         * Integer, or return 0 when the method is missing or the call throws.
         */
        static public int getTotalPrivateDirty(android.os.Debug.MemoryInfo instance)
        {
            loadReflection();            
            if (null != getTotalPrivateDirtyMethod)
            {
                try
                {
                    return (Integer)getTotalPrivateDirtyMethod.invoke(instance);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return 0;
        }

        static public int getTotalPss(android.os.Debug.MemoryInfo instance)
        {
            loadReflection();            
            if (null != getTotalPssMethod)
            {
                try
                {
                    return (Integer)getTotalPssMethod.invoke(instance);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return 0;
        }

        static public int getTotalSharedDirty(android.os.Debug.MemoryInfo instance)
        {
            loadReflection();            
            if (null != getTotalSharedDirtyMethod)
            {
                try
                {
                    return (Integer)getTotalSharedDirtyMethod.invoke(instance);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return 0;
        }
    }
    
    // Reads RunningAppProcessInfo.importanceReasonCode reflectively; as with totalMem, the lookup
    // waits for a non-null instance, and 0 covers missing field, failed read and null input alike.
    static public class _RunningAppProcessInfo
    {
        static public boolean loaded;
        static public Field importanceReasonCodeField;
        
        static public int importanceReasonCode(ActivityManager.RunningAppProcessInfo instance)
        {
            if (null != instance)
            {
                if (!loaded)
                {
                    loaded = true;

                    try
                    {
                        importanceReasonCodeField = ActivityManager.RunningAppProcessInfo.class.getField("importanceReasonCode");
                    }
                    catch (Throwable t)
                    {
                        // This may not actually exist.
                    }
                }
                if (null != importanceReasonCodeField)
                {
                    try
                    {
                        return (Integer)importanceReasonCodeField.get(instance);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
            return 0;
        }
    }

    // Calls PackageManager.hasSystemFeature(String) reflectively and reports false when the method
    // is missing or the call throws, so an unknown answer reads the same as an absent feature.
    static public class _PackageManager
    {
        static public boolean loaded;
        static public Method hasSystemFeatureMethod;
        
        static public boolean hasSystemFeature(PackageManager instance, String systemFeature)
        {
            if (!loaded)
            {
                loaded = true;

                try
                {
                    Class[] parameterTypes = new Class[1];
                    parameterTypes[0] = String.class;
                    hasSystemFeatureMethod = PackageManager.class.getMethod("hasSystemFeature", parameterTypes);
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
            }
            
            if (null != hasSystemFeatureMethod)
            {
                try
                {
                    return (Boolean)hasSystemFeatureMethod.invoke(instance, systemFeature);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            
            return false;
        }
    }
    
    // Parses SMS PDUs with whichever SmsMessage class the platform provides, handing back untyped
    // message objects whose body, sender and timestamp are read through the other wrappers.
    static public class _SmsMessage
    {
        static public boolean loaded;

        static public Class smsMessageClass;
        static public Method getTimestampMillisMethod;
        static public Method createFromPduMethod;
        static public Method getDisplayMessageBodyMethod;
        static public Method getDisplayOriginatingAddressMethod;
        
        static public void Load()
        {
            if (!loaded)
            {
                loaded = true;

                try
                {
                    smsMessageClass = Class.forName("android.telephony.SmsMessage");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
                // Only when android.telephony.SmsMessage is absent does it try
                // android.telephony.gsm.SmsMessage; a failure here is logged, unlike the first
                // attempt.
                if (null == smsMessageClass)
                {
                    try
                    {
                        smsMessageClass = Class.forName("android.telephony.gsm.SmsMessage");
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
                if (null != smsMessageClass)
                {
                    Debug.log(Debug.INFO, "Using " + smsMessageClass + " to read SMS");
                    try
                    {
                        // All four methods are found in one try, in this order; if one is missing,
                        // it and those after it stay null while earlier ones remain usable, and
                        // each wrapper checks its own method.
                        createFromPduMethod = smsMessageClass.getMethod("createFromPdu", byte[].class);
                        getTimestampMillisMethod = smsMessageClass.getMethod("getTimestampMillis");
                        getDisplayMessageBodyMethod = smsMessageClass.getMethod("getDisplayMessageBody");
                        getDisplayOriginatingAddressMethod = smsMessageClass.getMethod("getDisplayOriginatingAddress");
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
        }
        
        /**
         * Static factory invoked with a null receiver; the byte[] is not an Object[], so it is
         * passed as the single argument. Returns the message as an Object, or null.
         */
        static public Object createFromPdu(byte[] pdu)
        {
            Load();
            if (null != createFromPduMethod)
            {
                try
                {
                    return createFromPduMethod.invoke(null, pdu);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }

        static public String getDisplayMessageBody(Object instance)
        {
            Load();
            if (null != getDisplayMessageBodyMethod)
            {
                try
                {
                    return (String)getDisplayMessageBodyMethod.invoke(instance);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }

        static public String getDisplayOriginatingAddress(Object instance)
        {
            Load();
            if (null != getDisplayOriginatingAddressMethod)
            {
                try
                {
                    return (String)getDisplayOriginatingAddressMethod.invoke(instance);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }

        /**
         * Unboxes the Long timestamp; 0 when the method is missing or the call throws.
         */
        static public long getTimestampMillis(Object instance)
        {
            Load();
            if (null != getTimestampMillisMethod)
            {
                try
                {
                    return (Long)getTimestampMillisMethod.invoke(instance);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return 0;
        }
    }
    
    // Sends SMS through the SmsManager class the platform provides, falling back to the gsm
    // package class; the manager comes from getDefault and is passed back into the other wrappers
    // as an Object.
    static public class _SmsManager
    {
        static public boolean loaded;

        static public Class smsManagerClass;
        static public Method getDefaultMethod;
        static public Method divideMessageMethod;
        static public Method sendMultipartTextMessageMethod;
        
        /**
         * Returns true only when getDefault, divideMessage and sendMultipartTextMessage were all
         * found, so callers can check support before sending; later calls return the same answer
         * from the cached fields.
         */
        static public boolean Load()
        {
            if (!loaded)
            {
                loaded = true;

                try
                {
                    smsManagerClass = Class.forName("android.telephony.SmsManager");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
                if (null == smsManagerClass)
                {
                    try
                    {
                        smsManagerClass = Class.forName("android.telephony.gsm.SmsManager");
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
                if (null != smsManagerClass)
                {
                    Debug.log(Debug.INFO, "Using " + smsManagerClass + " to send SMS");
                    try
                    {
                        getDefaultMethod = smsManagerClass.getMethod("getDefault");
                        divideMessageMethod = smsManagerClass.getMethod("divideMessage", String.class);
                        // Matched by erased parameter types: String, String, then three ArrayList
                        // parameters.
                        sendMultipartTextMessageMethod = smsManagerClass.getMethod("sendMultipartTextMessage", String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
            return ((null != getDefaultMethod) &&
                    (null != divideMessageMethod) &&
                    (null != sendMultipartTextMessageMethod));
        }

        /**
         * Splits text into the parts the platform will send, cast unchecked to a list of strings;
         * null when the method is missing or throws.
         */
        static public ArrayList<String> divideMessage(Object instance, String text)
        {
            Load();
            if (null != divideMessageMethod)
            {
                try
                {
                    return (ArrayList<String>)divideMessageMethod.invoke(instance, text);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }

        static public Object getDefault()
        {
            Load();
            if (null != getDefaultMethod)
            {
                try
                {
                    return getDefaultMethod.invoke(null);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }
        
        /**
         * Sends the parts produced by divideMessage to the given manager instance; when the method
         * is missing nothing is sent, and an invocation failure is only logged, with nothing
         * returned to the caller.
         */
        static public void sendMultipartTextMessage(Object instance, String to, String serviceCenter, ArrayList<String> texts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents)
        {
            Load();
            
            if (null != sendMultipartTextMessageMethod)
            {
                try
                {
                    sendMultipartTextMessageMethod.invoke(instance, to, serviceCenter, texts, sentIntents, deliveryIntents);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
        }
    }
    
    // Reaches ContactsContract.Contacts for its content URI and contact photo streams, preferring
    // the photo method with a high-resolution flag over the two-argument one.
    static public class _Contacts
    {
        static public boolean loaded;
        
        static public Class contactsClass;
        static public Uri contentUri;
        static public Method openContactPhotoInputStreamLegacyMethod;
        static public Method openContactPhotoInputStreamMethod;
        
        static public Uri CONTENT_URI()
        {
            loadReflection();
            return contentUri;
        }
        
        static public void loadReflection()
        {
            if (!loaded)
            {
                loaded = true;

                try
                {
                    contactsClass = Class.forName("android.provider.ContactsContract$Contacts");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }

                if (null != contactsClass)
                {
                    try
                    {
                        contentUri = (Uri)contactsClass.getField("CONTENT_URI").get(null);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                    try
                    {
                        Class[] parameterTypes = new Class[3];
                        parameterTypes[0] = ContentResolver.class;
                        parameterTypes[1] = Uri.class;
                        parameterTypes[2] = boolean.class;
                        
                        openContactPhotoInputStreamMethod = contactsClass.getMethod("openContactPhotoInputStream", parameterTypes);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                    // The two-argument method is looked up only when the three-argument one is
                    // missing, so at most one of the two fields ends up set.
                    if (null == openContactPhotoInputStreamMethod)
                    {
                        try
                        {
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[0] = ContentResolver.class;
                            parameterTypes[1] = Uri.class;
                            
                            openContactPhotoInputStreamLegacyMethod = contactsClass.getMethod("openContactPhotoInputStream", parameterTypes);
                        }
                        catch (Throwable t)
                        {
                            // Not available on this platform.
                        }
                    }
                }
            }
        }
        
        /**
         * Tries the three-argument method, then the two-argument one, which drops preferHighres.
         * Since at most one was found, a failed three-argument call is logged and the method
         * returns null rather than trying the older form.
         */
        static public InputStream openContactPhotoInputStream(ContentResolver resolver, Uri contactUri, boolean preferHighres)
        {
            loadReflection();
            if (null != openContactPhotoInputStreamMethod)
            {
                try
                {
                    return (InputStream)openContactPhotoInputStreamMethod.invoke(null, resolver, contactUri, preferHighres);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            if (null != openContactPhotoInputStreamLegacyMethod)
            {
                try
                {
                    return (InputStream)openContactPhotoInputStreamLegacyMethod.invoke(null, resolver, contactUri);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }
    }

    // Creates a BitmapDrawable with the (Resources, Bitmap) constructor when present, found by
    // scanning public constructors, and with the single-Bitmap constructor otherwise.
    static public class _BitmapDrawable
    {
        static public boolean loaded;
        
        static public Constructor constructor;
        
        static public void Load()
        {
            if (!loaded)
            {
                loaded = true;

                try
                {
                    // Keeps the first public constructor with exactly two parameters of type
                    // Resources then Bitmap.
                    Constructor[] constructors = BitmapDrawable.class.getConstructors();
                    for (Constructor c : constructors)
                    {
                        Class[] parameterTypes = c.getParameterTypes();
                        if (null != parameterTypes)
                        {
                            if (2 == parameterTypes.length)
                            {
                                if ((Resources.class.equals(parameterTypes[0])) &&
                                    (Bitmap.class.equals(parameterTypes[1])))
                                {
                                    constructor = c;
                                    break;
                                }
                            }
                        }
                    }
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
            }
        }
        
        static public BitmapDrawable createInstance(Resources resources, Bitmap bitmap)
        {
            Load();
            if (null != constructor)
            {
                try
                {
                    return (BitmapDrawable)constructor.newInstance(resources, bitmap);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            // Reached when no matching constructor was found or newInstance threw; the resources
            // argument is not used on this path.
            return new BitmapDrawable(bitmap);
        }
    }

    // This tests whether or not we can use reflection to grab the MotionEvent data. 
    static public class _MotionEvent
    {
        static public boolean loaded;
        static public Method getActionMaskedMethod;
        
        static public int getActionMasked(MotionEvent instance)
        {
            // getActionMasked is looked up on the first call; when it is absent or the call
            // throws, the method returns getAction() unchanged, so instance must be non-null on
            // that path.
            if (!loaded)
            {
                loaded = true;

                try
                {
                    getActionMaskedMethod = MotionEvent.class.getMethod("getActionMasked");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
            }
            if (null != getActionMaskedMethod)
            {
                try
                {
                    return (Integer)getActionMaskedMethod.invoke(instance);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return instance.getAction();
        }
    }

    // This tests whether or not we can use reflection to grab the MenuItem data. 
    static public class _MenuItem
    {
        static public boolean loaded;
        static public Method setShowAsActionMethod;
        /**
         * Preset values used when the platform constants cannot be read; loadReflection replaces
         * them with MenuItem.SHOW_AS_ACTION_IF_ROOM and SHOW_AS_ACTION_WITH_TEXT, but only when
         * setShowAsAction exists.
         */
        static public int showAsActionIfRoom = 1;
        /**
         * Each accessor loads first, so callers get the platform value when it could be read
         * rather than the preset.
         */
        static public int SHOW_AS_ACTION_IF_ROOM()
        {
            loadReflection();
            return showAsActionIfRoom;
        }
        static public int showAsActionWithText = 4;
        static public int SHOW_AS_ACTION_WITH_TEXT()
        {
            loadReflection();
            return showAsActionWithText;
        }
        static public Method getActionViewMethod;
        
        static public void loadReflection()
        {
            if (!loaded)
            {
                loaded = true;
                
                try
                {
                    Class[] args = new Class[1];
                    args[0] = Integer.TYPE;
                    // Integer.TYPE names the primitive int, so this matches setShowAsAction(int)
                    // and not a boxed Integer parameter.
                    setShowAsActionMethod = MenuItem.class.getMethod("setShowAsAction", args);
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }

                try
                {
                    getActionViewMethod = MenuItem.class.getMethod("getActionView");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }

                if (null != setShowAsActionMethod)
                {
                    try
                    {
                        // getInt reads the static constant with a null receiver; a failure keeps
                        // the preset value.
                        showAsActionIfRoom = MenuItem.class.getField("SHOW_AS_ACTION_IF_ROOM").getInt(null);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                    try
                    {
                        showAsActionWithText = MenuItem.class.getField("SHOW_AS_ACTION_WITH_TEXT").getInt(null);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                }
            }
        }
        
        /**
         * Null when getActionView is missing or throws.
         */
        static public View getActionView(MenuItem instance)
        {
            loadReflection();
            if (null != getActionViewMethod)
            {
                try
                {
                    return (View)getActionViewMethod.invoke(instance);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }
        
        /**
         * Does nothing when setShowAsAction is missing; flags is boxed for the call and unboxed by
         * reflection.
         */
        static public void setShowAsAction(MenuItem instance, int flags)
        {
            loadReflection();
            if (null != setShowAsActionMethod)
            {
                try
                {
                    setShowAsActionMethod.invoke(instance, flags);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
        }
    }

    // This tests whether or not we can use reflection to grab the ActionBar data.
    static public class _ActionBar
    {
        /**
         * Drives an ActionBar held as a plain Object, since its class is found by name. Every
         * wrapper ignores a null instance before loading, and does nothing, or returns false, when
         * its method was not found or throws.
         */
        static public boolean loaded;
        
        static public Class actionBarClass;
        
        static public Method isShowingMethod;
        static public Method setDisplayHomeAsUpEnabledMethod;
        static public Method setDisplayShowHomeEnabledMethod;
        static public Method setDisplayShowCustomEnabledMethod;
        static public Method setDisplayShowTitleEnabledMethod;
        static public Method setCustomViewMethod;
        static public Method setHomeButtonEnabledMethod;
        static public Method setLogoMethod;
        
        static public void loadReflection()
        {
            if (!loaded)
            {
                loaded = true;

                try
                {
                    actionBarClass = Class.forName("android.app.ActionBar");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
                if (null != actionBarClass)
                {
                    try
                    {
                        // A zero-length parameter array selects the no-argument isShowing.
                        Class[] args = new Class[0];
                        isShowingMethod = actionBarClass.getMethod("isShowing", args);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                    try
                    {
                        Class[] args = new Class[1];
                        args[0] = Boolean.TYPE;
                        setDisplayHomeAsUpEnabledMethod = actionBarClass.getMethod("setDisplayHomeAsUpEnabled", args);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                    try
                    {
                        Class[] args = new Class[1];
                        args[0] = Boolean.TYPE;
                        setDisplayShowTitleEnabledMethod = actionBarClass.getMethod("setDisplayShowTitleEnabled", args);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                    try
                    {
                        Class[] args = new Class[1];
                        args[0] = Boolean.TYPE;
                        setDisplayShowHomeEnabledMethod = actionBarClass.getMethod("setDisplayShowHomeEnabled", args);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                    try
                    {
                        Class[] args = new Class[1];
                        args[0] = Boolean.TYPE;
                        setDisplayShowCustomEnabledMethod = actionBarClass.getMethod("setDisplayShowCustomEnabled", args);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                    try
                    {
                        Class[] args = new Class[1];
                        args[0] = View.class;
                        setCustomViewMethod = actionBarClass.getMethod("setCustomView", args);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                    try
                    {
                        Class[] args = new Class[1];
                        args[0] = Boolean.TYPE;
                        setHomeButtonEnabledMethod = actionBarClass.getMethod("setHomeButtonEnabled", args);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                    try
                    {
                        Class[] args = new Class[1];
                        args[0] = Drawable.class;
                        setLogoMethod = actionBarClass.getMethod("setLogo", args);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                }
            }
        }
        
        /**
         * False for a null bar, a missing method or a failed call; the Activity helper passes
         * whatever getActionBar returned, which may be null.
         */
        static public boolean isShowing(Object instance)
        {
            if (null != instance)
            {
                loadReflection();
                if (null != isShowingMethod)
                {
                    try
                    {
                        return (Boolean)isShowingMethod.invoke(instance);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
            return false;
        }
        
        static public void setLogo(Object instance, Drawable drawable)
        {
            if (null != instance)
            {
                loadReflection();
                if (null != setLogoMethod)
                {
                    try
                    {
                        setLogoMethod.invoke(instance, drawable);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
        }

        static public void setHomeButtonEnabled(Object instance, boolean enabled)
        {
            if (null != instance)
            {
                loadReflection();
                if (null != setHomeButtonEnabledMethod)
                {
                    try
                    {
                        setHomeButtonEnabledMethod.invoke(instance, enabled);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
        }
        
        static public void setDisplayHomeAsUpEnabled(Object instance, boolean shown)
        {
            if (null != instance)
            {
                loadReflection();
                if (null != setDisplayHomeAsUpEnabledMethod)
                {
                    try
                    {
                        setDisplayHomeAsUpEnabledMethod.invoke(instance, shown);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
        }
        
        static public void setDisplayShowTitleEnabled(Object instance, boolean shown)
        {
            if (null != instance)
            {
                loadReflection();
                if (null != setDisplayShowTitleEnabledMethod)
                {
                    try
                    {
                        setDisplayShowTitleEnabledMethod.invoke(instance, shown);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
        }
        
        static public void setDisplayShowHomeEnabled(Object instance, boolean shown)
        {
            if (null != instance)
            {
                loadReflection();
                if (null != setDisplayShowHomeEnabledMethod)
                {
                    try
                    {
                        setDisplayShowHomeEnabledMethod.invoke(instance, shown);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
        }
        
        static public void setDisplayShowCustomEnabled(Object instance, boolean shown)
        {
            if (null != instance)
            {
                loadReflection();
                if (null != setDisplayShowCustomEnabledMethod)
                {
                    try
                    {
                        setDisplayShowCustomEnabledMethod.invoke(instance, shown);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
        }
        
        static public void setCustomView(Object instance, View view)
        {
            if (null != instance)
            {
                loadReflection();
                if (null != setCustomViewMethod)
                {
                    try
                    {
                        setCustomViewMethod.invoke(instance, view);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
        }
    }

    // This tests whether or not we can use reflection to grab the additional Activity data. 
    public static class _Activity
    {
        /**
         * Wraps Activity methods that may be absent: transition overrides, options menu
         * invalidation and action bar access. The ActionBar-prefixed helpers fetch the bar and
         * hand it to the action bar helper, so a missing bar or method makes them do nothing.
         */
        static public boolean loaded;
        
        static public Method overridePendingTransitionMethod;
        static public Method getActionBarMethod;
        static public Method invalidateOptionsMenuMethod;
        
        static public void loadReflection()
        {
            if (!loaded)
            {
                loaded = true;
                
                try
                {
                    Class[] args = new Class[2];
                    args[0] = Integer.TYPE;
                    args[1] = Integer.TYPE;
                    overridePendingTransitionMethod = Activity.class.getMethod("overridePendingTransition", args);
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }

                try
                {
                    getActionBarMethod = Activity.class.getMethod("getActionBar");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
                
                try
                {
                    invalidateOptionsMenuMethod = Activity.class.getMethod("invalidateOptionsMenu");
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
            }
        }
        
        /**
         * False when the activity is null or yields no bar, because isShowing rejects a null
         * instance.
         */
        static public boolean ActionBarIsShowing(Activity activity)
        {
            return _ActionBar.isShowing(getActionBar(activity));
        }
        
        /**
         * Returns the ActionBar as an Object, or null for a null activity, a missing method or a
         * failed call.
         */
        static public Object getActionBar(Activity activity)
        {
            if (null != activity)
            {
                loadReflection();
                if (null != getActionBarMethod)
                {
                    try
                    {
                        return getActionBarMethod.invoke(activity);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
            return null;
        }
        
        /**
         * Each ActionBar-prefixed helper chains getActionBar into the matching action bar wrapper;
         * a null activity gives a null bar, which that wrapper ignores.
         */
        static public void ActionBarSetDisplayHomeAsUpEnabled(Activity activity, boolean shown)
        {
            _ActionBar.setDisplayHomeAsUpEnabled(getActionBar(activity), shown);
        }
        
        static public void ActionBarSetDisplayShowTitleEnabled(Activity activity, boolean shown)
        {
            _ActionBar.setDisplayShowTitleEnabled(getActionBar(activity), shown);
        }
        
        static public void ActionBarSetDisplayShowHomeEnabled(Activity activity, boolean shown)
        {
            _ActionBar.setDisplayShowHomeEnabled(getActionBar(activity), shown);
        }
        
        static public void ActionBarSetDisplayShowCustomEnabled(Activity activity, boolean shown)
        {
            _ActionBar.setDisplayShowCustomEnabled(getActionBar(activity), shown);
        }
        
        static public void ActionBarSetCustomView(Activity activity, View view)
        {
            _ActionBar.setCustomView(getActionBar(activity), view);
        }
        
        static public void ActionBarSetHomeButtonEnabled(Activity activity, boolean enabled)
        {
            _ActionBar.setHomeButtonEnabled(getActionBar(activity), enabled);
        }
        
        static public void ActionBarSetLogo(Activity activity, Drawable drawable)
        {
            _ActionBar.setLogo(getActionBar(activity), drawable);
        }
        
        /**
         * No-op for a null activity or when invalidateOptionsMenu is absent; a thrown call is
         * logged.
         */
        static public void invalidateOptionsMenu(Activity activity)
        {
            if (null != activity)
            {
                loadReflection();
                if (null != invalidateOptionsMenuMethod)
                {
                    try
                    {
                        invalidateOptionsMenuMethod.invoke(activity);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
        }
        
        /**
         * enterAnim and exitAnim are boxed for the call; nothing happens for a null activity or
         * when overridePendingTransition is absent.
         */
        static public void overridePendingTransition(Activity activity, int enterAnim, int exitAnim)
        {
            if (null != activity)
            {
                loadReflection();
                if (null != overridePendingTransitionMethod)
                {
                    try
                    {
                        overridePendingTransitionMethod.invoke(activity, enterAnim, exitAnim);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
        }
    }
    
    // This tests whether or not we can use reflection to grab the additional service data. 
    public static class _Service
    {
        /**
         * Moves a Service into and out of the foreground, using startForeground and stopForeground
         * when both exist and setForeground(boolean) otherwise.
         */
        static public boolean loaded;
        
        static public Method setForegroundMethod;
        static public Method startForegroundMethod;
        static public Method stopForegroundMethod;
        
        static public void loadReflection()
        {
            if (!loaded)
            {
                loaded = true;
                
                // startForeground(int, Notification) and stopForeground(boolean) share one try, so
                // if startForeground is missing, stopForeground is not looked up at all.
                try
                {
                    Class[] args = new Class[2];
                    args[0] = Integer.TYPE;
                    args[1] = Notification.class;                    
                    startForegroundMethod = Service.class.getMethod("startForeground", args);
                    args = new Class[1];
                    args[0] = Boolean.TYPE;
                    stopForegroundMethod = Service.class.getMethod("stopForeground", args);
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
                
                // The older setForeground is searched only when the newer pair is incomplete, and
                // its absence is logged.
                if ((null == startForegroundMethod) ||
                    (null == stopForegroundMethod))
                {
                    try
                    {
                        Class[] args = new Class[1];
                        args[0] = Boolean.TYPE;
                        setForegroundMethod = Service.class.getMethod("setForeground", args);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
        }

        static public void startForeground(android.app.Service service, int id, Notification notification)
        {
            if (null != service)
            {
                loadReflection();
                
                try
                {
                    // The newer pair is used only when both were found; otherwise
                    // setForeground(true) runs, and with neither nothing happens. The notification
                    // is logged through toString, so a null notification throws before
                    // startForeground and lands in the catch below.
                    if ((null != startForegroundMethod) &&
                        (null != stopForegroundMethod))
                    {
                        Debug.log(Debug.INFO, "Calling newer Service.startForeground()");
                        Debug.log(Debug.INFO, notification.toString());
                        startForegroundMethod.invoke(service, id, notification);
                    }
                    else if (null != setForegroundMethod)
                    {
                        Debug.log(Debug.INFO, "Calling older Service.setForeground(true)");
                        Object[] args = new Object[1];
                        args[0] = true;
                        setForegroundMethod.invoke(service, args[0]);
                    }
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
        }
        
        /**
         * Mirrors startForeground: stopForeground(removeNotification) when the newer pair exists,
         * otherwise setForeground(false), where removeNotification has no effect.
         */
        static public void stopForeground(android.app.Service service, boolean removeNotification)
        {
            if (null != service)
            {
                loadReflection();
                
                try
                {
                    if ((null != startForegroundMethod) &&
                        (null != stopForegroundMethod))
                    {
                        Debug.log(Debug.INFO, "Calling newer Service.stopForeground()");
                        Object[] args = new Object[1];
                        args[0] = removeNotification;
                        stopForegroundMethod.invoke(service, args[0]);
                    }
                    else if (null != setForegroundMethod)
                    {
                        Debug.log(Debug.INFO, "Calling older Service.setForeground(false)");
                        Object[] args = new Object[1];
                        args[0] = false;
                        setForegroundMethod.invoke(service, args[0]);
                    }
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
        }
    }
    
    // This tests whether or not we can use reflection to grab the NfcAdapter data. 
    static public class _NfcAdapter
    {
        /**
         * Reaches NfcAdapter for NDEF push: fetching the default adapter and registering
         * callbacks, which callers supply as the project interfaces and this helper wraps in
         * dynamic proxies of the platform callback interfaces.
         */
        static public boolean loaded;
        
        static public Class nfcAdapterClass;
        static public Method getDefaultAdapterMethod;
        static public Method setNdefPushMessageCallbackMethod;
        static public Method setOnNdefPushCompleteCallbackMethod;
        static public Class createNdefMessageCallbackClass;
        static public Method createNdefMessageMethod;
        static public Class onNdefPushCompleteCallbackClass;
        static public Method onNdefPushCompleteMethod;

        static public void Load()
        {
            if (!loaded)
            {
                loaded = true;
                
                // NfcEvent is loaded first because both platform callbacks take it as their
                // parameter; without it, no NfcAdapter lookup is attempted and every field here
                // stays null.
                _NfcEvent.Load();
                if (null != _NfcEvent.nfcEventClass)
                {
                    try
                    {
                        // The callback interfaces are named as class literals, while NfcAdapter
                        // itself is found by name. The steps share one try in this order, so a
                        // failure leaves that step and all later fields null, and a single error
                        // line is logged.
                        createNdefMessageCallbackClass = NfcAdapter.CreateNdefMessageCallback.class;
                        Class[] args = new Class[1];
                        args[0] = _NfcEvent.nfcEventClass; 
                        createNdefMessageMethod = NfcAdapter.CreateNdefMessageCallback.class.getMethod("createNdefMessage", args);
                        onNdefPushCompleteCallbackClass = NfcAdapter.OnNdefPushCompleteCallback.class;
                        args = new Class[1];
                        args[0] = _NfcEvent.nfcEventClass; 
                        onNdefPushCompleteMethod = NfcAdapter.OnNdefPushCompleteCallback.class.getMethod("onNdefPushComplete", args);
                        nfcAdapterClass = Class.forName("android.nfc.NfcAdapter");
                        args = new Class[1];
                        args[0] = Context.class;
                        getDefaultAdapterMethod = nfcAdapterClass.getMethod("getDefaultAdapter", args);
                        // The args array is reused: slots 1 and 2 stay Activity and Activity[] for
                        // both setter lookups, and only slot 0 changes to the push-complete
                        // callback type.
                        args = new Class[3];
                        args[0] = createNdefMessageCallbackClass;
                        args[1] = Activity.class;
                        args[2] = Activity[].class;
                        setNdefPushMessageCallbackMethod = nfcAdapterClass.getMethod("setNdefPushMessageCallback", args);
                        args[0] = onNdefPushCompleteCallbackClass;
                        setOnNdefPushCompleteCallbackMethod = nfcAdapterClass.getMethod("setOnNdefPushCompleteCallback", args);
                    }
                    catch (Throwable t)
                    {
                        Debug.log(Debug.ERROR, "Failure locating NfcAdapter via reflection");
                    }
                }
            }
        }
        
        /**
         * Static getDefaultAdapter(Context) invoked with a null receiver; returns the adapter as
         * an Object, or null.
         */
        static public Object getDefaultAdapter(Context context)
        {
            Load();
            if (null != getDefaultAdapterMethod)
            {
                try
                {
                    return getDefaultAdapterMethod.invoke(null, context);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }
            
        static public void setNdefPushMessageCallback(Object instance, final _CreateNdefMessageCallback callback, Activity activity, Activity ...activities)
        {
            Load();
            if ((null != createNdefMessageCallbackClass) &&
                (null != setNdefPushMessageCallbackMethod))
            {
                try
                {
                    // Holds the three parameters of setNdefPushMessageCallback: the proxy, the
                    // required activity and the extra activities array; passing this Object[] to
                    // invoke spreads it into those three parameters.
                    Object[] args = new Object[3];
                    // Forward calls on the platform callback interface to our own callback.
                    NfcCreateNdefHandler handler = new NfcCreateNdefHandler();
                    handler.m_callback = callback;
                    // The proxy implements the platform CreateNdefMessageCallback interface, is
                    // created with that interface's class loader, and routes each call on it to
                    // the handler, which holds the caller's callback.
                    args[0] = Proxy.newProxyInstance(createNdefMessageCallbackClass.getClassLoader(), new Class[] {createNdefMessageCallbackClass}, handler);
                    args[1] = activity;
                    args[2] = activities;
                    
                    // instance should be the object from getDefaultAdapter; a null or unrelated
                    // instance makes invoke throw, which is logged.
                    setNdefPushMessageCallbackMethod.invoke(instance, args);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
        }
        
        static public void setOnNdefPushCompleteCallback(Object instance, final _OnNdefPushCompleteCallback callback, Activity activity, Activity ...activities)
        {
            Load();
            if ((null != onNdefPushCompleteCallbackClass) &&
                (null != setOnNdefPushCompleteCallbackMethod))
            {
                try
                {
                    Object[] args = new Object[3];
                    // Forward calls on the platform callback interface to our own callback.
                    NfcPushCompleteHandler handler = new NfcPushCompleteHandler();
                    handler.m_callback = callback;
                    // Same registration as the message callback, using the push-complete interface
                    // and its own handler type holding the caller's callback.
                    args[0] = Proxy.newProxyInstance(onNdefPushCompleteCallbackClass.getClassLoader(), new Class[] {onNdefPushCompleteCallbackClass}, handler);
                    args[1] = activity;
                    args[2] = activities;
                    
                    setOnNdefPushCompleteCallbackMethod.invoke(instance, args);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
        }
    }
       
    // Callback that callers implement to supply an NDEF message; argument and result are untyped
    // Objects, and setNdefPushMessageCallback wraps it in a proxy of the platform interface.
    public interface _CreateNdefMessageCallback
    {
        public Object createNdefMessage(Object arg);
    }

    // Callback that callers implement for push completion; setOnNdefPushCompleteCallback wraps it
    // in a proxy of the platform interface.
    public interface _OnNdefPushCompleteCallback
    {
        public void onNdefPushComplete(Object arg);
    }
    
    // This tests whether or not we can use reflection to grab the NfcEvent data. 
    static public class _NfcEvent
    {
        /**
         * Holds the NfcEvent class found by name, or null; the NfcAdapter helper checks it before
         * any other NFC lookup.
         */
        static public boolean loaded;
        
        static public Class nfcEventClass;

        static public void Load()
        {
            if (!loaded)
            {
                loaded = true;
                
                try
                {
                    // Check to see if NfcEvent exists on the target/compile device.
                    nfcEventClass = Class.forName("android.nfc.NfcEvent");
                }
                catch (Throwable t)
                {
                    Debug.log(Debug.ERROR, "Failure locating NfcEvent via reflection");
                }
            }
        }
    }
    
    // This tests whether or not we can use reflection to grab the NdefMessage data. 
    static public class _NdefMessage
    {
        /**
         * Builds and reads NdefMessage objects reflectively, constructing one from an NdefRecord
         * array and returning its records as an untyped Object.
         */
        static public boolean loaded;
        
        static public Class ndefMessageClass;
        static public Constructor constructor;
        static public Method getRecordsMethod;

        static public void Load()
        {
            if (!loaded)
            {
                loaded = true;
                
                try
                {
                    // Check to see if NdefMessage exists on the target/compile device.
                    ndefMessageClass = Class.forName("android.nfc.NdefMessage");

                    // Check to see if the constructor we use exists on the target/compile device.
                    Object ndefRecords = _NdefRecord.createArray(0);
                    // An empty NdefRecord array from the record helper supplies the array class
                    // needed to match the constructor. If the record helper failed, createArray
                    // returns null, this line throws, and the catch leaves constructor and
                    // getRecordsMethod null.
                    Class ndefRecordsClass = ndefRecords.getClass();
                    Constructor[] constructors = ndefMessageClass.getConstructors();
                    // Keeps the first public constructor whose only parameter is the NdefRecord
                    // array type; getRecords is then looked up in the same try.
                    for (Constructor c : constructors)
                    {
                        Class[] parameterTypes = c.getParameterTypes();
                        if (null != parameterTypes)
                        {
                            if (1 == parameterTypes.length)
                            {
                                if (ndefRecordsClass.equals(parameterTypes[0]))
                                {
                                    constructor = c;
                                    break;
                                }
                            }
                        }
                    }

                    // Check our remaining methods.
                    getRecordsMethod = ndefMessageClass.getMethod("getRecords");
                }
                catch (Throwable t)
                {
                    Debug.log(Debug.ERROR, "Failure locating NfcMessage via reflection");
                }
            }
        }
        
        /**
         * arg should be an NdefRecord array such as one from createArray; because arg is declared
         * Object, the compiler wraps it as the single constructor argument rather than spreading
         * its elements.
         */
        static public Object createInstance(Object arg)
        {
            Load();
            if (null != constructor)
            {
                try
                {
                    return constructor.newInstance(arg);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }

        /**
         * Returns the records array as an Object, or null when the method is missing or throws.
         */
        static public Object getRecords(Object instance)
        {
            Load();
            if (null != getRecordsMethod)
            {
                try
                {
                    return getRecordsMethod.invoke(instance);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }
    }
    
    // This tests whether or not we can use reflection to grab the NdefRecord data. 
    static public class _NdefRecord
    {
        /**
         * Builds NdefRecord objects reflectively through the (short, byte[], byte[], byte[])
         * constructor and createApplicationRecord(String), reads payloads, and creates NdefRecord
         * arrays.
         */
        static public boolean loaded;
        
        static public Class ndefRecordClass;
        static public Constructor recordConstructor;
        static public Method createApplicationRecordMethod;
        static public Method getPayloadMethod;

        static public void Load()
        {
            if (!loaded)
            {
                loaded = true;
                
                try
                {
                    // Check to see if NdefRecord exists on the target/compile device.
                    ndefRecordClass = Class.forName("android.nfc.NdefRecord");

                    // Check to see if the constructors we use exist on the target/compile device.
                    Constructor[] constructors = ndefRecordClass.getConstructors();
                    for (Constructor c : constructors)
                    {
                        Class[] parameterTypes = c.getParameterTypes();
                        if (null != parameterTypes)
                        {
                            if (4 == parameterTypes.length)
                            {
                                // Matches exactly four parameters, short followed by three byte[];
                                // the first match is kept.
                                if ((short.class.equals(parameterTypes[0])) &&
                                    (byte[].class.equals(parameterTypes[1])) &&
                                    (byte[].class.equals(parameterTypes[2])) &&
                                    (byte[].class.equals(parameterTypes[3])))
                                {
                                    recordConstructor = c;
                                    break;
                                }
                            }
                        }
                    }

                    // Check our remaining methods.
                    createApplicationRecordMethod = ndefRecordClass.getMethod("createApplicationRecord", String.class);
                    getPayloadMethod = ndefRecordClass.getMethod("getPayload");
                }
                catch (Throwable t)
                {
                    Debug.log(Debug.ERROR, "Failure locating NfcRecord via reflection");
                }
            }
        }
        
        static public Object createApplicationRecord(String packageName)
        {
            Load();
            if (null != createApplicationRecordMethod)
            {
                try
                {
                    // Static factory with a null receiver; null when the method is missing or
                    // throws.
                    return createApplicationRecordMethod.invoke(null, packageName);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }

        static public Object createArray(int numEntries)
        {
            Load();
            // getPayloadMethod is the last value set in Load's try, so a non-null value means
            // ndefRecordClass was found too; the result is an NdefRecord array of the given
            // length, such as 0 for the empty array the message helper uses.
            if (null != getPayloadMethod)
            {
                return Array.newInstance(ndefRecordClass, numEntries);
            }
            return null;
        }

        static public Object createInstance(short tnf, byte[] type, byte[] id, byte[] payload)
        {
            Load();
            if (null != recordConstructor)
            {
                try
                {
                    // tnf is boxed to Short and unboxed to the short parameter; returns the
                    // record, or null when the constructor is missing or throws.
                    return recordConstructor.newInstance(tnf, type, id, payload);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }

        static public byte[] getPayload(Object instance)
        {
            Load();
            if (null != getPayloadMethod)
            {
                try
                {
                    return (byte[])getPayloadMethod.invoke(instance);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            return null;
        }
    }

    // This tests whether or not we can use reflection to grab the additional Configuration data.
    static public class _Configuration
    {
        /**
         * Reads Configuration.screenLayout and sets the locale, using setLocale when present and
         * the public locale field otherwise.
         */
        static public boolean loaded;
        
        static public Field screenLayoutField;
        static public Method setLocaleMethod;

        static public void loadReflection()
        {
            if (!loaded)
            {
                loaded = true;
                
                try
                {
                    screenLayoutField = Configuration.class.getField("screenLayout");
                }
                catch (Throwable t)
                {
                    // This may not actually exist.
                }
                
                try
                {
                    Class[] args = new Class[1];
                    args[0] = Locale.class;
                    setLocaleMethod = Configuration.class.getMethod("setLocale", args);
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
            }
        }
        
        static public int screenLayout(Configuration instance)
        {
            if (null != instance)
            {
                loadReflection();
                if (null != screenLayoutField)
                {
                    try
                    {
                        // Field.get boxes the int as an Integer; 0 covers null input, a missing
                        // field and a failed read.
                        return (Integer)screenLayoutField.get(instance);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
            return 0;
        }
        
        static public void setLocale(Configuration instance, Locale locale)
        {
            if (null != instance)
            {
                loadReflection();
                // The field assignment runs only when setLocale was not found; if setLocale is
                // found but throws, the failure is logged and the locale is not set.
                if (null != setLocaleMethod)
                {
                    try
                    {
                        setLocaleMethod.invoke(instance, locale);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
                else
                {
                    // Set it old-style.
                    instance.locale = locale;
                }
            }
        }
    }
    
    // Calls View.setLayerType(int, Paint) when the platform has it; the lookup waits for a
    // non-null view, and a missing method makes the call a no-op.
    static public class _View
    {
        static public boolean loaded;
        
        static public Method setLayerTypeMethod;
        
        static public void setLayerType(View view, int layerType, Paint paint)
        {
            if (null != view)
            {
                if (!loaded)
                {
                    loaded = true;
                    
                    try
                    {
                        Class[] args = new Class[2];
                        args[0] = Integer.TYPE;
                        args[1] = Paint.class;
                        setLayerTypeMethod = View.class.getMethod("setLayerType", args);
                    }
                    catch (Throwable t)
                    {
                        // Not available on this platform.
                    }
                }
                if (null != setLayerTypeMethod)
                {
                    try
                    {
                        // layerType is boxed for the call; paint may be null and is passed through
                        // as it is.
                        setLayerTypeMethod.invoke(view, layerType, paint);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
        }
    }
    
    // This tests whether or not we can use reflection to grab the PackageInfo data.
    static public class _PackageInfo
    {
        /**
         * Reads PackageInfo.firstInstallTime and lastUpdateTime; each returns 0 for a null
         * instance, a missing field or a failed read, and both fields are looked up on the first
         * non-null call.
         */
        static public boolean loaded;
        
        static public Field firstInstallTimeField;
        static public Field lastUpdateTimeField;
        
        static public void loadReflection()
        {
            if (!loaded)
            {
                loaded = true;
                
                try
                {
                    firstInstallTimeField = PackageInfo.class.getField("firstInstallTime");
                }
                catch (Throwable t)
                {
                    // This may not exist.
                }
                
                try
                {
                    lastUpdateTimeField = PackageInfo.class.getField("lastUpdateTime");
                }
                catch (Throwable t)
                {
                    // This may not exist.
                }
            }
        }

        static public long firstInstallTime(PackageInfo instance)
        {
            if (null != instance)
            {
                loadReflection();
                if (null != firstInstallTimeField)
                {
                    try
                    {
                        return (Long)firstInstallTimeField.get(instance);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
            return 0;    
        }
        
        static public long lastUpdateTime(PackageInfo instance)
        {
            if (null != instance)
            {
                loadReflection();
                if (null != lastUpdateTimeField)
                {
                    try
                    {
                        return (Long)lastUpdateTimeField.get(instance);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
            return 0;
        }
    }
    
    // This tests whether or not we can use reflection to grab the UiModeManager data.
    static public class _UiModeManager
    {
        /**
         * Controls car and night modes through the UiModeManager obtained from the first context
         * passed to Load, cached in uiModeManager for all later calls regardless of their context.
         */
        static public boolean loaded;
        
        static public Class uiModeManagerClass;
        static public Object uiModeManager;
        static public Method getCurrentModeTypeMethod;
        static public Method disableCarModeMethod;
        static public Method enableCarModeMethod;
        static public Method getNightModeMethod;
        static public Method setNightModeMethod;

        static public void Load(Context context)
        {
            if (!loaded)
            {
                loaded = true;

                try
                {
                    uiModeManagerClass = Class.forName("android.app.UiModeManager");
                    // Runs only after the class was found. A null context throws here, which is
                    // caught without logging and leaves uiModeManager null for every later call,
                    // since Load does not run again.
                    uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE);
                }
                catch (Throwable t)
                {
                    // Not available on this platform.
                }
                if ((null != uiModeManager) &&
                    (null != uiModeManagerClass))
                {
                    try
                    {
                        // Five lookups share one try in this order; a missing method leaves it and
                        // the later ones null, and the failure is logged.
                        getCurrentModeTypeMethod = uiModeManagerClass.getMethod("getCurrentModeType");
                        Class[] args = new Class[1];
                        args[0] = Integer.TYPE;
                        disableCarModeMethod = uiModeManagerClass.getMethod("disableCarMode", args);
                        args = new Class[1];
                        args[0] = Integer.TYPE;
                        enableCarModeMethod = uiModeManagerClass.getMethod("enableCarMode", args);
                        getNightModeMethod = uiModeManagerClass.getMethod("getNightMode");
                        args = new Class[1];
                        args[0] = Integer.TYPE;
                        setNightModeMethod = uiModeManagerClass.getMethod("setNightMode", args);
                    }
                    catch (Throwable t)
                    {
                        Debug.ex(t, false);
                    }
                }
            }
        }
        
        static public void disableCarMode(Context context, int disableFlags)
        {
            Load(context);
            // Each wrapper needs both the cached manager and its own method; otherwise it does
            // nothing or returns its default.
            if ((null != uiModeManager) &&
                (null != disableCarModeMethod))
            {
                try
                {
                    disableCarModeMethod.invoke(uiModeManager, disableFlags);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
        }

        static public void enableCarMode(Context context, int enableFlags)
        {
            Load(context);
            if ((null != uiModeManager) &&
                (null != enableCarModeMethod))
            {
                try
                {
                    enableCarModeMethod.invoke(uiModeManager, enableFlags);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
        }

        static public int getCurrentModeType(Context context)
        {
            Load(context);
            if ((null != uiModeManager) &&
                (null != getCurrentModeTypeMethod))
            {
                try
                {
                    return (Integer)getCurrentModeTypeMethod.invoke(uiModeManager);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            // 0 when the manager or method is unavailable or the call throws.
            return 0;
        }
        
        static public int getNightMode(Context context)
        {
            Load(context);
            if ((null != uiModeManager) &&
                (null != getNightModeMethod))
            {
                try
                {
                    return (Integer)getNightModeMethod.invoke(uiModeManager);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
            // Returns 1 rather than 0 when the manager or method is unavailable or the call
            // throws.
            return 1;
        }
        
        static public void setNightMode(Context context, int nightMode)
        {
            Load(context);
            if ((null != uiModeManager) &&
                (null != setNightModeMethod))
            {
                try
                {
                    setNightModeMethod.invoke(uiModeManager, nightMode);
                }
                catch (Throwable t)
                {
                    Debug.ex(t, false);
                }
            }
        }
    }
}
