// Stand-in for the TVK bullet-comment protocol's response head (video SDK): 0 is success.
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

public class ResponseHead extends JceStruct {
    public int errCode;
}
