/*
 * Binder interface with the two peer-control calls that start or stop the companion service.
 */
package org.rennenix.mixun.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStrongService extends IInterface{
    public void startPeer() throws RemoteException;
    public void stopPeer() throws RemoteException;
}
