// Stand-in for the TVK bullet-comment protocol's HttpClientProvider (video SDK): supplies the
// Apache HttpClient a NetworkTask posts with.
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import org.apache.http.client.HttpClient;

public interface HttpClientProvider {
    HttpClient getHttpClient();
}
