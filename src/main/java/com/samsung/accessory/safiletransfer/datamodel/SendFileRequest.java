package com.samsung.accessory.safiletransfer.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes one file to send to a peer agent. The key names written by toJson must match those
 * read by fromJSON.
 */
public class SendFileRequest {
    private String mSrcFilePath;
    private String mDestFilePath;
    private String mPeerID;
    private String mContainerID;
    private long mAccessoryID;

    public String getSrcFilePath() {
        return mSrcFilePath;
    }

    public String getDestFilePath() {
        return mDestFilePath;
    }

    public String getPeerID() {
        return mPeerID;
    }

    public String getContainerID() {
        return mContainerID;
    }

    public long getAccessoryID() {
        return mAccessoryID;
    }

    /**
     * Empty constructor
     */
    public SendFileRequest() {
    }

    /**
     * Constructor used to instantiate the object
     *
     * @param srcFile     : Path of the file that we want to send
     * @param destPath    : Destination path of the file
     * @param peerID      : ID of the peer agent to which we want to send the file
     * @param containerID : ID of the container
     * @param accID       : ID of the accessory
     */
    public SendFileRequest(String srcFile, String destPath, String peerID, String containerID, long accID) {
        mSrcFilePath = srcFile;
        mDestFilePath = destPath;
        mPeerID = peerID;
        mContainerID = containerID;
        mAccessoryID = accID;
    }

    /**
     * Generates the JSON object from a file to send object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        //Copy the content of the class to the JSON object
        json.put("SourcePath", mSrcFilePath);
        json.put("DestinationPath", mDestFilePath);
        json.put("PeerId", mPeerID);
        json.put("ContainerId", mContainerID);
        // Stored as a long, so fromJSON reads it back with getLong; any change to a key or a type
        // here must also be made there.
        json.put("AccessoryId", mAccessoryID);

        return json;
    }

    /**
     * Extracts the file to send object from JSON object.
     */
    public void fromJSON(final Object obj) throws JSONException {
        // obj must be a String holding JSON, or the cast throws ClassCastException. Every key is
        // required; a missing one throws JSONException after the earlier fields were already
        // replaced.
        JSONObject json = new JSONObject((String) obj);

        mSrcFilePath = json.getString("SourcePath");
        mDestFilePath = json.getString("DestinationPath");
        mPeerID = json.getString("PeerId");
        mContainerID = json.getString("ContainerId");
        mAccessoryID = json.getLong("AccessoryId");
    }
}
