package org.talvevan.ide.tools.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Static logging facade of the trace tools: log* entries go to the Eclipse error log under the
 * given plug-in id (the trace plug-in's when it is empty), sys lines to the console.
 */
public final class Logging {
	private static final String DEFAULT_ID = "org.talvevan.ide.tools.trace"; //$NON-NLS-1$

	private Logging() {
	}

	public static void sys(String message) {
		System.err.println(message);
	}

	public static void logInfo(String message) {
		log(IStatus.INFO, message, null, DEFAULT_ID);
	}

	public static void logInfo(String message, String pluginId) {
		log(IStatus.INFO, message, null, pluginId);
	}

	public static void logDebug(String message, String pluginId) {
		log(IStatus.OK, message, null, pluginId);
	}

	public static void logError(String message, String pluginId) {
		log(IStatus.ERROR, message, null, pluginId);
	}

	public static void logError(String message, Throwable exception, String pluginId) {
		log(IStatus.ERROR, message, exception, pluginId);
	}

	private static void log(int severity, String message, Throwable exception, String pluginId) {
		String id = pluginId == null || pluginId.isEmpty() ? DEFAULT_ID : pluginId;
		ILog.of(Logging.class).log(new Status(severity, id, message, exception));
	}
}
