/*
 * Stand-in for the maker's licence service, which is not had here. It always refuses: init calls
 * back with handle 0, no licence, whatever the configuration.
 */
package com.alrilor.dc_licensesdk.RsLicense;

import android.content.Context;

import com.alrilor.dc_licensesdk.viewmodel.IRsLicenseCallback;

public class DcRsLicense {
    public static DcRsLicense getInstance(Context context, LicenseVerifyConfig config) {
        return new DcRsLicense();
    }

    public void init(IRsLicenseCallback callback) {
        callback.onLicenseCallBack(0);
    }
}
