/*
 * Binder contract with three one-way-style calls for showing, hiding or refreshing a notification,
 * together with the Stub that a service subclasses to receive them. onTransact maps each
 * transaction code to one method. It checks the interface token, reads the arguments in the order
 * they are declared, and writes an empty no-exception reply.
 */
package speedin.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the app's VPN notification service (VpnNotifyService): show, hide or update
 * the notification that controls the VPN. Written as AIDL generates it, the way IIneService and
 * IIneService.Stub stand.
 */
public interface IVpnNotification extends IInterface {

    void showNotification(int stateCode, long upRate, boolean vpnProtect, float loadPercent, double loadImum, String timeRemain) throws RemoteException;

    void hideNotification() throws RemoteException;

    void updateNotification() throws RemoteException;

    /**
     * Server-side dispatcher: turns incoming transactions into calls of the methods above.
     */
    abstract class Stub extends Binder implements IVpnNotification {
        /**
         * The token each caller writes first. enforceInterface rejects a parcel that carries a
         * different one, and INTERFACE_TRANSACTION reports it.
         */
        private static final String DESCRIPTOR = "speedin.notification.IVpnNotification";
        /**
         * The codes count up from FIRST_CALL_TRANSACTION in method order, so a client proxy must
         * use the same numbers.
         */
        static final int TRANSACTION_showNotification = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_hideNotification = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateNotification = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it directly and no parcels are used.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_showNotification:
                    data.enforceInterface(DESCRIPTOR);
                    // The arguments are read in exactly the order the proxy writes them. The
                    // boolean travels as an int, where anything other than 0 means true.
                    showNotification(data.readInt(), data.readLong(), data.readInt() != 0,
                            data.readFloat(), data.readDouble(), data.readString());
                    // Writes the no-exception marker that a proxy's readException expects. These
                    // methods return nothing, so nothing follows it.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_hideNotification:
                    data.enforceInterface(DESCRIPTOR);
                    hideNotification();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateNotification:
                    data.enforceInterface(DESCRIPTOR);
                    updateNotification();
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's own handling, which deals with the system codes
                    // it knows and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
