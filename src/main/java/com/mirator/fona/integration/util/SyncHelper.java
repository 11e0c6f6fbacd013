/*
 * One-shot signal between threads: a waiter calls sync or syncNoReset, another thread reports ok
 * or failed, and mOk stays null if no report arrived before the wait ended.
 */
package com.mirator.fona.integration.util;

public class SyncHelper {
	private Object lock = new Object();
	private Boolean mOk = null;
	private String mMsg = "";
	
	public void ok(){
		synchronized (lock) {
			mOk = true;
			lock.notify();
		}
	}
	
	public void failed(String msg){
		synchronized (lock) {
			mOk = false;
			mMsg = msg;
			lock.notify();
		}
	}
	
	public void failed(){
		failed("");
	}

	public boolean isOk() {
		return (!isTimeout() && (mOk == true));
	}
	
	public boolean isTimeout() {
		return (mOk == null);
	}

	public String getMessage() {
		return mMsg;
	}
	
	public boolean sync(long timeout) throws InterruptedException {
		synchronized (lock) {
			// Clearing first discards any result reported before this call.
			mOk = null;
			lock.wait(timeout);
		}
		return isOk();
	}

	public boolean syncNoReset(long timeout) throws InterruptedException {
		synchronized (lock) {
			// Waits only if no result has been reported yet.
			if (mOk == null)
				lock.wait(timeout);
		}
		return isOk();
	}
}
