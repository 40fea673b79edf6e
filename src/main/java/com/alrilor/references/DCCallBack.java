package com.alrilor.references;

/**
 * Callbacks the reader's driver makes into the app.
 */
public class DCCallBack {

    /**
     * This has a single method, so a lambda can implement it.
     */
    public interface BarcodeCallBack {
        /**
         * A barcode the reader scanned on its own, as text.
         */
        void Receive(String barcode);
    }
}
