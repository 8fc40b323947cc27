package com.bbpos.audio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** A listener of any interface that records its calls, and waits for them on the main looper, where the readers call back. */
public final class Callbacks implements InvocationHandler {

	private final List<Object[]> calls = new ArrayList<>();

	public <T> T listener(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		synchronized (calls) {
			// A call without arguments is stored with an empty array, so await never returns null.
			calls.add(new Object[] {method.getName(), args == null ? new Object[0] : args});
		}
		// Null only suits listener methods that return void or an object; for a primitive return
		// type the proxy call would throw.
		return null;
	}

	/** Runs the main looper until the named callback has come; returns its arguments. */
	public Object[] await(String callback) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (calls) {
				for (Object[] call : calls) {
					if (call[0].equals(callback)) {
						// The call is removed, so a later await for the same name waits for a new
						// call. Returning at once keeps the loop off the changed list.
						calls.remove(call);
						return (Object[]) call[1];
					}
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no " + callback);
	}

}
