// Stand-in for the WeChat SDK's SendAuth (WeChat sign-in service): the sign-in request and its
// answer, whose code the app hands to its server.
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {

    public static class Req {
        public String scope;
        public String state;
    }

    public static class Resp {
        /** 0 when the user agreed. */
        public int errCode;
        public String code;
        public String state;
    }
}
