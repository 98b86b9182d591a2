/*
 * Checked exception whose string form is only its simple class name.
 */
package eldorado.mobile.wallet.exception;

public class NoIDException extends Exception {
    public String toString(){
        return "NoIDException";
    }
}
