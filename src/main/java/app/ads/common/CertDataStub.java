/*
 * Server side of a binder interface for certificate data. The constructor registers the descriptor
 * string, and asInterface turns an IBinder into a CertData. dispatchTransaction answers incoming
 * calls by invoking the abstract getters a subclass supplies and writing their results into the
 * reply parcel.
 */
package app.ads.common;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseBinder;
import binder.ParcelHelper;
import wrapper.ObjectWrapper;

public abstract class CertDataStub extends BaseBinder implements CertData {

    public CertDataStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    public static CertData asInterface(IBinder iBinder) {
        // Returns the local object when the binder is in this process and implements CertData;
        // otherwise it wraps the binder in CertDataProxy so calls go through transactions.
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
        if (localInterface instanceof CertData) {
            return (CertData) localInterface;
        }
        return new CertDataProxy(iBinder);
    }

    // Code 1 returns the wrapped cert data, code 2 its hash.
    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            ObjectWrapper wrappedData = getWrappedData();
            reply.writeNoException();
            ParcelHelper.writeStrongInterface(reply, wrappedData);
            return true;
        }
        // Any code other than 1 or 2 is reported as not handled.
        if (code != 2) {
            return false;
        }
        int hash = getDataHash();
        reply.writeNoException();
        reply.writeInt(hash);
        return true;
    }
}
