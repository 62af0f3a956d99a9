/*
 * Client-side proxy that packs a doCommand call into a Parcel and sends it through the wrapped
 * IBinder, used when asInterface finds no local object for that binder.
 */
package com.teltario.splendidcommandagent;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ISplendidCommandAgentServiceProxy implements ISplendidCommandAgentService {
    private IBinder remote;

    ISplendidCommandAgentServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    public String getInterfaceDescriptor() {
        return "com.teltario.splendidcommandagent.ISplendidCommandAgentService";
    }

    @Override
    public void doCommand(String command) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            // The token must match the descriptor the stub enforces, or the receiving side rejects
            // the call.
            data.writeInterfaceToken("com.teltario.splendidcommandagent.ISplendidCommandAgentService");
            data.writeString(command);
            this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Flags 0 makes the call synchronous, so the reply is filled in before this rethrows
            // any exception the remote side wrote into it.
            reply.readException();
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
