/*
 * Base Binder for both service binders. It answers transactions in-process: the interface query
 * returns the descriptor string, code 1 calls startPeer and code 2 calls stopPeer.
 */
package org.rennenix.mixun.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Do stub the Binder
 */
public abstract class StrongServiceStub extends Binder  implements IStrongService {
    public StrongServiceStub() {
        // Attaching this object under the descriptor makes queryLocalInterface with that
        // descriptor return it directly to in-process callers.
        this.attachInterface(this, "org.rennenix.mixun.service.StrongService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply,
                              int flags) throws RemoteException {
        switch (code)
        {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString("org.rennenix.mixun.service.StrongService");
                return true;
            }
            // Codes 1 and 2 first check that the parcel was written with the same descriptor. They
            // then run the call and write an empty success reply.
            case 1:
            {
                data.enforceInterface("org.rennenix.mixun.service.StrongService");
                this.startPeer();
                reply.writeNoException();
                return true;
            }
            case 2:
            {
                data.enforceInterface("org.rennenix.mixun.service.StrongService");
                this.stopPeer();
                reply.writeNoException();
                return true;
            }
            default:
            {
                // Any other code falls back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
