// Stand-in for the UC game SDK (outside code that no registry serves here).
package cn.uc.gamesdk.exception;

public class AliNotInitException extends Exception {
	public AliNotInitException(String message) {
		super(message);
	}
}
