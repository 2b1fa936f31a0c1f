/*
 * Binder IPC contract with one call, sendMessage(String) returning boolean. Stub is the receiving
 * side: onTransact checks the interface token, reads the string, calls the real sendMessage and
 * writes back 1 or 0. Proxy is the calling side: it writes the token and the string into a Parcel,
 * transacts and reads the result. asInterface returns the local Stub within the same process and
 * otherwise wraps the binder in a Proxy.
 */
package com.quarilia.commons.socket.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBackService extends IInterface {

    boolean sendMessage(String wareid) throws RemoteException;

    abstract class Stub extends Binder implements IBackService {

        /**
         * The descriptor written by Proxy must equal the one enforceInterface checks in
         * onTransact, or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.quarilia.commons.socket.service.IBackService";

        /**
         * The sole transaction code; Stub and Proxy must agree on it.
         */
        static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The constructor's attachInterface lets queryLocalInterface find the Stub in the same
         * process, so calls skip parceling; a null binder gives null.
         */
        public static IBackService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if ((iIn != null) && (iIn instanceof IBackService)) {
                return ((IBackService) iIn);
            }
            return new IBackService.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code) {
                // Answers descriptor queries with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return (true);
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String wareid = data.readString();
                    boolean result = sendMessage(wareid);
                    // The reply is written in the order Proxy reads it: the exception header
                    // consumed by readException, then the int.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return (true);
                }
                default: {
                    return (super.onTransact(code, data, reply, flag));
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return (this);
        }

        private static class Proxy implements IBackService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return (mRemote);
            }

            public String getInterfaceDescriptor() {
                return (DESCRIPTOR);
            }

            @Override
            public boolean sendMessage(String wareid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(wareid);
                    mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
                    // This rethrows an exception the receiving side wrote; otherwise any nonzero
                    // int means true.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
