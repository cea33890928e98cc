/*
 * Drives one HTTP-FLV download on the given looper through message codes sent via
 * player.flvHandler. Code 100 opens the connection and queues 101. Each 101 reads one chunk,
 * passes it to TXRtmpApi.parseStreamData and queues the next 101, and failures go through
 * FlvPlayer.queueReconnect. The connection, stream, buffer, byte count and content length are all
 * FlvPlayer fields, which every step reads and writes in place. Code 102 closes the connection,
 * and codes 103 to 105 hand retry, seek and resume to FlvPlayer.
 */
package com.tencent.rtmp.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.rtmp.TXRtmpApi;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Runs the HTTP-FLV load steps on the loader looper:
 * 100 connect, 101 read, 102 disconnect, 103 reconnect, 104 seek, 105 resume.
 */
final class FlvLoadHandler extends Handler {
    /**
     * Holds all download state; this handler keeps no state of its own.
     */
    final FlvPlayer player;
    
    /**
     * Every step runs on this looper, including blocking network I/O, so it must not be the
     * Android main looper.
     */
    FlvLoadHandler(FlvPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }
    
    /**
     * The read loop re-posts 101 after each chunk, so reconnect, seek or disconnect messages queued
     * meanwhile run between reads.
     */
    @Override
    public final void handleMessage(Message message) {
        // Connect step: arg1 is the byte offset to start from, and it is only used when mPlayType
        // is 2.
        if (message.what == 100) {
            try {

                // Drops any earlier connection first, so a reconnect does not leave the old socket
                // open alongside the new one.
                if (player.connection != null) {
                    player.connection.disconnect();
                    player.connection = null;
                }

                URL url = new URL(player.mPlayUrl);
                player.connection = (HttpURLConnection) url.openConnection();
                // Both timeouts are 8000 ms; a stalled connect or read raises
                // SocketTimeoutException, which leads to a reconnect.
                player.connection.setConnectTimeout(8000);
                player.connection.setReadTimeout(8000);
                // Asks for uncompressed bytes, so the counted bytes can be compared with the
                // Content-Length and with Range offsets.
                player.connection.setRequestProperty("Accept-Encoding", "identity");
                
                // Resumes a file download, e.g. arg1 = 5000 sends "bytes=5000-"; other play types
                // always start from the beginning.
                if (player.mPlayType == 2) 
                    player.connection.setRequestProperty("Range", "bytes=" + message.arg1 + "-");
                player.connection.setInstanceFollowRedirects(true);
                player.connection.connect();

                player.inputStream = player.connection.getInputStream();
                player.buffer = new byte[1388];
                // Step 101 sets this to true on the first chunk that arrives on this connection.
                player.readDone = false;
                // This holds the response's content length, or -1 when the server sends none; with
                // a Range request it covers only the remaining part.
                player.timestampBase = player.connection.getContentLength();
                FlvPlayer.resetBytesSent(player);

                Log.d("TXFlvPlayer", "http ContentLength: " + player.timestampBase);
                TXRtmpApi.setLoadFinished(player.mPlayUrl, 0);

                // The DNS lookup runs after the connection succeeds; if it fails, the generic
                // catch below still reconnects.
                String strServerIP = InetAddress.getByName(player.connection.getURL().getHost()).getHostAddress();
                Bundle optionBundle = new Bundle();
                optionBundle.putString("EVT_DESCRIPTION", "step1：已连接服务器");
                TXRtmpApi.onPushEvent(player.mPlayUrl, false, 2001, optionBundle);
                TXRtmpApi.notifyConnectedServerIP(player.mPlayUrl, strServerIP);
                Log.d("TXFlvPlayer", "flv play start connect at offset[" + message.arg1 + "] serverIP:" + strServerIP);
            } catch (SocketTimeoutException e) {
                FlvPlayer.queueReconnect(player);
                return;
            } catch (FileNotFoundException e) {
                if ((!player.readDone && player.mPlayType == 2) || player.mPlayType == 1) {
                    FlvPlayer.reportPlayError(player, "该流地址无视频");
                    return;
                }

                TXRtmpApi.setLoadFinished(player.mPlayUrl, 1);
                if (player.flvHandler != null) {
                    player.flvHandler.sendEmptyMessage(102);
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                FlvPlayer.queueReconnect(player);
                return;
            }

            // The read loop starts only after a successful connect.
            if (player.flvHandler != null) {
                player.flvHandler.sendEmptyMessage(101);
            }
        } else if (message.what == 101) {

            // Steps 102 and the error branch null the stream, so a 101 still in the queue does
            // nothing and the loop ends.
            if (player.inputStream != null) {
                try {

                    // Blocks for up to 1388 bytes until the 8 s read timeout; a result of 0 falls
                    // through and simply reads again.
                    int read = player.inputStream.read(player.buffer, 0, 1388);
                    if (read > 0) {

                        player.bytesSent += read;
                        if (player.readDone != true) {
                            Log.w("TXFlvPlayer", "flv play receive first packet");
                            player.readDone = true;
                        }

                        int parseResult = TXRtmpApi.parseStreamData(player.mPlayUrl, player.buffer, read);

                        // A parse result above 1048576 drops this connection and retries instead
                        // of continuing to read.
                        if (parseResult > 1048576) {
                            Log.e("TXFlvPlayer", "flv play parse frame: " + parseResult + ",sart recoonect");
                            FlvPlayer.queueReconnect(player);
                            return;
                        }
                    } else if (read < 0) {

                        // At end of stream, type 2 counts as done once the counted bytes reach the
                        // content length, e.g. 2,000,000 of 2,000,000, or always when the length
                        // is -1; other types always reconnect.
                        if (player.bytesSent >= player.timestampBase && player.mPlayType == 2) {

                            Log.d("TXFlvPlayer", "http download finished: downloaded:" + player.bytesSent + " contentLength:" + player.timestampBase);
                            TXRtmpApi.setLoadFinished(player.mPlayUrl, 1);
                            if (player.flvHandler != null) {
                                player.flvHandler.sendEmptyMessage(102);
                            }
                            return;
                        } else {
                            // 重新连接
                            Log.w("TXFlvPlayer", "http read: " + read + ", asyncReconnect");
                            FlvPlayer.queueReconnect(player);
                            return;
                        }
                    }
                    // Any read that neither ends the stream nor reconnects restores the full retry
                    // budget, so the count limits only consecutive failures.
                    player.mConnectRetryLeftCount = player.mConnectRetryCount;
                    if (player.flvHandler != null) {
                        player.flvHandler.sendEmptyMessage(101);
                    }
                } catch (SocketTimeoutException | SocketException sexception) {
                    // Socket errors leave the fields set; step 100 disconnects the old connection
                    // before opening a new one.
                    FlvPlayer.queueReconnect(player);
                } catch (Exception e) {
                    // Other errors disconnect and clear the fields, then reconnect.
                    if (player.connection != null) {
                        player.connection.disconnect();
                    }
                    player.inputStream = null;
                    player.connection = null;
                    e.printStackTrace();
                    FlvPlayer.queueReconnect(player);
                }
            }
        } else if (message.what == 102) {

            // Clearing inputStream here is what stops any queued 101 reads.
            if (player.connection != null) {
                try {
                    Log.d("TXFlvPlayer", "fly play disconnect");
                    player.connection.disconnect();
                    player.connection = null;
                    if (player.inputStream != null) {
                        player.inputStream.close();
                        player.inputStream = null;
                    }
                } catch (Exception e) {
                    Log.e("TXFlvPlayer", "disconnect http error");
                    e.printStackTrace();
                }
            }
        } else if (message.what == 103) {
            // FlvPlayer decides whether retries remain.
            FlvPlayer.reconnectOrGiveUp(player);
        } else if (message.what == 104) {

            // arg1 carries the seek position.
            int pos = message.arg1;
            FlvPlayer.seekTo(player, pos);
        } else if (message.what == 105 && player.connection == null) {
            Log.w("TXFlvPlayer", "flv play resume");
            int resumePos = TXRtmpApi.getFileOffset(player.mPlayUrl);
            FlvPlayer.restartAt(player, resumePos);
        }
    }
}
