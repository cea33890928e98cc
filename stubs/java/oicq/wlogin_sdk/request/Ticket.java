// Stand-in for the QQ sign-in SDK's Ticket (sign-in service): one ticket of a signed-in account.
package oicq.wlogin_sdk.request;

import java.util.HashMap;
import java.util.Map;

public class Ticket {
    /** The ticket itself. */
    public byte[] _sig;
    /** Per-domain keys (the 1048576 ticket): domain to key. */
    public Map<String, byte[]> _pskey_map = new HashMap<String, byte[]>();
}
