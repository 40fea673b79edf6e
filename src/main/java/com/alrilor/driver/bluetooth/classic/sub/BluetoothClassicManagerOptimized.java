/*
 * Manages one process-wide RFCOMM link to a classic Bluetooth device and buffers the bytes it
 * receives. connect checks the adapter and address and registers a receiver on a background
 * thread. That receiver answers pairing requests for the target with the stored PIN and tracks its
 * ACL connect and disconnect events. connect then starts bonding, polls until bonded, and opens
 * the socket on an executor thread bounded by the timeout. The connected flag is written by the
 * connect worker, the receiver thread and callers, so it is volatile. read moves stream data into
 * rxBuffer until enough bytes are buffered, then copies them out; available and clear act on that
 * buffer only.
 */
package com.alrilor.driver.bluetooth.classic.sub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.alrilor.driver.utils.BleUuids;
import com.alrilor.driver.utils.BluetoothBondUtils;
import com.alrilor.driver.utils.AlrilorLog;
import com.alrilor.driver.utils.LocalByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

// Opens the connection through createInsecureRfcommSocketToServiceRecord.
public class BluetoothClassicManagerOptimized {

    private final String TAG = "BluetoothClassicManagerOptimized";

    /**
     * Raw action string for the system pairing-request broadcast; the same string is added to the
     * receiver's filter and matched in onReceive.
     */
    private final String pairingRequestAction = "android.bluetooth.device.action.PAIRING_REQUEST";

    /**
     * Fetched once when the singleton is built; it is null on hardware without Bluetooth, which
     * connect reports as -4.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private Context context;

    /**
     * Written from the ConnectCallable executor thread, from the receiver's HandlerThread and from
     * callers of disconnect, hence volatile.
     */
    private volatile boolean connected = false;
    /**
     * Keeps registration and unregistration paired: the receiver is registered at most once, and
     * unregistering an unregistered receiver throws.
     */
    private boolean receiverRegistered = false;

    private BluetoothSocket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private BluetoothDevice remoteDevice = null;    //the bluetooth device want to connect to.
    private BluetoothReceiver receiver = null;
    private HandlerThread receiverThread = null;

    /**
     * Scratch chunk for one inputStream.read; each read takes at most 1024 bytes before they are
     * appended to rxBuffer.
     */
    byte[] readBuffer = new byte[1024];

    /**
     * Accumulates received bytes across read calls, so bytes left over from one call are served to
     * the next; it is created with 4 * 1024 in the constructor.
     */
    private LocalByteBuffer rxBuffer = null;
    private static BluetoothClassicManagerOptimized instance = null;

    /**
     * Used both when bonding starts in pairDevice and when the receiver answers a pairing request.
     */
    private  String pin = "0000";

    /**
     * Keeps the application context, so the singleton is not tied to the caller's Activity; calls
     * after the first ignore ctx and return the existing instance.
     */
    public static BluetoothClassicManagerOptimized getInstance(Context ctx) {
        if (instance == null) {
            instance = new BluetoothClassicManagerOptimized(ctx.getApplicationContext());
        }
        return instance;
    }

    // Hide the constructor so that the instance can only be created here.
    private BluetoothClassicManagerOptimized(Context ctx) {
        this.context = ctx;
        if(rxBuffer == null){
            rxBuffer = new LocalByteBuffer(4 * 1024);
        }
    }

    private boolean hasAdapter() {
        return adapter != null;
    }

    /**
     * connect calls this only after hasAdapter has passed, so on that path adapter is non-null.
     */
    private boolean isBluetoothEnabled()
    {
        if (adapter == null)
        {
            AlrilorLog.warn(TAG, "mBluetoothAdapter not initialized");
        }

        return adapter.isEnabled();
    }

    private boolean cancelDiscovery()
    {
        if (adapter == null)
        {
            AlrilorLog.warn(TAG, "mBluetoothAdapter not initialized");
        }

        return adapter.cancelDiscovery();

    }

    private boolean isDiscovering()
    {
        if (adapter == null)
        {
            AlrilorLog.warn(TAG, "mBluetoothAdapter not initialized");
        }

        return adapter.isDiscovering();
    }

    /**
     * Returns 0 when connected, -1 on socket failure or interruption, -2 on bonding or socket
     * timeout, -3 for a malformed address, -4 with no adapter and -5 with Bluetooth off. The limit
     * applies separately to the bonding wait and the socket wait, so with 10000 ms from
     * BluetoothPort a call can take nearly 20 s.
     */
    public int connect(String address, long overtime, TimeUnit unit)
    {
        if(!hasAdapter()){
            return -4;
        }

        if(!isBluetoothEnabled()){
            return -5;
        }

        // An active device scan slows RFCOMM connection setup, so it is stopped before connecting.
        if(isDiscovering()){
            cancelDiscovery();
        }

        // checkBluetoothAddress accepts only the upper-case colon form such as
        // "00:11:22:AA:BB:CC"; lower-case hex is rejected with -3.
        if(!BluetoothAdapter.checkBluetoothAddress(address)){
            return -3;
        }

        if(connected){
            // disconnect also unregisters the receiver, which is registered again just below.
            disconnect();
        }

        // Registered before bonding starts so the pairing-request broadcast for this device is
        // caught and answered with the PIN.
        registerReceiver();

        remoteDevice = adapter.getRemoteDevice(address);

        // The result of pairDevice is ignored; the loop below decides by the actual bond state.
        pairDevice(remoteDevice, this.pin);

        long startTime = System.currentTimeMillis();
        // Polls without sleeping until bonded; overtime is compared in milliseconds here, while
        // unit only applies to the socket wait below.
        while(remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED)      //waiting until pairing finished.
        {
            long currtime = System.currentTimeMillis();
            if(currtime - startTime > overtime){
                return  -2;
            }
        }


        try {
            // A fresh single-thread executor per call; shutdown right after submit lets its thread
            // end once the callable finishes, while get still waits for the result.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<Boolean> result = executor.submit(new ConnectCallable());
            executor.shutdown();

            // The result is false when the callable caught an IOException, which maps to -1.
            Boolean retResult = result.get(overtime, unit);
            if(retResult == null){
                return -1;
            }
            else if(retResult == true){
                return 0;
            }else{
                return -1;
            }
        } catch (InterruptedException e) {
            // Interrupted and execution failures are only printed and fall through to the final
            // -1.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            // Closing the socket from this thread aborts a socket.connect still blocked in the
            // worker, which then fails with an IOException.
            disconnect();
            return -2;
        }

        return -1;
    }

    /**
     * Runs on the executor thread and publishes socket, streams and connected into the shared
     * fields. It returns the connected flag, and on an IOException it closes the half-open socket.
     */
    private class ConnectCallable implements  Callable<Boolean>
    {
        @Override
        public Boolean call() throws Exception {

            try {

                // The insecure variant does not require an authenticated link key; the service
                // UUID comes from BleUuids.
                socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(BleUuids.RFCOMM_SERVICE_UUID);
                socket.connect();

                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();

                // The streams are assigned before the volatile flag is set, so a thread that sees
                // connected as true also sees the streams.
                connected = true;

            } catch (IOException e) {
                e.printStackTrace();
                connected = false;
                if(socket != null){
                    socket.close();
                }
            }

            return connected;
        }
    }

    /**
     * Runs on receiverThread because of the Handler passed at registration. Events for devices
     * other than remoteDevice are only logged.
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // getName can return null, so a placeholder is used for logging.
                String devName = device.getName() == null ? "no_name" : device.getName();
                AlrilorLog.debug(TAG, "ACTION_ACL_CONNECTED : " + devName);

                if(device.getAddress().equals(remoteDevice.getAddress())){
                    connected = true;
                }

            }else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String devName = device.getName() == null ? "no_name" : device.getName();
                AlrilorLog.debug(TAG, "ACTION_ACL_DISCONNECTED : " + devName);

                if(device.getAddress().equals(remoteDevice.getAddress())){
                    connected = false;
                }
            }


            else if(action.equals(pairingRequestAction)) {      //intercepting the waiting for inputting pin
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                AlrilorLog.debug(TAG, "PAIRING_REQUEST");
                try {

                    // The PIN is applied only for the target device; any exception from
                    // BluetoothBondUtils is printed so the handler keeps running.
                    if(device.getAddress().equals(remoteDevice.getAddress())){
                        BluetoothBondUtils.setPin(device.getClass(), device, pin);
                        BluetoothBondUtils.setPairingConfirmation(device.getClass(), device, true);
                        BluetoothBondUtils.cancelPairingUserInput(device.getClass(), device);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // -1 is the fallback when the extra is missing; bond states are only logged here,
                // since connect polls getBondState itself.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (bondState)
                {
                  case   BluetoothDevice.BOND_BONDING:
                      AlrilorLog.debug(TAG, "BOND_BONDING");
                      break;

                  case   BluetoothDevice.BOND_BONDED:
                      AlrilorLog.debug(TAG, "BOND_BONDED");
                      break;
                  case   BluetoothDevice.BOND_NONE:
                      AlrilorLog.debug(TAG, "BOND_NONE");
                      break;

                }

            }
        }
    }


    /**
     * Returns true only when bonding was started by this call; it returns false when the device is
     * already bonded or when BluetoothBondUtils throws. Bonding completes later, and connect polls
     * the bond state for that.
     */
    public  boolean  pairDevice(BluetoothDevice device, String pinCode)
    {
        boolean ret =  false;

        if (device.getBondState() != BluetoothDevice.BOND_BONDED)
        {
            try
            {
                AlrilorLog.debug("pairdDevice", "NOT BOND_BONDED");
                BluetoothBondUtils.setPin(device.getClass(), device, pinCode);
                BluetoothBondUtils.createBond(device.getClass(), device);
                ret = true;
            }
            catch (Exception ex)
            {
                AlrilorLog.debug("pairdDevice", "setPiN failed!");
                ex.printStackTrace();
            }
        }
        else
        {
            AlrilorLog.debug("paird", "HAS BOND_BONDED");
        }

        return ret;
    }


    /**
     * Closes the input stream, output stream and socket in that order; one IOException skips the
     * remaining closes. Bytes already in rxBuffer stay available afterwards.
     */
    public void disconnect()
    {
        if(socket != null){
            try {
                if(inputStream != null){
                    inputStream.close();
                }
                if(outputStream != null){
                    outputStream.close();
                }
                if(socket != null){
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        unregisterReceiver();

        connected = false;
    }


    /**
     * A new HandlerThread is started on each registration, so onReceive runs off the main thread.
     */
    private void registerReceiver(){

        if(receiverRegistered == false){
            receiver = new BluetoothReceiver();

            IntentFilter filter = new IntentFilter();       //一个IntentFilter可有多个Action，Category
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(pairingRequestAction);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            // Broadcasts are delivered on a dedicated background thread.
            receiverThread = new HandlerThread("BluetoothReceiverThread");
            receiverThread.start();
            Handler handler = new Handler(receiverThread.getLooper());

            context.registerReceiver(receiver, filter, null, handler);
            receiverRegistered = true;

        }else{
            AlrilorLog.info(TAG, "Not necessary , BluetoothReceiver has registered");
        }
    }

    private void unregisterReceiver(){
        if(receiverRegistered){
            context.unregisterReceiver(receiver);           //can't repeat unregister, or else throw exception
            // quitSafely lets broadcasts already queued on the thread finish before its looper
            // stops.
            receiverThread.quitSafely();
            receiverRegistered = false;
        }
    }

    /**
     * outputStream is null until a connect succeeds, which yields false. length must not exceed
     * data.length, or write throws an unchecked exception that this method does not catch.
     */
    public boolean write(byte[] data, int length)
    {
        try{
            if(outputStream == null){
                return false;
            }
            else{
                outputStream.write(data, 0, length);
                outputStream.flush();
                return true;
            }
        }catch (IOException ex){
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Returns readLength on success and -1 on timeout, I/O error or no stream; overTime is in
     * milliseconds. For example, with readLength 10, 4 bytes buffered and one stream read of 8
     * bytes, 12 are buffered, the loop stops and the call returns 10.
     */
    public int read( int readLength, byte[] buffer, int overTime)
    {

        int totalReadNum = 0;
        // When enough bytes are already buffered, the stream is not touched at all.
        if(readLength > available()) {

            if(inputStream == null){
                return -1;
            }

            long startTime = System.currentTimeMillis();

            while (true) {
                long currtime = System.currentTimeMillis();

                // An overTime of zero or less ends the loop at once, so the call returns -1 unless
                // the buffer already holds enough.
                if (currtime - startTime >= overTime) {
                    break;
                }
                else {

                    try {
                        // Checking available first keeps inputStream.read from blocking past the
                        // deadline when no data has arrived.
                        if (inputStream.available() > 0) {
                            int len = 0;
                            len = inputStream.read(readBuffer);

                            AlrilorLog.debug(TAG, "readLen = " + len);

                            if (len > 0) {
                                totalReadNum += len;
                                rxBuffer.writeBytes(readBuffer, 0, len);
                            }

                            if(available() >= readLength)
                                break;
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        return -1;
                    }
                }
            }

            // On timeout, the bytes received so far stay in rxBuffer for a later call instead of
            // being dropped.
            if(available() < readLength){
                return -1;
            }
        }

        // readBytes copies into buffer, which BluetoothPort sizes to exactly readLength.
        rxBuffer.readBytes(buffer);

        return readLength;
    }



    public int release()
    {
        return 0;
    }

    public void clear(){
        rxBuffer.clear();
    }
    /**
     * Counts only bytes already moved into rxBuffer, not bytes still waiting in the socket stream.
     */
    public int available()
    {
        return rxBuffer.readableBytes();
    }

}
