/*
 * Carries eight one-way notifications across a Binder connection: seven each hold one Map and one
 * holds an int. A sender gets an object through Stub.asInterface. In the same process that object
 * is the receiver itself; otherwise it is a Proxy that writes the interface token and the argument
 * into a Parcel and sends them under a fixed transaction code. The receiver's Stub.onTransact
 * checks the token, reads the argument back and calls the matching abstract method. Both sides
 * must agree on DESCRIPTOR and on the code assigned to each method.
 */
package com.sec.android.widgetapp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Each method is a single notification; because Proxy sends every one with flag 1 (one-way), an
 * exception thrown in a remote receiver never reaches the sender.
 */
public abstract interface YstockRemoteServiceCallback extends IInterface {

    public abstract void CurrencyArrived(Map map) throws RemoteException;

    public abstract void CurrencyChartArrived(Map map) throws RemoteException;

    public abstract void IndexChartArrived(Map map) throws RemoteException;

    public abstract void IndexInfoArrived(Map map) throws RemoteException;

    public abstract void SearchStockArrived(Map map) throws RemoteException;

    public abstract void StockChartArrived(Map map) throws RemoteException;

    public abstract void StockInfoArrived(Map map) throws RemoteException;

    /**
     * This is the only notification without a Map; its int is carried under transaction code 8.
     */
    public abstract void errorReport(int errorType) throws RemoteException;

    /**
     * Receiving side: a subclass implements the eight methods and is handed out as a Binder, while
     * the nested Proxy is the sending side for a Binder that lives in another process.
     */
    public abstract static class Stub extends Binder
                implements YstockRemoteServiceCallback
    {
        /**
         * Holds only the remote Binder; each method obtains a fresh Parcel, sends it and recycles
         * it, so a Proxy keeps no state between calls.
         */
        private static class Proxy
                    implements YstockRemoteServiceCallback
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public void CurrencyArrived(Map currencyInfo)
                        throws RemoteException
            {
                // No reply Parcel is obtained because the transaction is one-way.
                Parcel _data = Parcel.obtain();
                try
                {
                    // The token must be written first, because the receiving Stub's
                    // enforceInterface reads it before the Map and rejects a mismatch.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(currencyInfo);
                    // Code 4 must match the case 4 branch in onTransact; flag 1 is FLAG_ONEWAY, so
                    // transact returns without waiting for the receiver, and reply is null.
                    mRemote.transact(4, _data, null, 1);
                }
                finally
                {
                    // Recycling in finally returns the Parcel to the pool even when writeMap or
                    // transact throws.
                    _data.recycle();
                }
            }

            public void CurrencyChartArrived(Map currencyHistoricData)
                        throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(currencyHistoricData);
                    // Code 5 pairs with CurrencyChartArrived in onTransact's table.
                    mRemote.transact(5, _data, null, 1);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public void IndexChartArrived(Map indexChartInfo)
                        throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(indexChartInfo);
                    // Code 7 is used here and 6 is used for IndexInfoArrived, so the numbers
                    // follow onTransact's table, not the order of methods in this class.
                    mRemote.transact(7, _data, null, 1);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public void IndexInfoArrived(Map indexInfo)
                        throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(indexInfo);
                    // Code 6 pairs with IndexInfoArrived in onTransact.
                    mRemote.transact(6, _data, null, 1);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public void SearchStockArrived(Map list)
                        throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(list);
                    // Code 1 is SearchStockArrived, the lowest code in the table.
                    mRemote.transact(1, _data, null, 1);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public void StockChartArrived(Map response)
                        throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(response);
                    // Code 3 pairs with StockChartArrived in onTransact.
                    mRemote.transact(3, _data, null, 1);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public void StockInfoArrived(Map response)
                        throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(response);
                    // Code 2 pairs with StockInfoArrived in onTransact.
                    mRemote.transact(2, _data, null, 1);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public void errorReport(int error)
                        throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(error);
                    // Same one-way pattern with writeInt in place of writeMap; case 8 reads the
                    // value back with readInt.
                    mRemote.transact(8, _data, null, 1);
                }
                finally
                {
                    _data.recycle();
                }
            }

            /**
             * Binder of the receiving process, set once in the constructor and returned by
             * asBinder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
            	super();
                mRemote = remote;
            }
        }


        public Stub()
        {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it and asInterface can skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public static YstockRemoteServiceCallback asInterface(IBinder obj)
        {
            // A null Binder yields a null callback rather than a Proxy around nothing.
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // For a Binder from this process the Stub itself comes back and its methods run
            // directly with no Parcel; a Binder from another process gets new Proxy(obj).
            if (iin != null && (iin instanceof YstockRemoteServiceCallback))
                return (YstockRemoteServiceCallback)iin;
            else
                return new Proxy(obj);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException
        {
            switch (code)
            {
            // Answers the descriptor query; this is the only branch that writes to reply.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case 1:
                // Throws a SecurityException if the token the sender wrote differs from
                // DESCRIPTOR, before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                // The class loader of the concrete subclass is used to rebuild any Parcelable or
                // custom-class values inside the map.
                Map _arg0 = data.readHashMap(getClass().getClassLoader());
                // No reply is written, because senders use one-way transactions.
                SearchStockArrived(_arg0);
                return true;

            case 2:
                data.enforceInterface(DESCRIPTOR);
                Map _arg1 = data.readHashMap(getClass().getClassLoader());
                StockInfoArrived(_arg1);
                return true;

            case 3:
                data.enforceInterface(DESCRIPTOR);
                Map _arg2 = data.readHashMap(getClass().getClassLoader());
                StockChartArrived(_arg2);
                return true;

            case 4:
                data.enforceInterface(DESCRIPTOR);
                Map _arg3 = data.readHashMap(getClass().getClassLoader());
                CurrencyArrived(_arg3);
                return true;

            case 5:
                data.enforceInterface(DESCRIPTOR);
                Map _arg4 = data.readHashMap(getClass().getClassLoader());
                CurrencyChartArrived(_arg4);
                return true;

            case 6:
                data.enforceInterface(DESCRIPTOR);
                Map _arg5 = data.readHashMap(getClass().getClassLoader());
                IndexInfoArrived(_arg5);
                return true;

            case 7:
                data.enforceInterface(DESCRIPTOR);
                Map _arg6 = data.readHashMap(getClass().getClassLoader());
                IndexChartArrived(_arg6);
                return true;

            case 8:
                data.enforceInterface(DESCRIPTOR);
                // Unlike the other cases, this one reads an int rather than a map.
                int _arg7 = data.readInt();
                errorReport(_arg7);
                return true;
            }
            // Codes other than 1 to 8 and INTERFACE_TRANSACTION fall back to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Both sides compare tokens against this exact string, so changing it breaks every peer
         * that still uses the old value.
         */
        private static final String DESCRIPTOR = "com.yahoofinance.revival.service.YstockRemoteServiceCallback";
    }

}
