package com.alrilor.cardreader.AdbForAndroid;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton that runs a loopback socket server and sends data to whichever client
 * last connected.
 */
public class AdbUtils {
    //用于调试的Log
    private static String TAG = "INITSERVER_LOG";

    //线程池对象
    private ExecutorService es = Executors.newScheduledThreadPool(5);

    // One thread runs the writes, so messages go out whole and in the order sendData was called.
    private ExecutorService sendEs = Executors.newSingleThreadExecutor();

    //服务器对象
    public static ServerThread mServer;

    //AdbUtils 单例对象
    public static AdbUtils instance;

    //Socket 对象
    private Socket mSocket = null;

    //输出流对象
    private DataOutputStream outputStream;

    public static AdbUtils getInstance() {
        if (instance == null) {
            instance = new AdbUtils();
        }
        return instance;
    }

    /**
     * 初始化 AdbDebugUtil对象，
     *
     * @param context  上下文
     * @param listener 获取状态的接口
     * @param port     服务端监听端口
     */
    public int init(Context context, AdbInfoListener listener, int port) {

        // Refuses to start unless adb debugging is enabled, because the server is reached only
        // through adb port forwarding.
        boolean adbEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
        if (!adbEnabled){
            Log.e("TAG", "调试模式未打开");
            return -1;
        }else {
            mServer = new ServerThread(listener, port);
            es.submit(mServer);
            setServer();
            return 0;
        }
    }

    /**
     * 初始化服务端
     */
    private void setServer() {
        if (mServer == null) {
            Log.d(TAG, "serServer: ");
            return;
        }
    }

    /**
     * 获取 Socket 对象
     *
     * @return Socket 对象
     */
    private Socket getSocket() {
        mSocket = ServerThread.getSocket();
        return mSocket;
    }

    /**
     * 发送数据
     * @param data 需要发送的数据.
     */
    public void sendData(byte[] data) {
        try {
            // The socket is null until a client connects, so sending before that throws
            // NullPointerException, which is not caught here.
            outputStream = new DataOutputStream(getSocket().getOutputStream());
            sendEs.submit(new SendThread(data, getSocket(), outputStream));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放资源
     */
    public int freeAdbSource() {
        // Sends the notice before closing, only if a client ever connected; the send runs
        // asynchronously, so it can race with the close below.
        if (getSocket() != null)
            getInstance().sendData("Android端程序已退出...".getBytes());
        Log.i(TAG, "freeAdbSource: ...");
        try {
            mServer.close();
            if (outputStream != null)
              outputStream.close();
            // The executors are shut down and dropped, so this object cannot send again; the next
            // getInstance creates a fresh one.
            es.shutdown();
            sendEs.shutdown();
            es = null;
            mServer.close();
            mServer = null;
            instance = null;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
