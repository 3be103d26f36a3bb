package org.talvevan.ide.tools.trace;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Each static field is filled at class load from the messages bundle. Its name must match a key
 * there, or it stays null.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "org.talvevan.ide.tools.trace.messages"; //$NON-NLS-1$

	public static String TraceHartSettingDialog_LOCAL_FILE;
	public static String TraceHartSettingDialog_ELF_PATH;
	public static String TraceHartSettingDialog_TRACE_PATH;
	public static String TraceHartSettingDialog_OBJDUMP_PATH;
	public static String TraceHartSettingDialog_OPEN_OBJDUMP_FILE;
	public static String TraceHartSettingDialog_WORKSPACE;
	public static String TraceHartSettingDialog_OPEN_ELF_FILE;
	public static String TraceHartSettingDialog_OPEN_TRACE_FILE;
	public static String TraceHartSettingDialog_FILE_SYSTEM;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Looks up a key that is no Java identifier (such as TabTrace.NoTraceMessage) in the same
	 * bundle; a missing key comes back as !key!.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * Holds only static messages, so it is not instantiated.
	 */
	private Messages() {
	}
}
