// Stand-in for the QQ sign-in SDK's WUserSigInfo (sign-in service): what a sign-in asked for; its
// domains are the ones a per-domain key (the 1048576 ticket) was requested for.
package oicq.wlogin_sdk.request;

import java.util.ArrayList;
import java.util.List;

public class WUserSigInfo {
    public List<String> _domains = new ArrayList<String>();
}
