/*
 * Defines a Binder IPC contract with one call, executeStarTrek, that carries two strings from a
 * client process to a service. Stub is the service-side base: a service subclasses it and returns
 * it from onBind, and onTransact unpacks each incoming parcel into an executeStarTrek call.
 * Clients turn the IBinder they receive into the interface through asInterface, which yields the
 * Stub itself within one process or a Proxy that parcels every call. Proxy writes and Stub reads
 * the token and both strings in the same order, so the two sides must change together.
 */
package com.welnozo.dash.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStarTrekLinkService extends IInterface
{
    public static abstract class Stub extends Binder implements IStarTrekLinkService
    {
        /**
         * Interface token written by every Proxy call and checked by enforceInterface; it must be
         * identical on both ends of the connection.
         */
        private static final String DESCRIPTOR = "com.welnozo.dash.android.aidl.IStarTrekLinkService";

        static final int TRANSACTION_executeStarTrek = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * queryLocalInterface finds the Stub only in the same process, so local callers skip
         * parceling; a null binder gives null rather than a Proxy.
         */
        public static IStarTrekLinkService asInterface(IBinder obj)
        {
            IStarTrekLinkService result = null;
            if (obj == null)
            {
                result = null;
            }
            else
            {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof IStarTrekLinkService)
                {
                    result = ((IStarTrekLinkService) iin);
                }
                else
                {
                    result = new Proxy(obj);
                }
            }
            return result;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_executeStarTrek:
                    // Refuses a parcel whose token differs from DESCRIPTOR before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.executeStarTrek(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IStarTrekLinkService
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void executeStarTrek(String msisdn, String encryptedPin) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msisdn);
                    _data.writeString(encryptedPin);
                    // Flags 0 make the call synchronous, so it waits for the service;
                    // readException then rethrows any exception the service reported, such as a
                    // SecurityException.
                    mRemote.transact(Stub.TRANSACTION_executeStarTrek, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    public void executeStarTrek(String MSISDN, String EncryptedPIN) throws RemoteException;
}
