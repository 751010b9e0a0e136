/*
 * Exposes an attribution-info object over Binder: asInterface picks a local object or an ef6
 * proxy, and dispatchTransaction answers codes 2 and 3.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class AttributionInfoStub extends e86 implements gf6 {
    public static gf6 asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
        return localInterface instanceof gf6 ? (gf6) localInterface : new ef6(iBinder);
    }

    public AttributionInfoStub(String str) {
        super(str);
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 2) {
            // Assumes every instance is a ze6; code 2 replies with its string a, code 3 with its
            // list c.
            ze6 info = (ze6) this;
            reply.writeNoException();
            reply.writeString(info.a);
            return true;
        }
        // Any other code returns false, meaning not handled.
        if (code != 3) {
            return false;
        }
        ze6 info2 = (ze6) this;
        reply.writeNoException();
        reply.writeList(info2.c);
        return true;
    }
}
