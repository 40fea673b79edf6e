/*
 * Stand-in for the maker's licence SDK, which is not had here: how it reports the licence handle
 * (0: no licence).
 */
package com.alrilor.dc_licensesdk.viewmodel;

public interface IRsLicenseCallback {
    void onLicenseCallBack(long handle);
}
