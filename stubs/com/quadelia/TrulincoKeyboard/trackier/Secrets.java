// Stand-in for the app's Secrets class. In the real app this class is generated at build time
// from hidden keys that are not shipped with the sources. This stand-in hands out no key: every
// method returns an empty string, whatever package name it is given.
package com.quadelia.TrulincoKeyboard.trackier;

public class Secrets {

    public String getSDKKey(String packageName) {
        return "";
    }

    public String getSecretId(String packageName) {
        return "";
    }

    public String getSecretKey(String packageName) {
        return "";
    }
}
