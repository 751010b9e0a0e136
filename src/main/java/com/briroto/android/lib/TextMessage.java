package com.briroto.android.lib;

/**
 * Implementation of GTextMessage.
 */
public class TextMessage implements GTextMessage {
    /**
     * Constructor.
     *
     * @param received True if message was received, false if it was sent.
     * @param time Time this message was received/sent.
     * @param address Addresses for the text.
     * @param text The message itself.
     */
    public TextMessage( boolean received, long time, String address, String text ) {
        // A plain value holder. The address is kept as a single string exactly as given.
        mReceived = received;
        mTime = time;
        mAddress = address;
        mText = text;
    }

    /**
     * Addresses involved in this message.
     *
     * @return Addresses for the text.
     */
    @Override
    public String getAddress() {
        return( mAddress );
    }

    /**
     * The text itself.
     *
     * @return The message itself.
     */
    @Override
    public String getText() {
        return( mText );
    }

    /**
     * The time this text was received/sent.
     *
     * @return Time this message was received/sent.
     */
    @Override
    public long getTime() {
        return( mTime );
    }

    /**
     * Return whether this message was received or sent.
     *
     * @return True if message was received, false if it was sent.
     */
    @Override
    public boolean isReceived() {
        return mReceived;
    }

    /**
     * The fields are public and not final, so the getters return whatever was last assigned, not
     * necessarily the constructor values.
     */
    public boolean mReceived;
    public long mTime;
    public String mAddress;
    public String mText;
}
