/*
 * Checked exception of the bridge library, carrying a message, a cause or both.
 */
package MITI;

public class MIRException extends Exception {
	public MIRException(String message) {
		super(message);
	}

	public MIRException(String message, Throwable cause) {
		super(message, cause);
	}

	public MIRException(Throwable cause) {
		super(cause);
	}
}
