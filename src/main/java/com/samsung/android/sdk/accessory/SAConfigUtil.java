/*
 * Loads the accessory service profiles an application declares in an XML resource and answers
 * lookups about them. getDefultInstance makes a single instance, whose constructor reads the
 * resource location once from the manifest meta-data key AccessoryServicesLocation. The first
 * lookup that finds the profile map still null runs parseServicesXML; getLocalApplicationName runs
 * it when the application name is null. The parser reads the file event by event and turns each
 * serviceProfile element into an SAServiceDescription, built through SAServiceDescriptionAccessor
 * and stored under its serviceImpl class name. Any configuration problem surfaces as a
 * RuntimeException from that first lookup.
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.api.SAServiceChannelDescription;
import com.samsung.accessory.api.SAServiceDescription;
import com.samsung.accessory.api.SAServiceDescription.SARole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This is a singleton class to load the service profile configurations of the application.
 *
 */

public class SAConfigUtil
{

    /**
     * Error codes for each kind of configuration problem: an invalid attribute, a missing
     * transport, channel, profile, meta-data or file, or a general XML parsing failure.
     * validateAttribute takes one alongside each attribute it checks.
     */
    public static final int SA_ERROR_INVALID_APPLICATION_NAME = 0x01;
    public static final int SA_ERROR_INVALID_PROFILE_NAME = 0x02;
    public static final int SA_ERROR_INVALID_PROFILE_ID = 0x03;
    public static final int SA_ERROR_INVALID_PROFILE_ROLE = 0x04;
    public static final int SA_ERROR_INVALID_SERVICE_IMPL = 0x05;
    public static final int SA_ERROR_INVALID_PROFILE_VERSION = 0x06;
    public static final int SA_ERROR_INVALID_TRANSPORT_TYPE = 0x07;
    public static final int SA_ERROR_INVALID_CHANNEL_ID = 0x08;
    public static final int SA_ERROR_INVALID_CHANNEL_QOS_RATE = 0x09;
    public static final int SA_ERROR_INVALID_CHANNEL_QOS_PRIORITY = 0x0a;
    public static final int SA_ERROR_INVALID_CHANNEL_QOS_TYPE = 0x0b;
    public static final int SA_ERROR_NO_TRANSPORT = 0x0c;
    public static final int SA_ERROR_NO_CHANNEL = 0x0d;
    public static final int SA_ERROR_NO_SERVICE_PROFILE = 0x0e;
    public static final int SA_ERROR_NO_CONFIG_META_DATA = 0x0f;
    public static final int SA_ERROR_NO_CONFIG_FILE = 0x10;
    public static final int SA_ERROR_XML_PARSING = 0xc00;

    /**
     * Kept from the first getDefultInstance call and used later, during the lazy parse, to resolve
     * the XML resource by name within this package.
     */
    private final Context mContext;

    private static final String CONFIG_META_SERVICES_FILE_LOCATION = "AccessoryServicesLocation";

	
	// The application name read from the services configuration file
	private String applicationName = null;

    private static final String TAG = "SAConfigUtil";

    /**
     * Once set, this instance is returned for every later call, whatever context that call passes.
     */
    private static SAConfigUtil sOnlyInstance = null;

    /**
     * Service descriptions keyed by service implementation class name
     */
    HashMap<String, SAServiceDescription> mServiceEndpointsMap;

	 /**
    * Location of the services configuration file 
    */
    private String mServicesLocation = null;

	
    /**
     * The constructor only reads the file location; parsing waits for the first lookup. If the
     * manifest has no meta-data bundle or no AccessoryServicesLocation entry, or the package
     * lookup fails, mServicesLocation stays null.
     */
    private SAConfigUtil(final Context context) {
        mContext = context;
        // Read the location of the services configuration file from the manifest meta-data
        try {
            Bundle metaData = mContext.getApplicationContext().getPackageManager()
                    .getApplicationInfo(mContext.getApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                mServicesLocation = metaData.getString(CONFIG_META_SERVICES_FILE_LOCATION);
            } else {
                Log.w(TAG, "No meta data present in the manifest");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged, so construction still succeeds, with no file location.
            Log.e(TAG, e.getMessage(), e);
        }


    }

    /**
     * Parses the whole configuration file into mServiceEndpointsMap and applicationName and
     * returns true, or throws; it never returns false. The locals below hold the profile being
     * read, because its attributes, transports and channels arrive on separate tags and the
     * description is built only at the serviceProfile end tag.
     */
    private boolean parseServicesXML(){

	        XmlResourceParser xmlfile = null;
	        String serviceImplName = null;
	        List<SAServiceChannelDescription> serviceChannelDescriptions
	                = new ArrayList<SAServiceChannelDescription>();
	        SAServiceDescription serviceDescription = null;
	        int transportType = 0;
	        // A profile starts as provider. The role attribute overwrites this, and it is set back
	        // to provider after each profile.
	        SARole serviceProfileRole = SARole.PROVIDER;
	
	        String serviceProfileId = null;
	        String serviceProfileName = null;
	        String serviceProfileVersion = null;
	
	        int eventType = 0;
	
	        try {
	            // Strips the directory and the extension from the meta-data value, so only the
	            // bare resource name is looked up; Filename.filename has a worked example.
	            Filename filename = new Filename(mServicesLocation, '/', '.');
	            // getIdentifier returns 0 for an unknown name, and getXml then throws
	            // Resources.NotFoundException, which is rethrown with a message pointing to
	            // /res/xml.
	            int xmldefid = mContext.getResources().getIdentifier(filename.filename(), "xml",
	                    mContext.getPackageName());
	            xmlfile = mContext.getResources().getXml(xmldefid);
	        } catch (Resources.NotFoundException e) {
	            throw new Resources.NotFoundException(
	                    "Accessory services configuration file not found at /res/xml.");
	        }
	
	        try {
	        try {
	            if (xmlfile != null)
	                eventType = xmlfile.getEventType();
	        } catch (XmlPullParserException e2) {
	            throw new RuntimeException("Wrong Schema of xml file. Please check");
	        }
	
	        // Pull loop: each pass handles the current event, then advances with next(). Transport
	        // and serviceChannel tags add to the profile whose serviceProfile end tag comes next,
	        // so they must sit before that end tag; any that follow the last one are dropped.
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	            if (eventType == XmlPullParser.START_DOCUMENT) {
	
	                Log.v(TAG, "Start document");
	
	            } else if (eventType == XmlPullParser.START_TAG) {
	                String StartTagName = xmlfile.getName();
	
	                Log.v(TAG, "Start TAG " + StartTagName);
	
                // applicationName is a field, not per-profile state, so it survives across
                // profiles, and a later application element replaces an earlier one.
                if (StartTagName.equals("application")) {
                    applicationName = xmlfile.getAttributeValue(null, "name");
                    validateAttribute("application", applicationName, SA_ERROR_INVALID_APPLICATION_NAME);
                    Log.v(TAG, "Application Name: ALE_NAME: " + applicationName);
                } else if (StartTagName.equals("serviceProfile")) {
	                    serviceImplName = xmlfile.getAttributeValue(null, "serviceImpl");
                    validateAttribute("serviceImpl", serviceImplName, SA_ERROR_INVALID_SERVICE_IMPL);

	                    serviceProfileName = xmlfile.getAttributeValue(null, "name");
                    validateAttribute("name", serviceProfileName, SA_ERROR_INVALID_PROFILE_NAME);

	                    String serviceProfileConnectionType = xmlfile.getAttributeValue(null,
	                            "role");
	                    // Role matching is case-sensitive, unlike the transport and QoS values;
	                    // only exactly provider or consumer is accepted.
	                    if (serviceProfileConnectionType.equals("provider")) {
	
	                        serviceProfileRole = SARole.PROVIDER;
	
	                    } else if (serviceProfileConnectionType.equals("consumer")) {
	
	                        serviceProfileRole = SARole.CONSUMER;
	
	                    } else {
	                        throw new RuntimeException(
	                                "Xml attribute is invalid. " + serviceProfileConnectionType);
	                    }
	
	                    // validateAttribute rejects only null or empty values, so any non-empty id
	                    // or version string is taken as is.
	                    serviceProfileId = xmlfile.getAttributeValue(null, "id");
                    validateAttribute("id", serviceProfileId, SA_ERROR_INVALID_PROFILE_ID);
                    Log.v(TAG, "profileId:" + xmlfile.getAttributeValue(null, "id"));

	                    serviceProfileVersion = xmlfile.getAttributeValue(null, "version");
                    validateAttribute("version", serviceProfileVersion, SA_ERROR_INVALID_PROFILE_VERSION);
                    Log.v(TAG, "profileVersion:" + xmlfile.getAttributeValue(null, "version"));
	
	                } else if (StartTagName.equals("transport")) {
	
	                    String transportTypeName = xmlfile.getAttributeValue(null, "type");
                    // Transport elements OR into one mask. A profile listing TRANSPORT_BT and
                    // TRANSPORT_BLE ends with 0x02 | 0x04 = 0x06. TRANSPORT_ALL sets the low eight
                    // bits, and an unknown non-empty name leaves the mask unchanged.
                    validateAttribute("Transport", transportTypeName, SA_ERROR_INVALID_TRANSPORT_TYPE);
                    // Transport bit mask: WIFI 0x01, BT 0x02, BLE 0x04, USB 0x08
                    if (transportTypeName.equalsIgnoreCase("TRANSPORT_USB")) {
                        transportType = 0x08 | transportType;
                    } else if (transportTypeName.equalsIgnoreCase("TRANSPORT_WIFI")) {
                        transportType = 0x01 | transportType;
                    } else if (transportTypeName.equalsIgnoreCase("TRANSPORT_BT")) {
                        transportType = 0x02 | transportType;
                    } else if (transportTypeName.equalsIgnoreCase("TRANSPORT_BLE")) {
                        transportType = 0x04 | transportType;
                    } else if (transportTypeName.equalsIgnoreCase("TRANSPORT_ALL")) {
                        transportType = 0xff | transportType;
                    }

	                    Log.i(TAG, "type:" + xmlfile.getAttributeValue(null, "type"));
	                    Log.i(TAG, "type value:" + String.valueOf(transportType));
	
	                } else if (StartTagName.equals("serviceChannel")) {
	
	                    String serviceChannelIdentifier = xmlfile.getAttributeValue(null, "id");
                    validateAttribute("serviceChannel/id", serviceChannelIdentifier, SA_ERROR_INVALID_CHANNEL_ID);
	
	                    String serviceChannelDataRate = xmlfile.getAttributeValue(null, "qosDataRate");
                    validateAttribute("serviceChannel/qoSDataRate", serviceChannelDataRate, SA_ERROR_INVALID_CHANNEL_QOS_RATE);
                    Log.i(TAG, "QoSDataRate:" + serviceChannelDataRate);
	
	                    String serviceChannelPriority = xmlfile.getAttributeValue(null,
	                            "qosPriority");
                    validateAttribute("serviceChannel/qoSPriority", serviceChannelPriority, SA_ERROR_INVALID_CHANNEL_QOS_PRIORITY);
                    Log.i(TAG, "QoSPriority:" + serviceChannelPriority);
	
	                    String serviceChannelType = xmlfile.getAttributeValue(null, "qosType");
                    validateAttribute("serviceChannel/qoSType", serviceChannelType, SA_ERROR_INVALID_CHANNEL_QOS_TYPE);
                    Log.i(TAG, "QoSType:" + serviceChannelType);
	
	                    // Data rate: Low 0, High 1
	                    int serviceChannelDataRateValue = 0;
	                    // Unrecognised QoS strings fall back to 0, the same value as Low, because
	                    // each value starts at 0 and only a matching branch changes it.
	                    if (serviceChannelDataRate.equalsIgnoreCase("Low")) {
	
	                        serviceChannelDataRateValue = 0;
	
	                    } else if (serviceChannelDataRate.equalsIgnoreCase("High")) {
	
	                        serviceChannelDataRateValue = 1;
	                    }
	                    // Priority: Low 0, Medium 1, High 2
	                    int serviceChannelPriorityValue = 0;
	                    if (serviceChannelPriority.equalsIgnoreCase("Low")) {
	
	                        serviceChannelPriorityValue = 0;
	
	                    } else if (serviceChannelPriority.equalsIgnoreCase("Medium")) {
	
	                        serviceChannelPriorityValue = 1;
	
	                    } else if (serviceChannelPriority.equalsIgnoreCase("High")) {
	
	                        serviceChannelPriorityValue = 2;
	                    }
	                    // Type codes, matched ignoring case: UnrestrictedDatagramInOrder 0,
	                    // UnrestrictedDatagramUnOrder 1, RestrictedDatagramInOrder 2,
	                    // RestrictedDatagramUnOrder 3. Anything else gives 0.
	                    int serviceChannelTypeValue = 0;
	                    if (serviceChannelType.equalsIgnoreCase("RestrictedDatagramInOrder")) {
	
	                        serviceChannelTypeValue = 2;
	
	                    } else if (serviceChannelType
	                            .equalsIgnoreCase("RestrictedDatagramUnOrder")) {
	
	                        serviceChannelTypeValue = 3;
	
	                    } else if (serviceChannelType
	                            .equalsIgnoreCase("UnrestrictedDatagramInOrder")) {
	
	                        serviceChannelTypeValue = 0;
	
	                    } else if (serviceChannelType
	                            .equalsIgnoreCase("UnrestrictedDatagramUnOrder")) {
	
	                        serviceChannelTypeValue = 1;
	                    }
	                    // The arguments go as id, priority, data rate and type, which is not the
	                    // order the attributes were read in. A non-decimal id makes
	                    // Integer.parseInt throw NumberFormatException, which leaves the loop
	                    // uncaught after the finally block closes the parser.
	                    serviceChannelDescriptions
	                            .add(new SAServiceChannelDescription(
	                                    Integer.parseInt(serviceChannelIdentifier),
	                                    serviceChannelPriorityValue, serviceChannelDataRateValue,
	                                    serviceChannelTypeValue));
	
	                } // if
	            } else if (eventType == XmlPullParser.END_TAG) {
	
	                String EndTagName = xmlfile.getName();
	                Log.i(TAG, "End TAG " + EndTagName);
	                if (EndTagName.equals("serviceProfile")) {
	
                        //creation of SAServiceDescription while reading configuration file
	                    List<SAServiceChannelDescription> channelList = new ArrayList<SAServiceChannelDescription>();
	                    // The description gets a fresh copy because the working list is cleared
	                    // for the next profile below; the clear then cannot touch the list handed
	                    // to makeServiceDescription.
	                    channelList.addAll(serviceChannelDescriptions);
	
                    Log.d(TAG, "application name is known " + applicationName + " Please pass it to framework");
	                    serviceDescription = SAServiceDescriptionAccessor.getDefault().makeServiceDescription(
	                            applicationName,
	                            serviceProfileVersion, channelList, serviceProfileRole,
	                            transportType, serviceProfileId);
	
	                    // The map stays null until the first profile closes, and the lookups use
	                    // that null as their signal to parse.
	                    if (mServiceEndpointsMap == null) {
	                        // Created on the first parsed service profile
	                        mServiceEndpointsMap = new HashMap<String, SAServiceDescription>();
	                    }
	                    // Entries are keyed by serviceImpl, so when two profiles name the same
	                    // class only the later one is kept.
	                    mServiceEndpointsMap.put(serviceImplName, serviceDescription);

	                    Log.i(TAG, "$$$" + serviceDescription.toString());
	                    // Resets per-profile state for the next profile.
	                    serviceDescription = null;
	                    transportType = 0;
	                    serviceProfileId = null;
	                    serviceProfileVersion = null;
	                    serviceChannelDescriptions.clear();
	                    serviceProfileRole = SARole.PROVIDER;
	
	                }
	
	            } // if
	            else if (eventType == XmlPullParser.TEXT) {
	                Log.i(TAG, "Text " + xmlfile.getText());
	            }
	
	            // The parser advances inside its own try, so any failure in next(), including I/O
	            // errors, becomes the same RuntimeException.
	            try {
	                if (xmlfile != null)
	                    eventType = xmlfile.next();
	            } catch (XmlPullParserException e) {
	                throw new RuntimeException("Unable to parse the accessory services" +
	                        " configuration file");
	
	            }catch (Exception e){
                    throw new RuntimeException("Unable to parse the accessory services" +
	                        " configuration file");
                }
            }
	        } finally {
	            // The parser is closed on every exit path, including the RuntimeExceptions thrown
	            // inside the loop.
	            if (xmlfile != null)
	                xmlfile.close();
	        }

	        Log.i(TAG, "End document");

	        // A file with no complete serviceProfile leaves the map null. Throwing here means a
	        // caller that triggered the parse can use the map afterwards without a null check.
	        if(mServiceEndpointsMap == null){
	            throw new RuntimeException("Unable to parse the accessory services" +
	                    " configuration file");
	        }

	        return true;

	   }
	
	
	
 /**
  * Creates the instance lazily; only the context from the first call is kept.
  */
 public static SAConfigUtil getDefultInstance(final Context context) {
	   if (sOnlyInstance == null) {
	      sOnlyInstance = new SAConfigUtil(context);
	   }
	   return sOnlyInstance;
	 }

    /**
     * Returns the service description registered for the given service implementation class name.
     */
    SAServiceDescription fetchServicesDescription(String serviceImplName) {

        // Parse the services only once.
        if(mServiceEndpointsMap == null) {
            // The parse either fills the map or throws, so the map is non-null from here on.
            parseServicesXML();
        }

        SAServiceDescription serviceDiscription = null;

        // When the class name has no profile in the file, this logs and returns null.
        if (mServiceEndpointsMap.get(serviceImplName) != null) {
            serviceDiscription = mServiceEndpointsMap.get(serviceImplName);
        } else {
            Log.e(TAG, "fetchServicesDescription: Class not found in registered list" + serviceImplName);
        }

        return serviceDiscription;
    }

    /**
     * Throws a RuntimeException naming the attribute when its value is null or empty; a value made
     * only of spaces passes.
     */
    private void validateAttribute(final String attributeName, final String attributeValue, final int errorCode) {
        if (TextUtils.isEmpty(attributeValue)) {
            throw new RuntimeException("Unable to parse the accessory services configuration file :" + attributeName);
        }
    }

    /**
     * Get the list of service implementation class names
     */
    public List<String> getListOfServiceEndPoints() {

        // If the location of the service configuration is not available just return an empty list.
        if(mServicesLocation == null) {
            Log.w(TAG,"Application has no metadata.Returning empty list");
            // Only this lookup checks for missing meta-data, and it returns an immutable empty
            // list instead of trying to parse.
            return Collections.emptyList();
        }

        if(mServiceEndpointsMap == null) {
            parseServicesXML();
        }

        // Callers get a new list of the keys, so they may change it without affecting the map; its
        // order is the HashMap's, not the file's.
        List<String> listServiceImpls =  new ArrayList<String>(mServiceEndpointsMap
                    .keySet());

        // just for logging
        for(String impiler :  listServiceImpls) {
            Log.i(TAG, "KEYS found are"+impiler);
        }
        return listServiceImpls;
    }
	 
    public String getLocalApplicationName(){
        // The name is set while parsing, so calling this first also fills the profile map. If the
        // file has no application element, the name stays null, and each call parses the file
        // again and returns null.
        if(applicationName == null){
            parseServicesXML();
	        }
        return applicationName;
	        }

    /**
     * @exclude
     * gives out the service implementation class name registered for the given profile id and role
     */
    public String getImplClassName(String profileid, SARole role) {

        if (mServiceEndpointsMap == null) {
            parseServicesXML();
        }

        // A linear scan that returns the first class whose profile id equals profileid and whose
        // role matches. With several matches, the one returned depends on HashMap order; with
        // none, the result is null.
        for (Map.Entry<String, SAServiceDescription> e : mServiceEndpointsMap.entrySet()) {
            String key = e.getKey();
            SAServiceDescription des = e.getValue();
            if (SAServiceDescriptionAccessor.getDefault().getServiceProfileId(des).equals(profileid)
                    && SAServiceDescriptionAccessor.getDefault().getRole(des) == role) {
                return key;
    }
        }
        return null;

	      }

    /**
     * Splits a path string at the last path separator and the last extension separator given to
     * the constructor.
     */
    static class Filename {
      private String fullPath;
      private char pathSeparator, extensionSeparator;

      public Filename(String str, char sep, char ext) {
         fullPath = str;
         pathSeparator = sep;
         extensionSeparator = ext;
        }

       public String extension() {
        // With no extension separator, lastIndexOf gives -1 and the whole path is returned.
        int dot = fullPath.lastIndexOf(extensionSeparator);
        return fullPath.substring(dot + 1);
      }

      public String filename() { 
         int dot = fullPath.lastIndexOf(extensionSeparator);
         int sep = fullPath.lastIndexOf(pathSeparator);
         // With '/' and '.', "res/xml/services.xml" gives sep 7 and dot 16, so the result is
         // "services". For "a.b/services" the dot is before the last slash, so the whole tail
         // "services" is taken. With no slash, sep is -1 and the name starts at index 0.
         return fullPath.substring(sep + 1, dot > sep ? dot : fullPath.length());
       }

      public String path() {
        int sep = fullPath.lastIndexOf(pathSeparator);
        // With no path separator, sep is -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        return fullPath.substring(0, sep);
       }
    }
	 }
