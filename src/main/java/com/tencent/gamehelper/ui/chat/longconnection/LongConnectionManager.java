/*
 * Keeps one TCP socket to a fixed host and port, with a heartbeat thread driving it. On each loop
 * the thread checks whether this app's package owns the top running task, and either cancels or
 * schedules a delayed runnable on a private handler thread. It then connects (which sends a login
 * packet) if the connection is not alive, writes the heartbeat packet, and sleeps. When the
 * delayed runnable fires, it sends a leave-chat-room packet on a fresh thread if enterChatRoom was
 * called. Socket writes hold the manager's monitor so packets from different threads do not
 * interleave. reconnect only replaces the socket that actually failed. destroy stops the loop,
 * quits the handler looper, closes the socket and clears the singleton.
 */
package com.tencent.gamehelper.ui.chat.longconnection;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;

public class LongConnectionManager {

    //单例
    private static volatile LongConnectionManager instance = null;

    private String host;  //服务器地址
    private int port;  //服务器端口号
    /**
     * Milliseconds between heartbeats while connected; read from prefs, falling back to 30000 when
     * the stored value is not positive.
     */
    private long heartbeatInterval;
    /**
     * Milliseconds the app must stay in the background before the delayed runnable fires; falls
     * back to 150000.
     */
    private long delayCloseTime;
    /**
     * Handler on a dedicated HandlerThread; the only thing posted to it is disconnectRunnable.
     */
    private Handler handler;
    private Socket socket;
    private HeartbeatThread sendThread;
    /**
     * Built once in the constructor and reused on every beat, so the random header field stays the
     * same for the whole life of this instance.
     */
    private byte[] heartbeatBody;

    /**
     * True only after a Socket was constructed successfully; closeSocket clears it. It is volatile
     * because the heartbeat and disconnect threads read it outside the lock.
     */
    private volatile boolean alive = false;
    /**
     * Stops the heartbeat loop from reposting the runnable on every background tick, so the delay
     * counts from the first background tick rather than the latest one.
     */
    private volatile boolean disconnectScheduled = false;
    private volatile boolean connecting = false; // 是否在聊天室内

    /**
     * Double-checked locking on the class. With start false nothing is created; for example, after
     * destroy, getInstance(false, ...) returns null until some caller passes true.
     */
    public static LongConnectionManager getInstance(boolean start, String host, int port) {
        if (instance == null) {
            synchronized (LongConnectionManager.class) {
                if (instance == null && start) {
                    instance = new LongConnectionManager(host, port);
                }
            }
        }
        return instance;
    }

    private LongConnectionManager(String host, int port) {
        this.host = host;
        this.port = port;

        heartbeatInterval = AppPrefs.getInstance().getLong("HEARTBEAT_INTERVAL");
        if (heartbeatInterval <= 0) {
            heartbeatInterval = 30000L; //默认30秒更新一次
        }

        delayCloseTime = AppPrefs.getInstance().getLong("DELAYCLOSETCP");
        if (delayCloseTime <= 0) {
            delayCloseTime = 150000L; //默认2.5分钟断开tcp
        }

        // Creating the instance starts both threads at once, so connecting begins immediately
        // without any further call.
        HandlerThread handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // The packet must exist before the heartbeat thread starts, because run() writes
        // heartbeatBody on its first pass.
        heartbeatBody = PacketBuilder.buildHeartbeatPacket();
        sendThread = new HeartbeatThread();
        sendThread.start();
    }

    // 延迟执行：在聊天室内则发送退出聊天室包
    private Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {

            // The connect and write calls below block on the network, and they run on this new
            // thread rather than on the handler thread.
            new Thread() {
                @Override
                public void run() {

                    Log.e("test", "mDisconnectRunnable mConnecting = " + connecting);

                    // Cleared first so that a background tick arriving while this send is in
                    // progress can schedule again.
                    disconnectScheduled = false;

                    // 在聊天室内才需要退出
                    if (connecting) {
                        // If the link has dropped, connect reopens it and logs in again so the
                        // leave packet can still be delivered.
                        if (!alive) {
                            connect();
                        }

                        if (alive) {
                            Log.e("test", "getLeftChatRoomHeartbeatBody");
                            byte[] data = PacketBuilder.buildLeaveChatRoomPacket();
                            if (data != null && data.length > 0) {
                                // The socket is captured before writing so that reconnect can tell
                                // whether another thread has already replaced it.
                                Socket current = socket;
                                try {
                                    // Locking on the manager serialises this write with heartbeat
                                    // writes and with connect/closeSocket.
                                    synchronized (LongConnectionManager.this) {
                                        OutputStream out = current.getOutputStream();
                                        out.write(data);
                                        out.flush();
                                    }
                                    Log.e("test", "getLeftChatRoomHeartbeatBody success");
                                } catch (IOException e) {
                                    e.printStackTrace();

                                    //可能已经断开
                                    reconnect(current);

                                    // 重连成功则重发
                                    if (alive) {
                                        // Retries once on whatever socket reconnect left in place;
                                        // a second failure is only logged.
                                        try {
                                            synchronized (LongConnectionManager.this) {
                                                OutputStream out = socket.getOutputStream();
                                                out.write(data);
                                                out.flush();
                                            }
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                                // 不管结果都视为已退出聊天室
                                connecting = false;
                            }
                        }
                    }
                }
            }.start();
        }
    };

    /**
     * 用于建立连接（登录）
     */
    private synchronized void connect() {
        Log.e("test", "connect mSocket = " + socket + "  thread = " + Thread.currentThread());

        // The previous socket is closed first and alive drops to false, so on failure the manager
        // is left disconnected and never holds two sockets.
        closeSocket();

        try {
            //建立连接
            socket = new Socket(host, port);
            // Reached only if the Socket constructor completed the TCP connect to host:port.
            alive = true;
            Log.e("test", "connect success");
        } catch (IOException e) {
            Log.e("test", "connect fail " + e.toString());
            e.printStackTrace();
            // After a failure alive stays false, so sendLoginPacket below returns without writing
            // anything.
            closeSocket();
        }

        // Every successful connect or reconnect is followed by a fresh login packet on the new
        // socket.
        sendLoginPacket();
    }

    // 仅当出错的socket仍是当前socket（或已断开）时才重连
    private synchronized void reconnect(Socket failed) {
        // Example: the heartbeat and disconnect threads both fail on socket A. The first to get
        // the lock reconnects to socket B. The second then sees socket == B, not A, and alive
        // true, so it does not reconnect again. With alive false it always reconnects.
        if (socket == failed || !alive) {
            connect();
        }
    }

    // 发送登陆数据包
    private synchronized void sendLoginPacket() {
        if (!alive) {
            return;
        }

        byte[] loginBody = PacketBuilder.buildLoginPacket();
        // A null or empty body is skipped. A write failure is only logged and alive stays true, so
        // the error surfaces on the next heartbeat write, which triggers reconnect.
        if (loginBody != null && loginBody.length > 0) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(loginBody);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 关闭socket
    private synchronized void closeSocket() {
        // The field is not set to null after closing; alive being false is what marks the old
        // socket as unusable.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        alive = false;
    }

    // 延迟断开执行
    private synchronized void scheduleDisconnect() {
        // The runnable is posted only when none is pending; later background ticks leave the
        // original deadline as it is.
        if (handler != null && !disconnectScheduled) {
            Log.e("test", "disconnectDelay");
            handler.removeCallbacks(disconnectRunnable);
            handler.postDelayed(disconnectRunnable, delayCloseTime);
            disconnectScheduled = true;
        }
    }

    // 取消断开
    private synchronized void cancelDisconnect() {
        // Runs on every foreground tick. Removing a runnable that was never posted is harmless.
        if (handler != null) {
            Log.e("test", "cancelDisconnectDelay");
            handler.removeCallbacks(disconnectRunnable);

            disconnectScheduled = false;
        }
    }

    /**
     * 进入聊天室
     */
    public synchronized void enterChatRoom() {
        // Only sets the flag; no packet is sent here. The leave packet in disconnectRunnable
        // depends on it.
        connecting = true;
    }

    /**
     * 用于关闭当前连接，删除该实例
     */
    public synchronized void destroy() {
        Log.e("test", "destory");
        // requestStop only sets a flag. The thread checks it at the top of the loop, so it may
        // finish its current sleep (up to heartbeatInterval) before exiting and closing the
        // socket.
        if (sendThread != null) {
            sendThread.requestStop();
        }

        if (handler != null) {
            handler.removeCallbacks(disconnectRunnable);
            // Quitting the looper drops any pending disconnect and makes this handler unusable; a
            // new instance creates its own handler thread.
            handler.getLooper().quit();
        }

        closeSocket();

        // Once cleared, the next getInstance(true, ...) builds a completely new manager with new
        // threads.
        instance = null;
    }

    private class HeartbeatThread extends Thread {

        /**
         * Volatile because requestStop sets it from another thread while run() polls it.
         */
        private volatile boolean stopped = false;

        public HeartbeatThread() {
            super("ClientLongConnectionManager_SendThread");
        }

        @SuppressWarnings("static-access")
        @Override
        public void run() {
            while (!stopped) {

                // Foreground state is checked on every iteration, so the disconnect timer follows
                // the app within one sleep period.
                if (isAppRunning()) {
                    //此时看做应用在活跃状态,需取消断开连接
                    cancelDisconnect();
                } else {
                    //此时看做应用在后台状态,需要断开连接
                    scheduleDisconnect();
                }

                // Stays null if the exception comes from connect. In that case reconnect(null)
                // reconnects only when socket is null or the manager is not alive.
                Socket current = null;
                try {
                    Log.e("test", "mIsAlive = " + alive);

                    if (!alive) {
                        connect();
                    }

                    // 发送心跳包
                    Log.e("test", "mSocket = " + socket + "  mIsAlive = " + alive);
                    current = socket;
                    // Skipped when connect just failed; the shorter retry sleep below then
                    // applies.
                    if (current != null && alive) {
                        synchronized (LongConnectionManager.this) {
                            OutputStream out = current.getOutputStream();
                            out.write(heartbeatBody);
                            out.flush();
                        }
                    }

                    Log.e("test", "mHeartbeat");
                } catch (Exception e) {
                    // Any failure causes an immediate reconnect, unless another thread has already
                    // replaced the socket.
                    Log.e("test", "Exception = " + e.toString());
                    e.printStackTrace();
                    // 如果正常连接被断开则需要重连
                    reconnect(current);
                }

                try {
                    // Example with default prefs: while connected the thread sleeps 30000 ms;
                    // after a failed connect it tries again in 3000 ms.
                    sleep(socket != null && alive ? heartbeatInterval : 3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Runs only after requestStop, so the socket is closed by the exiting thread as well
            // as by destroy.
            closeSocket();
        }

        public synchronized void requestStop() {
            stopped = true;
        }
    }

    /**
     * True when the most recent of up to 15 running tasks has this package as its base activity. If
     * getRunningTasks throws, the app counts as background, which schedules a disconnect.
     */
    private boolean isAppRunning() {
        ActivityManager am = (ActivityManager) AppInitializer.getInstance().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskList = null;
        try {
            runningTaskList = am.getRunningTasks(15);
        } catch (Exception e) {
            Log.e("test", "isAppRunning fasle");
            return false;
        }
        // A null or empty task list falls through to false, the same as the background case.
        if (runningTaskList != null && runningTaskList.size() > 0) {
            for (ActivityManager.RunningTaskInfo task : runningTaskList) {

                if (task.baseActivity.getPackageName()
                        .equals(AppInitializer.getInstance().getContext().getPackageName())) {
                    Log.e("test", "isAppRunning true");
                    return true;
                }
                // 只看最近的任务（前台）
                break;
            }
        }
        Log.e("test", "isAppRunning fasle");
        return false;
    }

}
