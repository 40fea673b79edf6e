/*
 * Writes one byte array to a socket's data stream and flushes it; AdbUtils submits each one to its
 * single-thread executor, so messages go out in call order.
 */
package com.alrilor.cardreader.AdbForAndroid;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SendThread extends Thread {
    private static final String TAG = "SendThread_Log";
    private byte [] info;
    private Socket socket;
    private DataOutputStream outputStream;

    public SendThread(byte [] info, Socket socket, DataOutputStream outputStream) {
        this.info = info;
        this.socket = socket;
        this.outputStream = outputStream;
    }

    @Override
    public void run() {
        super.run();
        sendDatas();
    }

    /**
     * An IOException from write or flush is only printed, so the caller never learns that a send
     * failed.
     */
    private void sendDatas() {
        try {
            outputStream.write(info);
            Log.d("SendData", "sendData: " + info.toString());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
