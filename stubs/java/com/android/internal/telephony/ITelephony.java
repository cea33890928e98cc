// Stand-in for the platform's hidden ITelephony binder interface (device telephony service), as
// the app calls it: endCall, and Stub.asInterface. No remote binder protocol is known here, so
// asInterface only returns an interface the binder holds locally (else null); on a device the
// platform's own class is loaded first.
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;

public interface ITelephony {
    boolean endCall();

    abstract class Stub {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";

        public static ITelephony asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITelephony ? (ITelephony) local : null;
        }
    }
}
