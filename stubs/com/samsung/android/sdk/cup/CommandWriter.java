// Stand-in for the command channel of the Samsung CUP ("Scup") SDK for the Gear Fit band (vendor
// jar, not on Maven Central): the CommandStream a dialog writes to, plus the connection to the
// band's host service and the callbacks the copied SDK classes (ScupDialog, ScupDevice) register.
package com.samsung.android.sdk.cup;

public abstract class CommandWriter extends CommandStream
{
    //! Used by ScupDialog: the link to the band for drawing dialogs.
    public interface CommandListener
    {
        int onConnected();

        int onDisconnected();

        int onError();
    }

    //! Used by ScupDevice: the host service is bound and ready.
    public interface ConnectionCallbacks
    {
        int onConnect();

        int onDisconnect();

        int onReady();
    }

    public abstract void setListener(CommandListener listener);

    public abstract void setConnectionCallbacks(ConnectionCallbacks callbacks);

    public abstract void connect(String service);

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract void bind(String service);

    public abstract boolean isBound();
}
