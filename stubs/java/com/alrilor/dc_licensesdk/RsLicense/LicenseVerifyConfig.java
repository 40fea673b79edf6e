/*
 * Stand-in for the maker's licence SDK, which is not had here: the settings BasicOper.dc_init
 * hands to DcRsLicense.
 */
package com.alrilor.dc_licensesdk.RsLicense;

public class LicenseVerifyConfig {
    private final String appId;
    private final int initType;

    private LicenseVerifyConfig(Builder builder) {
        appId = builder.appId;
        initType = builder.initType;
    }

    public static class Builder {
        private String appId;
        private int initType;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setInitType(int initType) {
            this.initType = initType;
            return this;
        }

        public LicenseVerifyConfig build() {
            return new LicenseVerifyConfig(this);
        }
    }
}
