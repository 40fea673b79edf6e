package com.alrilor.cardreader;

/**
 * What UsbAoa reports about the accessory link.
 */
public interface AuthOnClickListener {
    /**
     * No accessory was found before the wait ended, permission was denied, or it could not be
     * opened.
     */
    void Error();

    /**
     * The accessory's streams are open.
     */
    void OpenUsbAccessory();

    /**
     * The accessory was pulled out, or power was lost.
     */
    void PullOutUsbAccessory();
}
