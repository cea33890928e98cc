/*
 * Sends scenes over HTTP through one process-wide instance that holds the application context and
 * a shared HttpRequestClient. send builds the body, headers and URL from the scene, sets the scene
 * key and timeout on the shared client, then posts with the scene itself as the response handler.
 * sendGet fetches the scene's full URL. sendPostForm instead runs a throwaway DefaultHttpClient on
 * a new thread and calls the scene's onHttpSuccess or onHttpFailure directly. Every public send
 * method routes to doSend except sendGet and sendPostForm.
 */
package com.tencent.gamehelper.netscene;

import android.content.Context;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.net.HttpRequestClient;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.LogUtil2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class NetSceneQueue {
	/**
	 * The field is volatile so the double-checked lock in getInstance never hands out a partly
	 * built instance.
	 */
	private static volatile NetSceneQueue instance = null;

    private Context context;

    /**
     * The one client is shared by all scenes, and doSend reconfigures it before every post.
     */
    private HttpRequestClient httpClient;
    

    public static NetSceneQueue getInstance() {
        if (instance == null) {
            synchronized(NetSceneQueue.class) {
                if (instance == null) {
                    instance = new NetSceneQueue();
                }
            }
        }
        return instance;
    }

    private NetSceneQueue() {
        context = AppInitializer.getInstance().getContext();
        httpClient = new HttpRequestClient();
    }

    public void send(BaseNetScene netCmd) {
        doSend(netCmd);
    }

    // Other versions' names for send.
    public void add(BaseNetScene netCmd) { send(netCmd); }
    public void addScene(BaseNetScene netCmd) { send(netCmd); }
    public void enqueue(BaseNetScene netCmd) { send(netCmd); }
    public void doScene(BaseNetScene netCmd) { send(netCmd); }
    public void push(BaseNetScene netCmd) { send(netCmd); }
    public void submit(BaseNetScene netCmd) { send(netCmd); }

    /**
     * Like send, but the scene's answer is handled on the network thread instead of the UI thread.
     */
    public void submitBackground(BaseNetScene netCmd) {
        // The flag has to be set before send, because the response handling that reads it can
        // begin as soon as the post is issued.
        netCmd.background = true;
        send(netCmd);
    }

    private void doSend(final BaseNetScene netCmd) {

        // The scene's getPostData supplies the whole body, so each scene decides how its params
        // are serialized.
        byte[] requestBody = netCmd.getPostData();

        ByteArrayEntity entity = new ByteArrayEntity(requestBody);
        String contenttype = netCmd.getContentType();
        // When a scene gives no content type, the request falls back to form URL encoding.
        if (contenttype == null) {
            contenttype = "application/x-www-form-urlencoded";
        }
        String url = netCmd.getFullUrl();
        List<Header> commonHeaders = netCmd.getHeaders();
        if (commonHeaders == null) {
            commonHeaders = new java.util.ArrayList<Header>();
        }
        // These three headers are appended after the scene's own headers. Content-Encrypt and
        // Accept-Encrypt are always sent with empty values.
        commonHeaders.add(new BasicHeader("Content-Type", contenttype));
        commonHeaders.add(new BasicHeader("Content-Encrypt", ""));
        commonHeaders.add(new BasicHeader("Accept-Encrypt", ""));

        Header[] headers = new Header[commonHeaders.size()];
        for (int i = 0; i < commonHeaders.size(); ++i) {
            headers[i] = commonHeaders.get(i);
        }
        LogUtil2.d("SceneCenter","*** send url = "+url);
        // The scene key and timeout are set on the shared client immediately before the post, so
        // each request carries its own scene's values.
        httpClient.setSceneKey(netCmd.getSceneKey());
        httpClient.setTimeout(netCmd.getTimeout());
        // The scene is passed as the response handler, so its onHttpSuccess or onHttpFailure
        // receives the outcome.
        httpClient.post(context, url, headers, entity, null, netCmd);
    }

    /**
     * Sends a GET to the scene's full URL with no body, headers or per-scene timeout, and the
     * scene receives the result.
     */
    public void sendGet(BaseNetScene netCmd) {
        httpClient.get(netCmd.getFullUrl(), netCmd);
    }
    
    public void sendPostForm(final BaseNetScene netCmd){
    	new Thread(new Runnable(){
			@Override
			public void run() {
				// A fresh client on a separate thread keeps form posts off the caller's thread.
				// Its connection timeout is 5000 ms.
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout", 5000);
				HttpPost httpPost = new HttpPost(netCmd.getFullUrl());


	            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

	            Map<String, Object> postParams = netCmd.getParams();
	            
	            // Every param value is converted with toString and sent as a UTF-8 URL-encoded
	            // form field.
	            for (Map.Entry<String, Object> m : postParams.entrySet()){
	    			String key = m.getKey();
	    			String value = m.getValue().toString();
	    			nvps.add(new BasicNameValuePair(key, value));
	    		}

				// The Cookie header comes from the scene, for example ArticleCommentUpScene's
				// uin/skey pair.
				httpPost.setHeader("Cookie",netCmd.getCookie());
	    		
                try {
      				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int stateFlag = httpResponse.getStatusLine().getStatusCode();
					// Only status 200 counts as success. The body is read as a string and handed
					// on as bytes with null headers.
					if(stateFlag == 200){
						InputStream in = httpResponse.getEntity().getContent();
	    				try {
	    					String s = JsonUtils.readString(in);
	    					netCmd.onHttpSuccess(200, null, s.getBytes());
	    				} finally {
	    					in.close();
	    				}
	    			}else{
	    				// On any other status the body is still read when possible, and "unknow"
	    				// stays the text if reading it throws.
	    				String s = "unknow";
	    				try{
	    					InputStream in = httpResponse.getEntity().getContent();
		    				try {
		    					s = JsonUtils.readString(in);
		    				} finally {
		    					in.close();
		    				}
	    				}catch(Exception e){
	    					
	    				}

	    				// The real HTTP status is passed as the failure code, with the body text
	    				// as the bytes.
	    				netCmd.onHttpFailure(stateFlag, null, s.getBytes(), null);
	    			}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// Encoding, protocol and I/O errors all report code -1 with no body and the
					// exception attached.
					netCmd.onHttpFailure(-1, null, null, e);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					netCmd.onHttpFailure(-1, null, null, e);
				} catch (IOException e) {
					e.printStackTrace();
					netCmd.onHttpFailure(-1, null, null, e);
				} finally {
					// The connection manager is shut down in finally, so each form post releases
					// its client whether it succeeds or fails.
					httpClient.getConnectionManager().shutdown();
				}
    		}
    	}).start();
    }
}
