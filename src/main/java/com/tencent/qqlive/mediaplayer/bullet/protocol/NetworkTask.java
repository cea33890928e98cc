/*
 * Sends one request as an HTTP POST and reports a single integer result code through notifyResult
 * to the ResultListener. Before run() starts, callers set the task up with setRequestStruct,
 * setHeaders and setListener, and optionally setCmdId and setRetryCount. cancel() may be called
 * from another thread; it shares the cancelled flag and httpPost with run() under the object lock.
 * run() works in this order: it resolves the command id, checks for cancellation and connectivity,
 * optionally resolves the host, and encodes and executes the request. It then unwraps the response
 * packet and parses the body, and each exit path of run() ends in notifyResult.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.bullet.protocol.HostConfig.HostInfo;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ResponseCommand;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ResponseHead;
import com.tencent.qqlive.mediaplayer.config.ContextHolder;
import com.tencent.qqlive.mediaplayer.network.NetworkUtils;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;

public class NetworkTask implements Runnable {
  private ResultListener listener;
  private HttpClientProvider clientProvider;
  private JceStruct requestStruct;
  private HashMap<String, String> headers;
  private HttpPost httpPost;
  /**
   * Set by cancel(). run() tests it before the connectivity check and again under the lock just
   * before publishing the post, so a racing cancel either stops run() before execute or finds the
   * stored post to abort.
   */
  private boolean cancelled;
  /**
   * Holds the id in use. It is copied from cmdId at the start of run(), which may still be -1, and
   * again once the id has been resolved.
   */
  public long activeCommandId;
  /**
   * The value -1 means the id is derived from the request struct's class name in run().
   */
  private int cmdId = -1;
  private int retryCount = 0;

  private String hostName;
  private String port;
  public String host = "";
  /**
   * Mode 1 makes run() resolve hostName through DNS before connecting; any other mode uses the
   * name as given.
   */
  public int hostMode = 0;
  public long startTime;

  private int taskType;

  /**
   * A null hostInfo leaves hostName null, so run() reports -802.
   */
  public NetworkTask(HttpClientProvider clientProvider, HostInfo hostInfo, int taskType) {
    this.taskType = taskType;
    this.clientProvider = clientProvider;
    cancelled = false;
    if (hostInfo != null) {
      this.hostName = hostInfo.host;
      this.port = hostInfo.port;
      this.hostMode = hostInfo.mode;
    }

  }

  public int getTaskType() {
    return taskType;
  }

  public void run() {
    activeCommandId = cmdId;

    this.host = this.hostName;
    startTime = System.currentTimeMillis();
    // A missing provider, host name or request makes run() sleep 50 ms and then report -802.
    if (clientProvider == null || hostName == null || requestStruct == null) {
      SystemClock.sleep(50);
      notifyResult(-802, null, null, null);
      return;
    }
    if (cmdId == -1) {
      // For example, a request class named FooRequest has the "Request" suffix removed, and "Foo"
      // is looked up by name; a name with no matching command gives -864.
      String provider = requestStruct.getClass().getSimpleName();
      QQVideoJCECmd cmdId = QQVideoJCECmd
          .fromName(provider.substring(0, provider.length() - "Request".length()));
      this.cmdId = cmdId != null ? cmdId.getValue() : -1;
      if (this.cmdId == -1) {
        notifyResult(-864, null, null, null);
        return;
      }
    } else {
      // An id set through setCmdId must still match a known command value, or run() reports -864.
      QQVideoJCECmd cmd = QQVideoJCECmd.fromValue(cmdId);
      if (cmd == null) {
        notifyResult(-864, null, null, null);
        return;
      }
    }

    activeCommandId = cmdId;


    if (cancelled) {
      SystemClock.sleep(50);
      notifyResult(-801, null, null, null);
      return;
    }

    if (!NetworkUtils.isNetworkAvailable()) {
      SystemClock.sleep(50);
      notifyResult(-800, null, null, null);
      return;
    }

    // On success the host becomes the resolved IP text and hostName is left unchanged. On failure
    // host, port and mode are replaced with NACManager's current entry, and the failure is
    // reported to it.
    if (hostMode == 1) {
      InetAddress ia = null;
      try {
        ia = InetAddress.getByName(hostName);
      } catch (UnknownHostException e) {
        e.printStackTrace();
      }
      if (ia != null) {
        host = ia.getHostAddress();
      } else {
        HostInfo hostInfo = NACManager.getInstance().getHostInfo();
        this.host = hostInfo.host;
        this.port = hostInfo.port;
        this.hostMode = hostInfo.mode;
        NACManager.getInstance().reportResult(startTime, false);
      }
    }

    String urlstr = "http://" + this.host + ":" + port;

    final HttpPost post = new HttpPost(urlstr);
    post.addHeader("Content-Type", "application/octet-stream");
    addHeaders(post, headers);

    PowerManager.WakeLock wakeLock = null;
    HttpEntity entity = null;

    try {
      byte[] requestData = JceProtocol.buildRequest(cmdId, getTaskType(), requestStruct, retryCount);

      JceStruct responseStruct = null;

      // A null encoding result gives -863. requestSize records the encoded length, not the raw
      // length.
      byte[] encryptedData = PacketEncoder.encode(requestData, this.taskType);
      if (encryptedData == null) {
        notifyResult(-863, null, null, null);
        return;
      }
      requestSize = encryptedData.length;
      requestData = encryptedData;
      post.setEntity(new ByteArrayEntity(requestData));

      // A partial wake lock keeps the CPU awake during the exchange. Because it is not
      // reference-counted, the single release in finally frees it however many times it was
      // acquired.
      PowerManager pm = (PowerManager) ContextHolder.getContext().getSystemService(Context.POWER_SERVICE);
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
      wakeLock.setReferenceCounted(false);
      wakeLock.acquire();
      long now = System.currentTimeMillis();
      // All four timestamps start at the same instant; only responseTime is updated later, once
      // the body has been read.
      requestStartTime = responseTime = sendTime = executeStartTime = now;
      // Checking the flag and storing the post under the same lock as cancel() ensures that a
      // cancel arriving after this point can abort the request.
      synchronized (this) {
        if (cancelled) {
          notifyResult(-801, null, null, null);
          return;
        }
        httpPost = post;
      }
      HttpResponse response = clientProvider.getHttpClient().execute(post);

      if (response == null) {
        notifyResult(-841, null, null, null);
        return;
      }

      // Any status other than 200 is passed on as the result itself, for example 404.
      if (response.getStatusLine().getStatusCode() != 200) {
        notifyResult(response.getStatusLine().getStatusCode(), null, null, null);
        return;
      }

      if (ResponseChecker.isInvalid(response)) {
        notifyResult(-803, null, null, null);
        return;
      }
      entity = response.getEntity();
      if (entity != null) {
        byte[] buffer = new byte[2048];
        long contentLength = entity.getContentLength();
        // The starting capacity is the declared length if it lies in 0..2048, and 2048 otherwise.
        // For example, -1 (unknown) gives 2048, 500 gives 500 and 10000 gives 2048; the buffer
        // then grows as needed.
        int initialCapacity = contentLength >= 0 && contentLength <= buffer.length
            ? (int) contentLength : buffer.length;
        ByteArrayBuffer buf = new ByteArrayBuffer(initialCapacity);
        InputStream cis = entity.getContent();
        int readLen;
        while ((readLen = cis.read(buffer)) != -1) {
          buf.append(buffer, 0, readLen);
        }

        responseSize = buf.length();
        responseTime = System.currentTimeMillis();


        requestData = buf.toByteArray();
        int[] errorcode = new int[1];

        byte[] data2 = null;

        // Extract the JCE payload from the response packet (header byte 19, trailer 40 3)
        if (null != requestData && 0 != requestData.length) {
          // The packet is accepted only if its first byte is 19 and the int that follows equals
          // the total byte count; otherwise data2 stays null.
          ByteBuffer bf = ByteBuffer.wrap(requestData);
          if (bf.get() == 19 && bf.getInt() == requestData.length) {
            bf.getShort();
            // The field is read as unsigned. Only the value 65281 leads further; inside that
            // branch a nonzero second field is kept as the error code and parsing stops.
            int ec = bf.getShort() & 0xFFFF;
            if (ec == 65281) {
              bf.getShort();
              ec = bf.getShort() & 0xFFFF;
              if (ec != 0) {
                errorcode[0] = ec;
              } else {
                bf.getLong();
                bf.getInt();
                // Several fixed-size fields are skipped, then two sections, each skipped by the
                // unsigned short length stored at its start.
                if (bf.getInt() == 10012) {
                  bf.getLong();
                  ((Buffer) bf).position(bf.position() + 32);
                  bf.get();
                  ((Buffer) bf).position(bf.position() + 10);
                  bf.get();
                  ((Buffer) bf).position((bf.getShort() & 0xFFFF) + bf.position());
                  ((Buffer) bf).position((bf.getShort() & 0xFFFF) + bf.position());
                  bf.getInt();
                  // The payload starts 16 bytes past the current position and ends before the two
                  // trailer bytes. For example, a total of 200 with a start of 60 gives 138 bytes.
                  ec = bf.position() + 16;
                  if (bf.get(requestData.length - 2) == 40
                      && bf.get(requestData.length - 1) == 3) {
                    int length = requestData.length - ec - 2;
                    if (length > 0) {
                      data2 = new byte[length];
                      System.arraycopy(requestData, ec, data2, 0, length);
                    }
                  }
                }
              }
            }
          }
        }

        // data2 is null whenever any packet check failed.
        ResponseCommand responseCommand = JceProtocol.parseResponseCommand(data2);

        if (responseCommand == null) {
          // A recorded packet error code is shifted by 1000000, so 5 becomes 1000005; with no
          // recorded code the result is -861.
          int tmp = errorcode[0];
          if (tmp > 0) {
            tmp += 1000000;
          } else if (tmp < 0) {
            tmp -= 1000000;
          } else {
            tmp = -861;
          }
          notifyResult(tmp, null, null, null);
          return;
        }

        if (responseCommand.head == null || responseCommand.head.errCode != 0) {
          if (responseCommand.head != null && responseCommand.head.errCode != 102
              && responseCommand.head.errCode == 103) {
          }
          // A server error code is shifted by 3000000, so 102 becomes 3000102 and -5 becomes
          // -3000005. A missing head gives -840.
          if (responseCommand.head != null) {
            int tmp = responseCommand.head.errCode;
            if (tmp > 0) {
              tmp += 3000000;
            } else {
              tmp -= 3000000;
            }
            notifyResult(tmp, null, null, null);
            return;
          } else {
            notifyResult(-840, null, null, null);
            return;
          }
        }
        if (responseCommand.body == null || responseCommand.body.length == 0) {
          notifyResult(-872, null, null, null);
          return;
        }
        // Only this path reports 0, and it passes the response head and parsed struct to the
        // listener.
        responseStruct = JceProtocol.parseResponse(requestStruct, responseCommand.body,
                                                   null);
        if (responseStruct != null) {
          notifyResult(0, null, responseCommand.head, responseStruct);
        } else {
          notifyResult(-862, null, null, null);
        }
      } else {
        notifyResult(-840, null, null, null);
      }
    } catch (MalformedURLException e) {
      notifyResult(-820, null, null, null);
    } catch (ClientProtocolException e) {
      notifyResult(-821, null, null, null);
    } catch (ConnectTimeoutException e) {
      notifyResult(-822, null, null, null);
    } catch (ConnectException e) {
      notifyResult(-824, null, null, null);
    } catch (SocketTimeoutException e) {
      notifyResult(-823, null, null, null);
    } catch (SocketException e) {
      notifyResult(-825, null, null, null);
    } catch (IOException e) {
      notifyResult(-826, null, null, null);
    } catch (Exception e) {
      notifyResult(-827, e, null, null);
    } catch (Throwable t) {
      t.printStackTrace();
      notifyResult(-827, new RuntimeException(t), null, null);
    } finally {
      if (wakeLock != null && wakeLock.isHeld()) {
        wakeLock.release();
      }
      // Consuming the entity releases the underlying connection whether parsing succeeded or not.
      if (entity != null) {
        try {
          entity.consumeContent();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

    }
  }

  /**
   * Clearing the listener means no result reaches it after cancel. Aborting the post makes execute
   * or the body read throw inside run(), and the mapped failure is still reported to NACManager.
   */
  public synchronized void cancel() {
    cancelled = true;
    listener = null;
    if (httpPost != null) {
      httpPost.abort();
      httpPost = null;
    }
  }

  public void setRequestStruct(JceStruct requestStruct) {
    this.requestStruct = requestStruct;
  }

  public void setHeaders(HashMap<String, String> headers) {
    this.headers = headers;
  }

  public void setListener(ResultListener listener) {
    this.listener = listener;
  }

  /**
   * addHeader appends rather than replaces, so a caller's Content-Type sits alongside the one
   * run() adds.
   */
  private void addHeaders(HttpPost httpPost, HashMap<String, String> headers) {
    if (httpPost == null || headers == null) {
      return;
    }
    Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, String> entry = it.next();
      httpPost.addHeader(entry.getKey().toString(), entry.getValue().toString());
    }
  }

  /**
   * The listener is called first, if one is set. Only -841 and the transport exception codes count
   * as failures for NACManager, and only 0 counts as success; HTTP status codes, server and packet
   * errors, parse failures and the -800 to -803 checks are not reported here.
   */
  protected void notifyResult(int result, Exception e, ResponseHead head, JceStruct response) {
    if (e != null) {
      Log.e("NetworkTask",e.toString(),e);
    }
    if (listener != null) {
      listener.onResult(this, taskType, result, requestStruct, head, response);
    }

    // 提交到NACManager处理
    if (result == -841 || result == -820 || result == -821 || result == -822 || result == -824
        || result == -823 || result == -825 || result == -826 || result == -827) {
      NACManager.getInstance().reportResult(startTime, false);
    } else if (result == 0) {
      NACManager.getInstance().reportResult(startTime, true);
    }
  }

  public void setCmdId(int cmdId) {
    this.cmdId = cmdId;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  /**
   * These public metrics are filled in by run(), where the sizes are byte counts and the times are
   * in milliseconds from System.currentTimeMillis.
   */
  public long requestSize;
  public long responseSize;
  public long executeStartTime;
  public long requestStartTime;
  public long responseTime;
  public long sendTime;
}
