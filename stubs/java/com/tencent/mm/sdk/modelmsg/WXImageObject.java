// Stand-in for the WeChat SDK's WXImageObject (WeChat share service): a picture file to share.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject {
    public String imagePath;
}
