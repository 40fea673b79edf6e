/*
 * Opens an Android Open Accessory link to a USB host and gives blocking byte reads and writes over
 * it. Open polls the accessory list on a background thread, then hands the first accessory to a
 * Handler. The Handler either requests permission or, if permission is already held, opens the
 * descriptor at once. Permission results and detach or power-loss broadcasts arrive through a
 * receiver registered there, and AuthOnClickListener is told of success, failure or unplugging.
 * isOpenPort tracks idle (0), opened (1) and opening (2), and Close resets it, stops polling and
 * closes the streams.
 */
package com.alrilor.cardreader;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UsbAoa {
    private Context context;
    private UsbManager usbManager;
    private UsbAccessory usbAccessory;
    private ParcelFileDescriptor parcelFileDescriptor;
    /**
     * Custom action for the PendingIntent the permission dialog broadcasts back; the receiver
     * filters on the same string.
     */
    private static final String ACTION_USB_PERMISSION = "com.alrilor.ccline.action.USB_PERMISSION";//自定义广播消息
    private AuthOnClickListener authOnClickListener;
    private FileInputStream fileInputStream;
    private FileOutputStream fileOutputStream;
    /**
     * Close clears it, which stops the polling thread in Open from waiting any longer for an
     * accessory.
     */
    private boolean isGetUsbAccessories;
    // 0:空闲，1.已经打开，2.正在打开
    private int isOpenPort;

    public void setAuthOnClickListener(AuthOnClickListener authOnClickListener) {
        this.authOnClickListener = authOnClickListener;
    }

    /**
     * 打开数据输入输出流
     * @return 0.成功
     *         -1.UsbManager == null
     *         -2.usbAccessory == null
     *         -3.parcelFileDescriptor == null
     */
    private int OpenFileStream() {
        if (usbManager == null)
            return -1;

        if (usbAccessory == null)
            return -2;

        parcelFileDescriptor = usbManager.openAccessory(usbAccessory);

        if (parcelFileDescriptor == null)
            return -3;
        else {
            //获取文件描述
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            //得到输入输出流对象
            fileInputStream = new FileInputStream(fileDescriptor);
            // Input and output share one descriptor. Read and Write check these fields for null,
            // so they return -1 until this method has succeeded.
            fileOutputStream = new FileOutputStream(fileDescriptor);
            return 0;
        }
    }

    public UsbAoa() {
        isOpenPort = 0;
    }

    /**
     * 初始化USB通讯参数
     * @param context 上下文
     * @return 0.成功，-1.UsbManager为null，-2，已经打开，-3，正在打开
     */
    public int Open(Context context) {

        Log.i("UsbAoa", "Open ---> isOpenPort = " + isOpenPort);
        // A second Open is refused: it returns -2 while the port is open and -3 while the poll
        // thread is still running.
        if (isOpenPort == 1) {
            return -2;
        }else if (isOpenPort == 2) {
            return -3;
        }

        isGetUsbAccessories = true;
        this.context = context;
        //获取USB设备管理类
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            // Set before the thread starts, so a second Open at once returns -3.
            isOpenPort = 2;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    UsbAccessory[] usbAccessories;
                    // The wait is capped using elapsedRealtime, which counts milliseconds since
                    // boot including deep sleep, so clock changes don't affect it.
                    long start = SystemClock.elapsedRealtime();
                    // 轮询USB配件，最多等待5分钟或直到Close()被调用
                    do {
                        usbAccessories = usbManager.getAccessoryList();
                        if (usbAccessories == null) {
                            // It sleeps only on a miss, so a found list exits at once. Each empty
                            // pass waits 500 ms, which gives about 600 passes before the 300000 ms
                            // cap.
                            SystemClock.sleep(500);
                            Log.i("UsbAoa", "usbAccessories == null");
                        }
                        long current = SystemClock.elapsedRealtime();
                        if ((current - start) > 5 * 60 * 1000)
                            break;
                    } while ((usbAccessories == null) && isGetUsbAccessories);

                    // The state is reset to idle before the hand-off; it becomes 1 only once a
                    // stream opens.
                    isOpenPort = 0;
                    Message message = handler.obtainMessage();
                    // Only the first accessory in the list is used.
                    if (usbAccessories != null)
                        message.obj = usbAccessories[0];
                    else
                        message.obj = null;

                    handler.sendMessage(message);
                }
            }.start();
            return 0;
        } else {
            return -1;
        }
    }

    //创建主线程的Handler
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that built this UsbAoa, since the Handler is given no
        // explicit Looper. A null accessory means polling timed out or Close stopped it, and it is
        // reported as Error.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            usbAccessory = (UsbAccessory) msg.obj;
            if (usbAccessory == null) {
                authOnClickListener.Error();
                return;
            }
            //获取USB使用权限，并注册广播
            IntentFilter intentFilter = new IntentFilter(ACTION_USB_PERMISSION);
            // The same receiver handles permission results, accessory detach and loss of charging
            // power.
            intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            //注册广播
            context.registerReceiver(mUsbReceiver, intentFilter);
            //获取开始广播的PendingIntent对象
            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            // requestPermission shows the system dialog, and the answer comes later to
            // mUsbReceiver as ACTION_USB_PERMISSION.
            if (!usbManager.hasPermission(usbAccessory)) {
                //通过广播弹出请求USB设备使用权限的窗口
                usbManager.requestPermission(usbAccessory, permissionIntent);
            } else {
                // With permission already held, no broadcast will arrive, so the port is opened
                // directly; if openAccessory fails, Error is reported and the state stays idle.
                if (OpenFileStream() != 0) {
                    authOnClickListener.Error();
                    return;
                }
                isOpenPort = 1;
                //已获取的USB设备使用权限，直接执行成功
                authOnClickListener.OpenUsbAccessory();
            }
        }
    };

    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Power disconnect is handled the same as accessory detach. Neither one resets
            // isOpenPort or closes the streams; that is left to Close.
            if (Intent.ACTION_POWER_DISCONNECTED.equals(action) || UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                // 在这里处理USB拔出事件
                Log.i("UsbAoa", action);
                authOnClickListener.PullOutUsbAccessory();
            }else if (ACTION_USB_PERMISSION.equals(action)) {
                // Opens the port only if permission was granted and the accessory opened; otherwise
                // Error is reported and the state stays idle.
                if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) || OpenFileStream() != 0) {
                    authOnClickListener.Error();
                    return;
                }
                isOpenPort = 1;
                authOnClickListener.OpenUsbAccessory();
            }
        }
    };

    /**
     * 读数据
     * @param bytes 存放数据
     * @return 正常，读取的字节长度; 异常，-1，未打开IO流。-2，读数据失败或流已关闭，-3.其他读异常
     */
    public int Read(byte[] bytes) {
        int result;
        if (fileInputStream == null)
            return -1;
        else {
            try {
                Log.i("UsbAoa", "Read ---> IN");
                // Blocks until the host sends data. It returns the byte count, or -1 at end of
                // stream, which is the same code as for an unopened stream.
                result = fileInputStream.read(bytes);
                Log.i("UsbAoa", "Read ---> result = " + result);
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("UsbAoa", "Read ---> e = " + e.toString());
                // The kind of failure is told apart by the exception's text. An EIO read error or
                // a closed stream, as after Close, gives -2; anything else gives -3.
                if (e.toString().equals("java.io.IOException: read failed: EIO (I/O error)") ||
                    e.toString().equals("java.io.IOException: Stream Closed")) {
                    return -2;
                }
                return -3;
            }
        }
    }

    /**
     * 读数据
     * @param bytes 存放数据
     * @param offset 偏移
     * @param count 读取的长度
     * @return 正常，读取的字节长度; 异常，-1，未打开IO流。-2，读数据失败
     */
    public int Read(byte[] bytes, int offset, int count) {
        int result;
        if (fileInputStream == null)
            return -1;
        else {
            try {
                Log.i("UsbAoa", "Read ---> IN");
                // Reads at most count bytes into bytes starting at offset; unlike Read(byte[]),
                // any IOException gives -2.
                result = fileInputStream.read(bytes, offset, count);
                Log.i("UsbAoa", "Read ---> result = " + result);
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("UsbAoa", "Read ---> e = " + e.toString());

                return -2;
            }
        }
    }

    /**
     * 写数据
     * @param bytes 写入的数据
     * @return 0.成功，-1.未打开IO流，-2.失败
     */
    public int Write(byte[] bytes) {
        if (fileOutputStream == null)
            return -1;
        else {
            try {
                // Writes the whole array in one call; a failure falls through to -2.
                fileOutputStream.write(bytes);
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    /**
     * 获取通讯状态
     * @return  0.空闲
     *          1.已经打开
     *          2.正在打开
     */
    public int getIsOpenPort() {
        Log.i("UsbAoa", "isOpenPort = " + isOpenPort);
        return isOpenPort;
    }

    /**
     * 关闭USB通讯
     * @return -1，异常。0，成功
     */
    public int Close() {
        // Clearing this flag ends a running poll loop at its next check. The thread then posts
        // null, and Error fires.
        isGetUsbAccessories = false;
        isOpenPort = 0;
        try {
            if (fileOutputStream != null) {
                Log.i("UsbAoa", "ileOutputStream.close() ---> IN");
                fileOutputStream.close();
                Log.i("UsbAoa", "ileOutputStream.close() ---> OUT");
            }

            if (fileInputStream != null) {
                Log.i("UsbAoa", "fileInputStream.close() ---> IN");
                fileInputStream.close();
                Log.i("UsbAoa", "fileInputStream.close() ---> OUT");
            }

            if (parcelFileDescriptor != null) {
                Log.i("UsbAoa", "parcelFileDescriptor.close() ---> IN");
                parcelFileDescriptor.close();
                Log.i("UsbAoa", "parcelFileDescriptor.close() ---> OUT");
            }

            // The receiver is registered only in the Handler, after usbAccessory is set, so a
            // non-null accessory marks a receiver that needs unregistering.
            if (context != null && usbAccessory != null)
                context.unregisterReceiver(mUsbReceiver);

            usbAccessory = null;
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("UsbAoa", "Close e = " + e.toString());
            // Unregistering is repeated here so that a failed close still releases the receiver
            // and forgets the accessory.
            if (context != null && usbAccessory != null)
                context.unregisterReceiver(mUsbReceiver);
            usbAccessory = null;
            return -1;
        }
    }
}
