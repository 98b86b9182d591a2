/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package eldorado.mobile.wallet;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "eldorado.mobile.wallet.permission.C2D_MESSAGE";
    }
}
