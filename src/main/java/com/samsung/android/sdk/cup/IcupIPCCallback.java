/*
 * Defines a Binder contract with one call, which takes a ParcelData and returns one, and provides
 * both ends of that call. Stub is the receiving side: onTransact unpacks transaction code 1, calls
 * the subclass's process and writes the result back. asInterface gives callers either the local
 * object itself or a Proxy that marshals the same call through a remote binder. Both sides write a
 * nullable ParcelData as an int flag (1 for present, 0 for null) followed by its parcelled form,
 * so the proxy and the stub must keep that layout in step.
 */
package com.samsung.android.sdk.cup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IcupIPCCallback extends IInterface
{
    public static abstract class Stub extends Binder implements IcupIPCCallback
    {
        private static class Proxy implements IcupIPCCallback
        {
            /**
             * Binder that every call is forwarded to through transact.
             */
            private android.os.IBinder remote;
            
            Proxy(android.os.IBinder iBinder) {
                super();
                this.remote = iBinder;
            }
            
            public android.os.IBinder asBinder() {
                return this.remote;
            }
            
            @Override
            public ParcelData process(final ParcelData parcelData) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    // Stub.onTransact checks this token with enforceInterface, which rejects a
                    // parcel carrying a different descriptor.
                    data.writeInterfaceToken("com.samsung.android.sdk.cup.IcupIPCCallback");
                    if (parcelData != null) {
                        data.writeInt(1);
                        parcelData.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes the call block, so reply already holds the result when
                    // transact returns.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception that the remote side recorded in the reply. It must
                    // run before the flag and payload are read, because the stub writes the
                    // exception header first.
                    reply.readException();
                    return reply.readInt() != 0 ? ParcelData.CREATOR.createFromParcel(reply) : null;
                }
                finally {
                    // Both parcels come from a pool and go back to it even when transact or
                    // unparcelling throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
        
        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object,
            // so same-process callers skip the proxy.
            this.attachInterface(this, "com.samsung.android.sdk.cup.IcupIPCCallback");
        }
        
        /**
         * Returns null for a null binder and the object itself when it is local and implements the
         * interface. Otherwise it returns a new Proxy on every call.
         */
        public static IcupIPCCallback asInterface(final android.os.IBinder binder) {
            IcupIPCCallback icupIPCCallback = null;
            if (binder != null) {
                final IInterface localInterface = binder.queryLocalInterface("com.samsung.android.sdk.cup.IcupIPCCallback");
                if (localInterface != null && localInterface instanceof IcupIPCCallback) {
                    icupIPCCallback = (IcupIPCCallback)localInterface;
                }
                else {
                    return new Proxy(binder);
                }
            }
            return icupIPCCallback;
        }
        
        public android.os.IBinder asBinder() {
            return this;
        }
        
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            boolean b = true;
            switch (code) {
                // Answers a descriptor query by writing the interface name and returning true,
                // without calling process.
                case 1598968902: {
                    reply.writeString("com.samsung.android.sdk.cup.IcupIPCCallback");
                    break;
                }
                case 1: {
                    data.enforceInterface("com.samsung.android.sdk.cup.IcupIPCCallback");
                    ParcelData argument;
                    if (data.readInt() != 0) {
                        argument = ParcelData.CREATOR.createFromParcel(data);
                    }
                    else {
                        argument = null;
                    }
                    final ParcelData result = this.process(argument);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // The result is written with flag 1, the return-value flag, unlike the 0
                        // the proxy passes for the argument.
                        result.writeToParcel(reply, 1);
                        break;
                    }
                    reply.writeInt(0);
                    break;
                }
                default: {
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            return b;
        }
    }
    
    ParcelData process(final ParcelData parcelData) throws RemoteException;
}
