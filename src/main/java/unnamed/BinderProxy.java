/*
 * Binder proxy that passes its IBinder and interface descriptor to se5.
 */
package unnamed;

import android.os.IBinder;

public final class BinderProxy extends se5 {
    public BinderProxy(IBinder iBinder, String descriptor) {
        super(iBinder, descriptor);
    }
}
