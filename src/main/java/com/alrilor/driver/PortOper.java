/*
 * Loads native libraries when the class is first used, with two extra ones on API level 17 and
 * below.
 */
package com.alrilor.driver;

import android.os.Build;

public class PortOper {

    static {
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN_MR1){
            System.loadLibrary("dcrf32");
            System.loadLibrary("wlt2bmp");
        }
        System.loadLibrary("dc_mobile_mate");
    }

    public static native void dc_permissions_confirm();
}
