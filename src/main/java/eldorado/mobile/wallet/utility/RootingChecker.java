package eldorado.mobile.wallet.utility;

import android.os.Build;

import eldorado.mobile.wallet.MainController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Two independent root checks. Neither throws: a check that cannot run reports not rooted.
 */
public class RootingChecker {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su"
    };

    public MainController mainController;

    public RootingChecker(MainController mainController) {
        this.mainController = mainController;
    }

    /**
     * True when the build is signed with test keys, or an su binary or the Superuser app is at one
     * of the usual paths.
     */
    public boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
            return true;
        for (String path : SU_PATHS) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }

    /**
     * True when the device's which finds an su binary on its path.
     */
    public boolean isDeviceRooted2() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null)
                process.destroy();
        }
    }
}
