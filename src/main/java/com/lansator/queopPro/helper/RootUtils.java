package com.lansator.queopPro.helper;

import android.os.Build;

import java.io.File;

public class RootUtils {

    /**
     * Whether the device is rooted: a build signed with test keys, or an su binary in one of the
     * usual places.
     */
    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String ruta : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"}) {
            if (new File(ruta).exists()) {
                return true;
            }
        }
        return false;
    }
}
