/*
 * Checks that the trace plug-in bundle is active and that its debug listener turns a TERMINATE
 * debug event into a "stop" property change. A latch counts that change, and the TERMINATE event
 * is fired again and again until the listener answers. The "StartupTest" listener is removed in
 * finally so later tests don't keep it.
 */
package org.talvevan.ide.tools.trace.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IDebugTarget;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.talvevan.ide.tools.trace.listeners.ValuePropertyChangeManager;

public class StartupTest {

	/** The plug-in starts with the workbench and its debug listener turns a terminated target into "stop". */
	@Test
	public void bundleStartsAndRegistersDebugListener() throws Exception {
		Bundle bundle = Platform.getBundle("org.talvevan.ide.tools.trace");
		CountDownLatch stopped = new CountDownLatch(1);
		ValuePropertyChangeManager.getInstance().addPropertyChangeListener("StartupTest", event -> {
			if ("stop".equals(event.getProperty())) {
				stopped.countDown();
			}
		});
		try {
			// The proxy target compares by identity so it can be an event source. Boolean methods
			// return false because a null return cannot unbox to a primitive; every other method
			// returns null.
			IDebugTarget target = (IDebugTarget) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IDebugTarget.class }, (proxy, method, args) -> switch (method.getName()) {
						case "hashCode" -> System.identityHashCode(proxy);
						case "equals" -> proxy == args[0];
						default -> method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					});
			// earlyStartup runs in a job after the workbench is up: fire until the listener is there
			for (int i = 0; i < 60 && stopped.getCount() > 0; i++) {
				// Each round fires the event and then waits up to 500 ms, so 60 rounds allow about
				// 30 seconds. The wait ends early once the latch reaches zero.
				DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(target, DebugEvent.TERMINATE) });
				stopped.await(500, TimeUnit.MILLISECONDS);
			}
			assertEquals(Bundle.ACTIVE, bundle.getState());
			assertTrue("no \"stop\" from the debug listener", stopped.getCount() == 0);
		} finally {
			ValuePropertyChangeManager.getInstance().removePropertyChangeListener("StartupTest");
		}
	}
}
