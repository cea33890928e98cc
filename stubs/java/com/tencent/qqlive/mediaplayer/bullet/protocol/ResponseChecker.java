// Stand-in for the TVK bullet-comment protocol's ResponseChecker (video SDK): a 200 answer is not
// the server's when it has no body or is a web page (text/html, as a captive portal sends).
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class ResponseChecker {

    public static boolean isInvalid(HttpResponse response) {
        if (response.getEntity() == null) {
            return true;
        }
        Header type = response.getFirstHeader("Content-Type");
        return type != null && type.getValue() != null && type.getValue().toLowerCase().startsWith("text/html");
    }
}
