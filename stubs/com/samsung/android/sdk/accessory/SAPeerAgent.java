// Stand-in for com.samsung.android.sdk.accessory.SAPeerAgent of the Samsung Accessory SDK (vendor
// jar, not on Maven Central): the watch-side agent at the other end of an accessory connection.
// Here the watch can't be had: a test or device stand-in creates the peer and reads what the
// phone sends to it through a Receiver.
package com.samsung.android.sdk.accessory;

public class SAPeerAgent
{
    //! What the watch gets from the phone.
    public interface Receiver
    {
        void onReceive(int channelId, byte[] data);
    }

    private final String _peerId;
    private final String _profileVersion;
    private Receiver _receiver;

    public SAPeerAgent(String peerId, String profileVersion)
    {
        _peerId = peerId;
        _profileVersion = profileVersion;
    }

    public String getPeerId()
    {
        return _peerId;
    }

    public String getProfileVersion()
    {
        return _profileVersion;
    }

    public void setReceiver(Receiver receiver)
    {
        _receiver = receiver;
    }

    void deliver(int channelId, byte[] data)
    {
        if (null != _receiver)
        {
            _receiver.onReceive(channelId, data);
        }
    }
}
