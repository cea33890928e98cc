/*
 * Carries the game client's state reports across processes over Binder. A caller gets an
 * IGameStateService from Stub.asInterface: in the same process that is the service's own Stub,
 * elsewhere a Proxy. The Proxy packs each call's arguments into a Parcel behind the interface
 * token and sends it under a numbered transaction code. On the service side, Stub.onTransact
 * checks the token, reads the arguments back in the same order, calls the implementation and
 * writes an empty reply, so each call waits for the service and returns nothing.
 */
package com.tencent.gamesdk.plugin.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Java form of the game SDK's AIDL contract: the game client binds the helper's service and
 * reports its state through these calls.
 */
public interface IGameStateService extends IInterface {

    /**
     * inGame crosses the binder as an int, 1 or 0.
     */
    void notifyGameState(String gameId, String openId, boolean inGame) throws RemoteException;

    void notifyGameStart(String gameId, String playersInfo) throws RemoteException;

    void notifyGameEvent(String gameId, String openId, String eventName) throws RemoteException;

    void broadcastHeartbeat(String gameId, String openId, boolean inGame) throws RemoteException;

    void sdkInited() throws RemoteException;

    void reqPermission() throws RemoteException;

    abstract class Stub extends Binder implements IGameStateService {
        /**
         * Written as the interface token by every proxy call and checked by onTransact, so both
         * sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.tencent.gamesdk.plugin.aidl.IGameStateService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order; the proxy and
         * onTransact must agree, so changing a number or the order breaks callers built against
         * the other side.
         */
        static final int TRANSACTION_notifyGameState = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_notifyGameStart = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_notifyGameEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_broadcastHeartbeat = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_sdkInited = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_reqPermission = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
            // returns it for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the caller is in this process, else a proxy that sends each call
         * through the binder.
         */
        public static IGameStateService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls skip parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IGameStateService) {
                return (IGameStateService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's request for the interface name with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_notifyGameState:
                    // Throws SecurityException when the parcel's token is not DESCRIPTOR; the
                    // arguments are then read in the exact order Proxy wrote them, and a nonzero
                    // int becomes true.
                    data.enforceInterface(DESCRIPTOR);
                    notifyGameState(data.readString(), data.readString(), data.readInt() != 0);
                    // The empty success marker that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notifyGameStart:
                    data.enforceInterface(DESCRIPTOR);
                    notifyGameStart(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notifyGameEvent:
                    data.enforceInterface(DESCRIPTOR);
                    notifyGameEvent(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_broadcastHeartbeat:
                    data.enforceInterface(DESCRIPTOR);
                    broadcastHeartbeat(data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sdkInited:
                    data.enforceInterface(DESCRIPTOR);
                    sdkInited();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reqPermission:
                    data.enforceInterface(DESCRIPTOR);
                    reqPermission();
                    reply.writeNoException();
                    return true;
                default:
                    // Other codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGameStateService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so the object can be passed on
                // across processes.
                return remote;
            }

            @Override
            public void notifyGameState(String gameId, String openId, boolean inGame) throws RemoteException {
                Parcel data = Parcel.obtain();
                // Each proxy call writes the token first, then the arguments in the order
                // onTransact reads them.
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(gameId);
                data.writeString(openId);
                data.writeInt(inGame ? 1 : 0);
                call(TRANSACTION_notifyGameState, data);
            }

            @Override
            public void notifyGameStart(String gameId, String playersInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(gameId);
                data.writeString(playersInfo);
                call(TRANSACTION_notifyGameStart, data);
            }

            @Override
            public void notifyGameEvent(String gameId, String openId, String eventName) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(gameId);
                data.writeString(openId);
                data.writeString(eventName);
                call(TRANSACTION_notifyGameEvent, data);
            }

            @Override
            public void broadcastHeartbeat(String gameId, String openId, boolean inGame) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(gameId);
                data.writeString(openId);
                data.writeInt(inGame ? 1 : 0);
                call(TRANSACTION_broadcastHeartbeat, data);
            }

            @Override
            public void sdkInited() throws RemoteException {
                // No arguments: the parcel carries the token only.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(TRANSACTION_sdkInited, data);
            }

            @Override
            public void reqPermission() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(TRANSACTION_reqPermission, data);
            }

            /**
             * Sends the call, waits for the reply and rethrows an exception the service wrote.
             * Both parcels are recycled.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flag 0 makes this a two-way call: the thread blocks until the service's
                    // onTransact returns and the reply is filled.
                    remote.transact(code, data, reply, 0);
                    // Consumes the marker written by writeNoException; any other header found
                    // there is turned into an exception on this thread.
                    reply.readException();
                } finally {
                    reply.recycle();
                    // data comes from the calling method, which hands it over; recycling it here
                    // returns it to the pool even when transact throws.
                    data.recycle();
                }
            }
        }
    }
}
