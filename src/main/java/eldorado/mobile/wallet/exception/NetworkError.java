/*
 * Checked exception that always carries the fixed message "NetworkError".
 */
package eldorado.mobile.wallet.exception;

public class NetworkError extends Exception {
    public NetworkError(){
        super("NetworkError");
    }
}
