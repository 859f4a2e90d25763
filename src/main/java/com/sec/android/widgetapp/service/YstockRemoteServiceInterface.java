/*
 * Declares a request interface that registers and unregisters YstockRemoteServiceCallback
 * listeners and offers seven lookups, each taking a symbol, with the three chart calls also taking
 * a duration. Its Stub is the receiving end: onTransact checks the interface token, reads the
 * String or Binder arguments in order, calls the abstract method and writes an empty success
 * header into the reply. Every method returns void, so no lookup result comes back in the reply;
 * data has to travel another way, such as through the registered callbacks.
 */
package com.sec.android.widgetapp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface YstockRemoteServiceInterface extends IInterface {

    public abstract void getCurrency(String symbol) throws RemoteException;

    public abstract void getCurrencyChart(String symbol, String duration) throws RemoteException;

    public abstract void getIndexChart(String symbol, String duration) throws RemoteException;

    public abstract void getIndexInfo(String symbol) throws RemoteException;

    public abstract void getStockChart(String symbol, String duration) throws RemoteException;

    public abstract void getStockInfo(String symbol) throws RemoteException;

    /**
     * Registration uses transaction codes 1 and 2; the lookups use codes 3 to 9.
     */
    public abstract void registerCallback(YstockRemoteServiceCallback callback) throws RemoteException;

    public abstract void searchStock(String symbol) throws RemoteException;

    public abstract void unregisterCallback(YstockRemoteServiceCallback callback) throws RemoteException;

    public abstract static class Stub extends Binder implements YstockRemoteServiceInterface
    {

        public Stub()
        {
            // Lets a same-process caller find this object through queryLocalInterface under
            // DESCRIPTOR.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException
        {
            switch (code)
            {
            // Although default is placed first, it is taken only for codes with no case below,
            // since a switch matches by value, not by position.
            default:
                return super.onTransact(code, data, reply, flags);

            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case 1:
            	 data.enforceInterface(DESCRIPTOR);
                 // The callback Stub's asInterface wraps the received Binder: a null Binder passes
                 // null to registerCallback, a local one passes the listener object itself, and a
                 // remote one passes a Proxy.
                 YstockRemoteServiceCallback _callback = YstockRemoteServiceCallback.Stub.asInterface(data.readStrongBinder());
                 registerCallback(_callback);
                 // Writes the success header that the caller reads before its call returns; these
                 // requests are two-way, unlike the callback notifications.
                 reply.writeNoException();
                 return true;

            case 2:
                data.enforceInterface(DESCRIPTOR);
                YstockRemoteServiceCallback _unregisterCallback_callback = YstockRemoteServiceCallback.Stub.asInterface(data.readStrongBinder());
                unregisterCallback(_unregisterCallback_callback);
                reply.writeNoException();
                return true;

            case 3:
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                searchStock(_arg0);
                reply.writeNoException();
                return true;

            case 4:
                data.enforceInterface(DESCRIPTOR);
                String _arg1 = data.readString();
                getStockInfo(_arg1);
                reply.writeNoException();
                return true;

            case 5:
                data.enforceInterface(DESCRIPTOR);
                // The strings are read in the order the sender wrote them, symbol first and then
                // duration, so reordering these reads would swap the arguments.
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                getStockChart(_arg2, _arg3);
                reply.writeNoException();
                return true;

            case 6:
                data.enforceInterface(DESCRIPTOR);
                String _arg4 = data.readString();
                getCurrency(_arg4);
                reply.writeNoException();
                return true;

            case 7:
                data.enforceInterface(DESCRIPTOR);
                String _arg5 = data.readString();
                String _arg6 = data.readString();
                getCurrencyChart(_arg5, _arg6);
                reply.writeNoException();
                return true;

            case 8:
                data.enforceInterface(DESCRIPTOR);
                String _arg7 = data.readString();
                getIndexInfo(_arg7);
                reply.writeNoException();
                return true;

            case 9:
                data.enforceInterface(DESCRIPTOR);
                String _arg8 = data.readString();
                String _arg9 = data.readString();
                getIndexChart(_arg8, _arg9);
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Must equal the token every caller writes, or enforceInterface throws.
         */
        private static final String DESCRIPTOR = "com.yahoofinance.revival.service.YstockRemoteServiceInterface";
    }

}
