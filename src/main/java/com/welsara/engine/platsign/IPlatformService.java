// Mirrors the AIDL interface of the platform service that PlatSignatureWrapper binds to.
package com.welsara.engine.platsign;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlatformService extends IInterface {

    String getCertification() throws RemoteException;

    String getFlashID() throws RemoteException;

    String getSeries() throws RemoteException;

    public static abstract class Stub extends Binder implements IPlatformService {

        private static final String DESCRIPTOR = "com.welsara.engine.platsign.IPlatformService";

        static final int TRANSACTION_getCertification = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getFlashID = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSeries = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, otherwise a proxy that calls across. */
        public static IPlatformService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPlatformService) {
                return (IPlatformService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String result;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getCertification:
                    data.enforceInterface(DESCRIPTOR);
                    result = getCertification();
                    break;
                case TRANSACTION_getFlashID:
                    data.enforceInterface(DESCRIPTOR);
                    result = getFlashID();
                    break;
                case TRANSACTION_getSeries:
                    data.enforceInterface(DESCRIPTOR);
                    result = getSeries();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static class Proxy implements IPlatformService {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getCertification() throws RemoteException {
                return callForString(TRANSACTION_getCertification);
            }

            @Override
            public String getFlashID() throws RemoteException {
                return callForString(TRANSACTION_getFlashID);
            }

            @Override
            public String getSeries() throws RemoteException {
                return callForString(TRANSACTION_getSeries);
            }

            private String callForString(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
