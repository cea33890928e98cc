// Stand-in for the TVK bullet-comment protocol's response command (video SDK): the head and the
// encoded response body.
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

public class ResponseCommand extends JceStruct {
    public ResponseHead head;
    public byte[] body;
}
