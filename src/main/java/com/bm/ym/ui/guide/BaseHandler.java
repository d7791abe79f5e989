/*
 * Handler that holds its target only through a SoftReference and passes each message to
 * handleMessage(T, Message) while the target is still reachable. Once the target has been
 * collected, messages are dropped silently.
 */
package com.bm.ym.ui.guide;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.SoftReference;

public class BaseHandler<T> extends Handler{
	private final SoftReference<T> reference;

	public BaseHandler(T t) {
		super();
		reference = new SoftReference<T>(t);
	}

	public BaseHandler(T t, Callback callback) {
		super(callback);
		reference = new SoftReference<T>(t);
	}

	public BaseHandler(T t, Looper looper) {
		super(looper);
		reference = new SoftReference<T>(t);
	}

	public BaseHandler(T t, Looper looper, Callback callback) {
		super(looper, callback);
		reference = new SoftReference<T>(t);
	}

	@Override
	public final void handleMessage(Message msg) {
		T t = reference.get();
		if (t != null) {
			handleMessage(t, msg);
		}
	}

	/**
	 * Subclasses override this; the default ignores every message.
	 */
	public void handleMessage(T t, Message msg) {
	}

}
