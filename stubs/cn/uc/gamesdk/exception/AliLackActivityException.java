// Stand-in for the UC game SDK (outside code that no registry serves here).
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {
	public AliLackActivityException(String message) {
		super(message);
	}
}
