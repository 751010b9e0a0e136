package com.briroto.android.intent;

import org.json.JSONObject;

/**
 * One entry of the "recipients" extra: a JSON object in the create intent, and written back to
 * the caller in the result intent.
 */
public class Recipient {

    public String type;
    public String subtype;
    public String name;
    public String address;
    public String brand;
    public String url;
    public boolean createOnly;
    public boolean loaded;

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getBrand() {
        return brand;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCreateOnly() {
        return createOnly;
    }

    public static Recipient createFromInvite(String type, String subtype, String name, String address, String url) {
        Recipient recipient = new Recipient();
        recipient.type = type;
        recipient.subtype = subtype;
        recipient.name = name;
        recipient.address = address;
        recipient.url = url;
        recipient.loaded = true;
        return recipient;
    }

    // Absent keys leave null strings and createOnly unchanged.
    public void parse(JSONObject json) {
        type = json.optString("type", null);
        subtype = json.optString("subtype", null);
        name = json.optString("name", null);
        address = json.optString("address", null);
        brand = json.optString("brand", null);
        url = json.optString("url", null);
        createOnly = json.optBoolean("create_only", createOnly);
    }

    public void readJson(JSONObject json) {
        parse(json);
        loaded = true;
    }

    @Override
    public String toString() {
        JSONObject jsonObjSend = new JSONObject();
        try {
            if (!Helpers.isEmpty(type)) {
                jsonObjSend.put("type", type);
            }
            if (!Helpers.isEmpty(subtype)) {
                jsonObjSend.put("subtype", subtype);
            }
            if (!Helpers.isEmpty(name)) {
                jsonObjSend.put("name", name);
            }
            if (!Helpers.isEmpty(address)) {
                jsonObjSend.put("address", address);
            }
            if (!Helpers.isEmpty(brand)) {
                jsonObjSend.put("brand", brand);
            }
            if (!Helpers.isEmpty(url)) {
                jsonObjSend.put("url", url);
            }
            if (createOnly) {
                jsonObjSend.put("create_only", true);
            }
        } catch (Throwable ignore) {
        }
        return jsonObjSend.toString();
    }
}
