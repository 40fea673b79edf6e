/*
 * Runs a TCP server bound to the loopback address that serves one client at a time, reading chunks
 * of up to 1024 bytes and passing each one to the listener. The accepted socket is kept in a
 * static field so that AdbUtils can write to the same client. When a client fails, its socket is
 * closed, adbExit is reported and accept waits for the next client. Calling close ends the loop.
 */
package com.alrilor.cardreader.AdbForAndroid;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerThread extends Thread {
    private static final String TAG = "ServerThread_Lod";
    private AdbInfoListener adbInfoListener;

    private int port = 9000;

    /**
     * It is volatile so that close, called from another thread, is seen by the accept loop.
     */
    volatile boolean isLoop = true;
    private ServerSocket serverSocket;
    /**
     * It is static, so getSocket returns the latest accepted client from any instance. It stays
     * set, though closed, after that client leaves.
     */
    private static Socket socket;
    private DataInputStream inputStream;

    public ServerThread(AdbInfoListener adbInfoListener, int port) {
        this.adbInfoListener = adbInfoListener;
        this.port = port;
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public static Socket getSocket() {
        return socket;
    }

    @Override
    public void run() {
        super.run();
        try {
            serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            // One AdbReceiveData object is reused for every chunk, so its length and buffer are
            // replaced by the next read.
            AdbReceiveData receiveData = new AdbReceiveData(0,null);
            while (isLoop) {
                try {
                    socket = serverSocket.accept();
                    Log.v(TAG, "从连接队列中取出一个连接:" + socket.getRemoteSocketAddress().toString());
                    if (socket != null) {
                        adbInfoListener.connectState(true);
                    } else {
                        adbInfoListener.connectState(false);
                    }
                    byte[] buffer = null;
                    // Leaves this loop only through an IOException, which closes the client's socket,
                    // reports adbExit unless close was called, and then waits for a new client.
                    while (true) {
                        // 发送紧急数据以检测连接是否断开
                        socket.sendUrgentData(0xff);
                        inputStream = new DataInputStream(socket.getInputStream());
                        buffer = new byte[1024];
                        // read returns as soon as any bytes arrive, so one message may be split or
                        // several merged into one chunk. A return of -1 (end of stream) is not
                        // passed on.
                        int length = inputStream.read(buffer);
                        if (length != -1) {
                            Log.d(TAG, "receive data:" + new String(buffer, 0, length).trim());
                            receiveData.setDataLen(length);
                            receiveData.setData(buffer);
                            adbInfoListener.receiveInfo(receiveData);
                        }
                    }
                } catch (IOException e) {
                    if (socket != null) {
                        try { socket.close(); } catch (IOException ignored) { }
                    }
                    if (isLoop)
                        adbInfoListener.adbExit();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Reached only when the ServerSocket cannot be bound, for example when the port is in
            // use. The thread then ends without any callback.
            Log.e(TAG, "error: 设置Android Socket端口失败！");
        }
    }

    /**
     * Clears isLoop and closes the server socket, so a pending accept throws and run ends without
     * reporting adbExit.
     */
    public int close() {
        isLoop = false;
        try {
            if (inputStream != null) {
                inputStream.close();
                Log.v(TAG, "Receive inputStream is close.");
            }

            if (serverSocket != null) {
                serverSocket.close();
                Log.v(TAG, "ServerSocket is close.");
            }

            if (socket != null) {
                socket.close();
                Log.v(TAG, "Socket connect is close.");
            }

            if (adbInfoListener != null) {
                adbInfoListener = null;
                Log.v(TAG, "AdbInfoListener is null.");
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
