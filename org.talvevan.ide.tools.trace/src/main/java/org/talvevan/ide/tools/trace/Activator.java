/*
 * Plugin activator that stores its instance statically and, on early workbench startup, registers
 * a debug event handler with the debug core. The handler sits in a static field that earlyStartup
 * writes and stop reads to unregister it.
 */
package org.talvevan.ide.tools.trace;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.talvevan.ide.tools.trace.listeners.AbstractDebugEventHandler;

public class Activator extends AbstractUIPlugin implements IStartup{
	public static final String PLUGIN_ID = "org.talvevan.ide.tools.trace"; //$NON-NLS-1$
	/**
	 * Set in the constructor, so getInstance returns null until the framework creates the
	 * activator.
	 */
	private static Activator fgInstance;
	private static AbstractDebugEventHandler debugEventHandler;

	public String getBundleId() {
		return PLUGIN_ID;
	}
	public static Activator getInstance() {
		return fgInstance;
	}

	public Activator() {
		super();
		fgInstance = this;
	}
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Null if earlyStartup never ran, leaving nothing to unregister.
		if (debugEventHandler != null) {
			DebugPlugin.getDefault().removeDebugEventListener(debugEventHandler);
		}
		super.stop(context);
	}
	@Override
	public void earlyStartup() {
	    // A new listener is registered at each workbench startup and removed in stop.
	    debugEventHandler = new AbstractDebugEventHandler();
	    DebugPlugin.getDefault().addDebugEventListener(debugEventHandler);
	}
}
