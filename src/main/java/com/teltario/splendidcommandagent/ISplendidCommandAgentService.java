/*
 * Binder interface with one remote call that hands a command string to the agent service.
 */
package com.teltario.splendidcommandagent;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISplendidCommandAgentService extends IInterface {
    public void doCommand(String command) throws RemoteException;
}
