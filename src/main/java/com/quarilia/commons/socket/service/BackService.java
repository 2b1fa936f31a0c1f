/*
 * Keeps a TCP connection to a "host:port" address, sends CRLF-terminated text over it and turns
 * framed replies into local broadcasts. onBind takes the address from the intent extra "HOST" if
 * none is set yet and starts InitSocketThread. initSocket opens the socket, starts a ReadThread
 * and schedules heartBeatRunnable on mHandler. The heartbeat sends an empty line when nothing was
 * sent within HEART_BEAT_RATE, and reconnects when that send fails. ReadThread parses frames
 * through readInputStream2Msg, and sendBroadcastMessage publishes either HEART_BEAT_ACTION or
 * MESSAGE_ACTION with maps filtered by the static WAREID.
 */
package com.quarilia.commons.socket.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.util.json.UtilJSON;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.util.string.UtilString;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BackService extends Service {

    private static final String TAG = Log.makeTag(BackService.class, true);


    /**
     * 心跳频率
     */
    private static final long HEART_BEAT_RATE = 3 * 1000;
    /**
     * 行情推送地址
     */
    private static String HOST;
    /**
     * Socket
     */
    private WeakReference<Socket> mSocket;
    /**
     * The reader for the current socket; each connect replaces it, and it is released on heartbeat
     * failure and in onUnbind.
     */
    private ReadThread mReadThread;

    /**
     * The service creates this Handler on the main thread, so heartBeatRunnable runs there even
     * when initSocket posts it from a background thread.
     */
    private Handler mHandler = new Handler();
    /**
     * 发送'心跳'时间
     */
    private long sendTime = 0L;
    /**
     * 定时发送'心跳'
     */
    private Runnable heartBeatRunnable = new Runnable() {

        @Override
        public void run() {
            // Every successful sendMsg updates sendTime, client messages included, so a send made
            // 1 s ago skips this heartbeat and only reschedules.
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                boolean isSuccess = sendMsg("");//就发送一个\r\n过去,如果发送失败,就重新初始化一个socket
                if (!isSuccess) {
                    // A failed heartbeat closes the reader and socket and reconnects on a new
                    // thread. initSocket posts the heartbeat again, whether or not it connects.
                    mHandler.removeCallbacks(heartBeatRunnable);
                    if (mReadThread != null) {
                        mReadThread.release();
                    }
                    releaseLastSocket(mSocket);
                    new InitSocketThread().start();
                    return;
                }
            }
            // The runnable reschedules itself; the chain stops only through the failure branch
            // above or removeCallbacks in onUnbind.
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    public static String getHOST() {
        return HOST;
    }

    public static void setHOST(String HOST) {
        BackService.HOST = HOST;
    }

    public static String WAREID = "";

    /**
     * Client entry point: the id is stored in WAREID, which later filters incoming data, and then
     * written to the socket; WAREID changes even when the send fails.
     */
    private IBackService.Stub iBackService = new IBackService.Stub() {
        @Override
        public boolean sendMessage(String wareid) throws RemoteException {
            WAREID = wareid;
            return sendMsg(wareid);
        }
    };

    private LocalBroadcastManager mLocalBroadcastManager;

    public static final String MESSAGE_ACTION = "com.quarilia.message_ACTION";
    public static final String HEART_BEAT_ACTION = "com.quarilia.heart_beat_ACTION";

    @Override
    public IBinder onBind(Intent intent) {

        Log.e(TAG, "onBind is called .");

        // The address is taken only while HOST is null; later binds reuse the static value
        // whatever their intent carries.
        if (HOST == null) {
            Log.e(TAG, "获取得到了行情推送地址");
            HOST = intent.getStringExtra("HOST");
        }

        // The Socket constructor blocks on network I/O, which Android forbids on the main thread,
        // so connecting happens on a separate thread.
        new InitSocketThread().start();
        return iBackService;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "1、=====>onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "1、=====>onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "1、=====>onUnbind");
        // Stops the heartbeat and the reader; release also closes the reader's socket. With the
        // broadcast manager nulled, frames from a still-running reader are no longer broadcast.
        if (mHandler != null) {
            mHandler.removeCallbacks(heartBeatRunnable);
        }
        if (mReadThread != null) {
            mReadThread.release();
            mReadThread = null;
        }
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager = null;
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "1、创建=====>onCreate");
        // 初始化本地广播
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs initSocket off the main thread; onBind and the heartbeat failure path each start a new
     * one.
     */
    private class InitSocketThread extends Thread {
        @Override
        public void run() {
            super.run();
            //连接服务器
            initSocket();
        }
    }

    /**
     * 发送消息
     */
    public boolean sendMsg(String wareid) {
        // Returns false when there is no socket yet, the weak reference is cleared, the socket is
        // closed or its output is shut down, or the write throws; the heartbeat treats false as a
        // broken connection.
        if (null == mSocket || null == mSocket.get()) {
            return false;
        }
        Socket soc = mSocket.get();
        try {
            if (null != soc && !soc.isClosed() && !soc.isOutputShutdown()) {
                OutputStream os = soc.getOutputStream();
                // The text plus CRLF is encoded with the platform default charset, so a heartbeat
                // sends just the two bytes CR and LF.
                String message = wareid + "\r\n";
                os.write(message.getBytes());
                os.flush();

                sendTime = System.currentTimeMillis();//每次发送成数据，就改一下最后成功发送的时间，节省心跳间隔时间
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 初始化Socket
     */
    private void initSocket() {
        try {
            if (HOST != null) {
                //远程主机ip地址
                String ip = HOST.substring(0, HOST.lastIndexOf(":"));
                //远程主机端口号
                int port = Integer.parseInt(HOST.substring(ip.length() + 1, HOST.length()));

                Socket soc = new Socket(ip, port);
                mSocket = new WeakReference<Socket>(soc);
                mReadThread = new ReadThread(soc);
                mReadThread.start();
                // The first heartbeat tick comes one period after connecting.
                mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);//初始化成功后，就准备发送心跳包
            } else {
                // Nothing is scheduled here, so no retry happens until another bind starts a new
                // thread.
                Log.e(TAG, "尚未获得行情推送地址");
            }
        } catch (UnknownHostException e) {
            // On a failed connect the heartbeat is still scheduled; its send fails, and the
            // failure branch starts another InitSocketThread, which retries about every 3 s.
            e.printStackTrace();
            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
        } catch (IOException e) {
            e.printStackTrace();
            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
        }
    }

    /**
     * 释放socket
     */
    private void releaseLastSocket(WeakReference<Socket> mSocket) {
        // Closes the socket only if it is still referenced and open; closing it also makes a read
        // blocked on it in ReadThread throw, which ends that thread.
        try {
            if (null != mSocket) {
                Socket sk = mSocket.get();
                if (null != sk && !sk.isClosed()) {
                    sk.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取下一个消息
     */
    private class ReadThread extends Thread {
        private WeakReference<Socket> mWeakSocket;
        private boolean isStart = true;

        public ReadThread(Socket socket) {
            mWeakSocket = new WeakReference<Socket>(socket);
            Log.i(TAG, "1、创建“读取socke服务端返回数据流”线程=====>Socket");
        }

        /**
         * Stops the loop before its next frame and closes the socket, which breaks a read that is
         * waiting.
         */
        public void release() {
            isStart = false;
            releaseLastSocket(mWeakSocket);
        }

        @Override
        public void run() {
            super.run();
            Socket socket = mWeakSocket.get();
            if (null != socket) {
                try {
                    InputStream is = socket.getInputStream();
                    // The 10240-byte buffer also caps the body length that readInputStream2Msg
                    // accepts.
                    byte[] buffer = new byte[1024 * 10];
                    while (isStart && !socket.isClosed() && !socket.isInputShutdown()) {
                        // isStart is passed by value, so inside the call it stays as it was when
                        // the frame began. Any IOException, including EOF, leaves the loop and
                        // ends the thread.
                        readInputStream2Msg(buffer, is, isStart);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "######Socket关闭：######" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * read方法本身是一个阻塞方法，如果一直读不到数据就会堵在哪里
     */
    private void readInputStream2Msg(byte[] buffer, InputStream is, boolean isStart) throws IOException {
        // One frame is read per call: a 5-byte header whose characters after the first give the
        // body length through UtilNumber.IntegerValueOf, then the body, then one terminator byte.
        // For example, a header "X0012" gives clen 12.
        int length; //取出消息头长度信息


        // Each frame is a 5-byte header, a body and one terminator byte. Reading continues until
        // all 5 header bytes arrive; EOFException is thrown at end of stream.
        length = 0;
        while (length < 5) {
            // A read may return fewer bytes than asked for, so the loop fills the header from
            // offset length onward: if 3 bytes arrive, the next read asks for 2 at offset 3.
            int count = is.read(buffer, length, 5 - length); //先读取5个字节;
            if (count < 0) {
                throw new EOFException("socket stream closed");
            }
            length += count;
        }

        //消息头已读满5个字节
        if (length == 5) {
            byte[] head = new byte[5];
            System.arraycopy(buffer, 0, head, 0, 5);
            String hStr = new String(head, "utf-8");
            int clen = UtilNumber.IntegerValueOf(hStr.substring(1));
            // The body is read only when its length is positive and fits the buffer; otherwise
            // only the header is logged.
            if (isStart && clen > 0 && clen <= buffer.length) {
                length = is.read(buffer, 0, clen);
                if (length < 0) {
                    throw new EOFException("socket stream closed");
                }
                if (length != clen) {
                    // This completes a short read: for clen 100 and a first read of 60, the next
                    // read asks for 40 at offset 60.
                    while (true) {
                        Log.i(TAG, "1、二次读取长度Socket状态：" + isStart);
                        if (!isStart) {
                            break;
                        }
                        int count = is.read(buffer, length, clen - length);
                        if (count < 0) {
                            throw new EOFException("socket stream closed");
                        }
                        length += count;
                        if (length == clen) {
                            break;
                        }
                    }
                }
                byte[] body = new byte[clen];
                System.arraycopy(buffer, 0, body, 0, clen);
                String bStr = new String(body, "utf-8");

                // The body is decoded as UTF-8 before it is broadcast.
                sendBroadcastMessage(bStr);
                if (isStart) {
                    is.read();//注意,这里需要重新读取一下,每一组正确数据的最后都有一个终止符。
                }
            } else {
                Log.e(TAG, "1、socket已关闭,读取开头五个字符串非法==此时会漏掉这些数据=====>" + hStr);
            }


        } else {
            Log.e(TAG, "1、socket已关闭========>" + length);
        }
    }

    private void sendBroadcastMessage(String message) {

        Log.e(TAG, "得到行情推送结果：" + message);

        //数据为空,发送心跳广播
        if (UtilString.isEmpty(message)) {

            // An empty body counts as the heartbeat reply and is broadcast without extras.
            Intent intent = new Intent(HEART_BEAT_ACTION);

            if (mLocalBroadcastManager != null) {
                mLocalBroadcastManager.sendBroadcast(intent);
            }

            Log.i(TAG, "2、读到数据为空========>" + message);

            return;
        } else {
            // A body of exactly 31 characters is only logged, never broadcast.
            if (message.length() == 31) {
                Log.e(TAG, "2、Socket连接成功返回状态=====>" + message);
                return;
            }
        }
        Intent intent = new Intent(MESSAGE_ACTION);
        // Otherwise the body must be a JSON array. An element is kept if it has "MODE" and WAREID
        // is empty, or if its "WAREID" equals WAREID: with WAREID "A1", {"MODE":1,"WAREID":"A1"}
        // is kept and "B2" is dropped.
        List<SerializableMap> data = new ArrayList<SerializableMap>();
        SerializableMap map;
        try {
            JSONArray arr = new JSONArray(message);
            for (int i = 0; i < arr.length(); i++) {
                map = new SerializableMap();
                String jsonStr = arr.get(i).toString();
                Map jsonMap = UtilJSON.parseKeyAndValueToMap(jsonStr);
                if (!UtilMap.isEmpty(jsonMap) && jsonMap.containsKey("MODE")) {
                    //判断关注品种判断
                    if (WAREID != null && "".equals(WAREID)) {
                        map.setMap(jsonMap);
                        data.add(map);
                    } else if (jsonMap.containsKey("WAREID") && WAREID.equals(jsonMap.get("WAREID"))) {
                        map.setMap(jsonMap);
                        data.add(map);
                    }
                } else {
                    Log.i(TAG, "2、非约定格式=======>" + jsonMap.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list is sent under "message" even when empty.
        intent.putExtra("message", (Serializable) data);
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.sendBroadcast(intent);
        } else {
            Log.i(TAG, "2、已经关闭=======>" + mLocalBroadcastManager);
        }
    }
}
