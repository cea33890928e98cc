// Stand-in for the JCE (TAF) codec's JceStruct (library code): base of every request and response
// structure; its simple name (XxxRequest) tells the bullet protocol which command it is.
package com.tencent.qqlive.mediaplayer.qq.taf.jce;

public abstract class JceStruct {
}
