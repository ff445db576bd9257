// Stand-in for the Trackier attribution SDK's TrackierSDKConfig: keeps the SDK key,
// environment and app secret it is given, not the real library.
package com.trackier.sdk;

import android.content.Context;

public class TrackierSDKConfig {
    private final Context context;
    private final String sdkKey;
    private final String environment;
    private String secretId;
    private String secretKey;

    public TrackierSDKConfig(Context context, String sdkKey, String environment) {
        this.context = context;
        this.sdkKey = sdkKey;
        this.environment = environment;
    }

    public void setAppSecret(String secretId, String secretKey) {
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getSecretId() {
        return secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
