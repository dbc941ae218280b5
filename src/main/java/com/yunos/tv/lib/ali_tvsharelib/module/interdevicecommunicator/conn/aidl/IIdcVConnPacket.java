/*
 * Defines a cross-process packet contract with four calls (pre_encode, length, encode, decode) and
 * the Binder code that carries them. A caller turns an IBinder into the interface with
 * Stub.asInterface. In the same process it gets the local Stub and calls run directly. Otherwise
 * it gets a Proxy that writes the interface token and the arguments into a Parcel, sends a
 * numbered transaction and reads the result back. On the serving side, Stub.onTransact checks the
 * token, unpacks the arguments, calls the local implementation and writes the reply. encode passes
 * its byte array both ways, so the remote side's changes land in the caller's array.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIdcVConnPacket extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket {
		private static final String DESCRIPTOR = "com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket";

		/**
		 * Each method has its own transaction number. Proxy sends it and onTransact switches on
		 * it, so both ends must map numbers to methods the same way.
		 */
		static final int TRANSACTION_pre_encode = (IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_length = (IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_encode = (IBinder.FIRST_CALL_TRANSACTION + 2);

		static final int TRANSACTION_decode = (IBinder.FIRST_CALL_TRANSACTION + 3);

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IIdcVConnPacket interface, generating
		 * a proxy if needed.
		 */
		public static com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface returns an object only for a Stub in this process registered
			// under the same descriptor. In that case no Parcel is used and encode works on the
			// caller's array directly.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (((iin != null) && (iin instanceof com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket))) {
				return ((com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket)iin);
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_pre_encode: {
					// enforceInterface rejects a Parcel whose token differs from DESCRIPTOR, which
					// is the token each Proxy method writes first.
					data.enforceInterface(DESCRIPTOR);
					this.pre_encode();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_length: {
					data.enforceInterface(DESCRIPTOR);
					int _result = this.length();
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_encode: {
					data.enforceInterface(DESCRIPTOR);
					byte[] _arg0;
					_arg0 = data.createByteArray();
					this.encode(_arg0);
					reply.writeNoException();
					// The array, possibly changed by encode, is written back so the Proxy can copy
					// it into the caller's array.
					reply.writeByteArray(_arg0);
					return true;
				}
				case TRANSACTION_decode: {
					data.enforceInterface(DESCRIPTOR);
					byte[] _arg0;
					_arg0 = data.createByteArray();
					boolean _result = this.decode(_arg0);
					reply.writeNoException();
					// Booleans travel as an int, 1 for true and 0 for false; the Proxy reads any
					// nonzero value as true.
					reply.writeInt(((_result)?(1):(0)));
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void pre_encode() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_pre_encode, _data, _reply, 0);
					// readException rethrows an exception that the remote side reported in its
					// reply, before any result is read.
					_reply.readException();
				}
				finally {
					// Both Parcels are recycled in finally, so they go back to the pool even when
					// transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			public int length() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_length, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public void encode(byte[] _data0) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(_data0);
					mRemote.transact(Stub.TRANSACTION_encode, _data, _reply, 0);
					_reply.readException();
					// readByteArray fills _data0 in place. The reply array must have the same
					// length as _data0, otherwise Parcel throws.
					_reply.readByteArray(_data0);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean decode(byte[] _data0) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(_data0);
					mRemote.transact(Stub.TRANSACTION_decode, _data, _reply, 0);
					_reply.readException();
					_result = (0!=_reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

	}
	public void pre_encode() throws RemoteException;

	public int length() throws RemoteException;

	public void encode(byte[] _data) throws RemoteException;

	public boolean decode(byte[] _data) throws RemoteException;
}
