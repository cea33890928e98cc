// Stand-in for the TVK bullet-comment protocol's request for a video's bullet comments (video
// SDK): like the JceStruct stand-in, it carries no fields.
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

public class BulletCommentRequest extends JceStruct {
}
