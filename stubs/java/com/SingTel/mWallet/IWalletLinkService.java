// Stand-in for the AIDL interface com.SingTel.mWallet.IWalletLinkService exported by the separate wallet app (client side).
package com.SingTel.mWallet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWalletLinkService extends IInterface
{
	public static abstract class Stub extends Binder implements IWalletLinkService
	{
		private static final String DESCRIPTOR = "com.SingTel.mWallet.IWalletLinkService";

		static final int TRANSACTION_executeWallet = 1;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IWalletLinkService asInterface(IBinder obj)
		{
			if (obj == null)
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IWalletLinkService)
			{
				return (IWalletLinkService) iin;
			}
			return new Proxy(obj);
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

				case TRANSACTION_executeWallet:
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					String _arg1 = data.readString();
					String _arg2 = data.readString();
					this.executeWallet(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IWalletLinkService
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

			@Override
			public void executeWallet(String msisdn, String encryptedPin, String mode) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(msisdn);
					_data.writeString(encryptedPin);
					_data.writeString(mode);
					mRemote.transact(Stub.TRANSACTION_executeWallet, _data, _reply, 0);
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

	public void executeWallet(String msisdn, String encryptedPin, String mode) throws RemoteException;
}
