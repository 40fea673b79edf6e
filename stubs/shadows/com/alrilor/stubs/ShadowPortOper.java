// Stands in for the native of PortOper in the reader's driver library libdc_mobile_mate.so (not
// had here): a Robolectric shadow that records the call on SimulatedReader.
package com.alrilor.stubs;

import com.alrilor.driver.PortOper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** dc_permissions_confirm is recorded and counted: see SimulatedReader.permissionConfirmations. */
@Implements(PortOper.class)
public class ShadowPortOper {

    @Implementation
    public static void dc_permissions_confirm() {
        SimulatedReader.record("dc_permissions_confirm");
        SimulatedReader.permissionConfirmed();
    }
}
