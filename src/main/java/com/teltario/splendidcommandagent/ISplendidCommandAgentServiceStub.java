/*
 * Server-side base for the command interface: a Binder that decodes incoming transactions and
 * hands them to the subclass's doCommand. asInterface turns an IBinder into the interface,
 * returning the object itself when it is local and a proxy otherwise. The descriptor string
 * attached in the constructor, written by the proxy and checked in onTransact has to be identical
 * in all three places.
 */
package com.teltario.splendidcommandagent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ISplendidCommandAgentServiceStub extends Binder implements ISplendidCommandAgentService {
    public ISplendidCommandAgentServiceStub() {
        // Attaching the descriptor is what lets queryLocalInterface in asInterface find this
        // object for same-process callers.
        this.attachInterface(this, "com.teltario.splendidcommandagent.ISplendidCommandAgentService");
    }

    public static ISplendidCommandAgentService asInterface(IBinder obj) {
        ISplendidCommandAgentService service;

        // A null binder yields null rather than a proxy.
        if (obj == null) {
            service = null;
        } else {
            IInterface inf = obj.queryLocalInterface("com.teltario.splendidcommandagent.ISplendidCommandAgentService");
            if (inf != null && inf instanceof ISplendidCommandAgentService) {
                service = (ISplendidCommandAgentService) inf;
            } else {
                service = new ISplendidCommandAgentServiceProxy(obj);
            }
        }

        return service;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result = true;
        switch (code) {
            case IBinder.FIRST_CALL_TRANSACTION:
                // A caller whose token differs is rejected here, before any payload is read.
                data.enforceInterface("com.teltario.splendidcommandagent.ISplendidCommandAgentService");
                String command = data.readString();
                this.doCommand(command);
                // Marks success so the proxy's readException returns normally.
                reply.writeNoException();
                break;
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.teltario.splendidcommandagent.ISplendidCommandAgentService");
                break;
            default:
                // Unknown codes fall through to Binder's default handling, whose result is
                // returned.
                result = super.onTransact(code, data, reply, flags);
        }
        return result;
    }
}
