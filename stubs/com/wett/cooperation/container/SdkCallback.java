// Stand-in for the TT SDK (outside code that no registry serves here): the callback of its calls.
package com.wett.cooperation.container;

public abstract class SdkCallback<T> {
	protected abstract boolean onResult(int code, Object msg);
}
