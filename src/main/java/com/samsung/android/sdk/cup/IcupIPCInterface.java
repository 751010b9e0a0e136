/*
 * Declares the Binder contract a client uses to reach a service. submit sends a ParcelData and
 * gets an int back, query trades one string for another, and registerCallback passes an
 * IcupIPCCallback together with a string. Stub.onTransact maps codes 1, 2 and 3 to
 * registerCallback, submit and query on the implementing subclass. Proxy writes the same codes and
 * argument layouts on the calling side, so the two must change together. Because the callback
 * travels as a binder, the service can later call process back in the registering process.
 */
package com.samsung.android.sdk.cup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IcupIPCInterface extends IInterface
{
    /**
     * Sent as code 2. A present/null int flag comes before the parcelled argument.
     */
    int submit(final ParcelData parcelData) throws RemoteException;
    
    String query(final String s) throws RemoteException;
    
    /**
     * Sent as code 1. A null callback travels as a null binder and reaches the stub as null
     * through IcupIPCCallback.Stub.asInterface.
     */
    void registerCallback(final IcupIPCCallback icupIPCCallback, final String s) throws RemoteException;
    
    public static abstract class Stub extends Binder implements IcupIPCInterface
    {
        private static class Proxy implements IcupIPCInterface
        {
            private android.os.IBinder remote;
            
            Proxy(final android.os.IBinder remote) {
                super();
                this.remote = remote;
            }
            
            public android.os.IBinder asBinder() {
                return this.remote;
            }
            
            @Override
            public void registerCallback(final IcupIPCCallback icupIPCCallback, final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.sdk.cup.IcupIPCInterface");
                    // Only the callback's binder crosses the call. The stub rebuilds a callable
                    // object from it, which is a proxy when the binder comes from another process.
                    android.os.IBinder asBinder;
                    if (icupIPCCallback != null) {
                        asBinder = icupIPCCallback.asBinder();
                    }
                    else {
                        asBinder = null;
                    }
                    data.writeStrongBinder(asBinder);
                    // The string follows the binder, the order in which the stub reads them.
                    data.writeString(s);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public int submit(final ParcelData parcelData) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.sdk.cup.IcupIPCInterface");
                    if (parcelData != null) {
                        data.writeInt(1);
                        parcelData.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // Reply carries the exception header and then the int the service returned.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public String query(final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.sdk.cup.IcupIPCInterface");
                    // Parcel writes a null string in a form that reads back as null.
                    data.writeString(s);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
        
        /**
         * Resolves a binder the same way as IcupIPCCallback.Stub.asInterface: null for null, the
         * local object when one is found, otherwise a fresh Proxy.
         */
        public static IcupIPCInterface asInterface(final android.os.IBinder binder) {
            IcupIPCInterface icupIPCInterface = null;
            if (binder != null) {
                final IInterface localInterface = binder.queryLocalInterface("com.samsung.android.sdk.cup.IcupIPCInterface");
                if (localInterface != null && localInterface instanceof IcupIPCInterface) {
                    icupIPCInterface = (IcupIPCInterface)localInterface;
                }
                else {
                    return new Proxy(binder);
                }
            }
            return icupIPCInterface;
        }
        
        /**
         * Each handled case checks the descriptor token, reads arguments in the order Proxy wrote
         * them and calls the subclass. It writes the no-exception header before any return value.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            boolean b = true;
            switch (code) {
                // Answers a descriptor query with the interface name, without touching the
                // subclass.
                case 1598968902: {
                    reply.writeString("com.samsung.android.sdk.cup.IcupIPCInterface");
                    break;
                }
                case 1: {
                    data.enforceInterface("com.samsung.android.sdk.cup.IcupIPCInterface");
                    // The binder is read before the string, matching the proxy. asInterface turns
                    // it into a callable callback, or null if none was sent.
                    this.registerCallback(IcupIPCCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    break;
                }
                case 2: {
                    data.enforceInterface("com.samsung.android.sdk.cup.IcupIPCInterface");
                    ParcelData argument;
                    if (data.readInt() != 0) {
                        argument = ParcelData.CREATOR.createFromParcel(data);
                    }
                    else {
                        argument = null;
                    }
                    final int submit = this.submit(argument);
                    reply.writeNoException();
                    // The int goes after the exception header, which is where Proxy.submit reads
                    // it.
                    reply.writeInt(submit);
                    break;
                }
                case 3: {
                    data.enforceInterface("com.samsung.android.sdk.cup.IcupIPCInterface");
                    final String query = this.query(data.readString());
                    reply.writeNoException();
                    reply.writeString(query);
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
}
