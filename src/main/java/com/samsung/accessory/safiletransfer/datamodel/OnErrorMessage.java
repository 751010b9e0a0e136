/*
 * Holds one transaction's error report, made of an id, a numeric error code and a message, and
 * converts it to and from a JSON object with the keys "id", "errorCode" and "errorMsg".
 */
package com.samsung.accessory.safiletransfer.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class OnErrorMessage {
    private int mTransactionId;
    private int mErrorCode;
    private String mErrorMsg;

    public OnErrorMessage() {
        // Until fromJSON fills the fields, -1 in both numbers and an empty message mark them as
        // unset.
        mTransactionId = -1;
        mErrorCode = -1;
        mErrorMsg = "";
    }

    public OnErrorMessage(final int transId, final int errorCode, final String msg) {
        mTransactionId = transId;
        mErrorCode = errorCode;
        mErrorMsg = msg;
    }

    public int getTransactionId() {
        return mTransactionId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    /**
     * Generates the JSON object from an OnErrorMessage object.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("id", mTransactionId);
        json.put("errorCode", mErrorCode);
        json.put("errorMsg", mErrorMsg);

        return json;
    }

    /**
     * Extracts the OnErrorMessage fields from a JSON string.
     */
    public void fromJSON(final Object obj) throws JSONException {
        // The argument must be a String holding JSON text. Fields are assigned in order, so a
        // missing or non-integer key makes getInt throw JSONException after earlier fields have
        // already been overwritten.
        JSONObject json = new JSONObject((String) obj);

        mTransactionId = json.getInt("id");
        mErrorCode = json.getInt("errorCode");
        mErrorMsg = json.getString("errorMsg");
    }
}
