package com.alrilor.cardreader;

import android.util.Log;

/**
 * The reader reached over the USB accessory link, as BasicOper.dc_open_device("AOA") opens it.
 * It listens to its own link and closes it when the accessory is pulled out.
 */
public class SmartCardReader extends UsbAoa implements AuthOnClickListener {

    /**
     * Registers itself as the listener here, so the callbacks are set before any Open can report
     * through them.
     */
    public SmartCardReader() {
        setAuthOnClickListener(this);
    }

    @Override
    public void Error() {
        Log.w("SmartCardReader", "no USB accessory found");
    }

    @Override
    public void OpenUsbAccessory() {
        Log.i("SmartCardReader", "USB accessory open");
    }

    @Override
    public void PullOutUsbAccessory() {
        Log.i("SmartCardReader", "USB accessory pulled out");
        Close();
    }
}
