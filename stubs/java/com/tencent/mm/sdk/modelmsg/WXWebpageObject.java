// Stand-in for the WeChat SDK's WXWebpageObject (WeChat share service): a link to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
