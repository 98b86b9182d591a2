// Stand-in for the emulator detector library com.framgia.android.emulator.EmulatorDetector: reports an emulator
// when the Build properties carry an emulator's marks or when one of the added packages is installed.
package com.framgia.android.emulator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class EmulatorDetector {

    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private final Context context;
    private final ArrayList<String> packageNames = new ArrayList<String>();

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector addPackageName(String packageName) {
        packageNames.add(packageName);
        return this;
    }

    /** The verdict is given to the listener on the main looper. */
    public void detect(final OnEmulatorDetectorListener listener) {
        final boolean emulator = hasEmulatorBuild() || hasPackage();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(emulator);
            }
        });
    }

    private static boolean hasEmulatorBuild() {
        String fingerprint = String.valueOf(Build.FINGERPRINT), model = String.valueOf(Build.MODEL),
                hardware = String.valueOf(Build.HARDWARE), product = String.valueOf(Build.PRODUCT);
        // Only Build fields and the added packages are checked in this stub, unlike the library,
        // which also looks for known emulator files and QEMU drivers.
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || fingerprint.contains("sdk_gphone")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.equals("vbox86")
                || product.equals("sdk") || product.equals("google_sdk") || product.startsWith("sdk_")
                || product.equals("vbox86p");
    }

    private boolean hasPackage() {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packageNames) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
