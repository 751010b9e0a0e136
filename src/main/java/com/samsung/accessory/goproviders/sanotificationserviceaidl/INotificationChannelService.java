/*
 * Defines a Binder IPC contract with five calls: send, dismiss and remove a notification, query
 * connection state, and show an error toast. Stub is the receiving side: a service subclasses it,
 * and onTransact unpacks each Parcel by transaction code and calls the matching method. Proxy is
 * the calling side: each method writes the interface token and its arguments in the order Stub
 * reads them, makes the transaction, then rethrows any remote exception through readException.
 * asInterface chooses between the two, returning the local object when the binder lives in the
 * same process and a Proxy otherwise.
 */
package com.samsung.accessory.goproviders.sanotificationserviceaidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface INotificationChannelService
  extends IInterface
{
  public abstract void dismissNotification(String id, String key)
    throws RemoteException;

  public abstract boolean isConnected()
    throws RemoteException;

  public abstract void removeNotification(String id)
    throws RemoteException;

  public abstract void sendNotification(String id, Bundle bundle)
    throws RemoteException;

  public abstract void showErrorToast(Bundle bundle)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements INotificationChannelService
  {

    /**
     * Every Proxy call writes this token, and every onTransact case checks it with
     * enforceInterface, so both sides must hold the same string.
     */
    private static final String DESCRIPTOR = "com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService";
    /**
     * The switch in onTransact and each Proxy transact call use these numbers as literals, so
     * renumbering a constant alone changes neither side. Both literals must be edited together.
     */
    static final int TRANSACTION_dismissNotification = 2;
    static final int TRANSACTION_isConnected = 5;
    static final int TRANSACTION_removeNotification = 3;
    static final int TRANSACTION_sendNotification = 1;
    static final int TRANSACTION_showErrorToast = 4;

    public Stub()
    {
      // Registers this object under the descriptor so that queryLocalInterface finds it for
      // callers in the same process.
      attachInterface(this, "com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService");
    }

    public static INotificationChannelService asInterface(IBinder binder)
    {
      // A null binder yields null rather than a Proxy.
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService");
      // A binder in the same process is used directly, which skips parcelling altogether.
      if ((localInterface != null) && ((localInterface instanceof INotificationChannelService)))
        return (INotificationChannelService)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Each case enforces the token before reading anything, so a caller using another descriptor
     * gets a SecurityException. Arguments are then read in exactly the order Proxy wrote them.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case 1:
      {
        data.enforceInterface("com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService");
        String id = data.readString();
        Bundle bundle = null;
        // A leading int tells whether a Bundle follows: 0 means null, and any other value means
        // the Bundle is parcelled next. For example, Proxy writes 1 and then the bundle for a
        // non-null argument.
        if (data.readInt() != 0)
          bundle = Bundle.CREATOR.createFromParcel(data);
        sendNotification(id, bundle);
        // The no-exception header is written before any result, because Proxy calls readException
        // before reading return values.
        reply.writeNoException();
        return true;
      }
      case 2:
      {
        data.enforceInterface("com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService");
        String id = data.readString();
        String key = data.readString();
        dismissNotification(id, key);
        reply.writeNoException();
        return true;
      }
      case 3:
      {
        data.enforceInterface("com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService");
        String id = data.readString();
        removeNotification(id);
        reply.writeNoException();
        return true;
      }
      case 4:
      {
        data.enforceInterface("com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService");
        Bundle bundle = null;
        if (data.readInt() != 0)
          bundle = Bundle.CREATOR.createFromParcel(data);
        showErrorToast(bundle);
        reply.writeNoException();
        return true;
      }
      case 5:
      {
        data.enforceInterface("com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService");
        boolean connected = isConnected();
        reply.writeNoException();
        // A boolean travels as an int: 1 for true, 0 for false. Proxy treats any non-zero value as
        // true.
        reply.writeInt(connected ? 1 : 0);
        return true;
      }
      // Interface descriptor query
      case 1598968902:
        reply.writeString("com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService");
        return true;
      default:
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
      }
    }

    public static class Proxy
      implements INotificationChannelService
    {
      /**
       * The remote binder that every call transacts on; asBinder returns it.
       */
      private IBinder mRemote;

      public Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public void dismissNotification(String id, String key)
        throws RemoteException
      {
        // Both parcels come from the pool and are recycled in finally, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService");
          data.writeString(id);
          data.writeString(key);
          // Flags of 0 make this a two-way call, blocking until the service replies.
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getInterfaceDescriptor()
      {
        return "com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService";
      }

      public boolean isConnected()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService");
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          // Read after readException, because the status header comes before the result in the
          // reply.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void removeNotification(String id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService");
          data.writeString(id);
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void sendNotification(String id, Bundle bundle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService");
          data.writeString(id);
          // Mirrors the null flag that Stub reads in case 1, so a null bundle arrives as null.
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void showErrorToast(Bundle bundle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService");
          // Same null-flag encoding as sendNotification, read by case 4.
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
