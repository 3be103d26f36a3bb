/*
 * Holds the preference keys read and written by TracePreferenceStore: one node ID that names the
 * project-scoped store, and fully qualified keys for each trace setting. Values under these keys
 * are stored as strings, including numbers and booleans. The thread ID key plays two roles: it
 * holds the comma-separated list of thread IDs, and it is the prefix of each thread's hart key.
 */
package org.talvevan.ide.tools.trace.gdb.setting;

public interface TraceSettingConstants{
	
	/**
	 * Node name passed to the ScopedPreferenceStore, so all keys below live under this
	 * project-scoped node.
	 */
	public final static String TRACE_PLUGIN_ID = "org.talvevan.ide.tools.trace";

	public final static String TRACE_CHECK = "org.talvevan.ide.tools.trace.TraceCheck";
	public final static String TRACE_CONTROL = "org.talvevan.ide.tools.trace.TraceControl";
	public final static String TRACE_ADDR_NAME = "org.talvevan.ide.tools.trace.TraceAddr";
	public final static String TRACE_BUFFER_ADDR = "org.talvevan.ide.tools.trace.TraceBufferAddr";
	public final static String TRACE_BUFFER_SIZE = "org.talvevan.ide.tools.trace.TraceBufferSize";
	public final static String TRACE_TIMEOUT_COUNT = "org.talvevan.ide.tools.trace.TraceTimeoutCount";
	public final static String TRACE_WRAP_COUNT = "org.talvevan.ide.tools.trace.TraceWarp";	
	public final static String TRACE_TDA_SIZE = "org.talvevan.ide.tools.trace.TraceTDASize";	
	
	public final static String TRACE_DECODE_MODE = "org.talvevan.ide.tools.trace.TraceDecodeMode";	
	public final static String TRACE_DECODE_FROM = "org.talvevan.ide.tools.trace.TraceDecodeFrom";	
	public final static String TRACE_DECODE_TO = "org.talvevan.ide.tools.trace.TraceDecodeTo";	
	/**
	 * Also used as the prefix of the per-thread hart keys, so the list entry and hart entries
	 * share a key prefix.
	 */
	public final static String TRACE_THREAD_ID = "org.talvevan.ide.tools.trace.ThreadID";
	public final static String TRACE_MODE_TYPE = "org.talvevan.ide.tools.trace.TraceModeType";	
	
	//Filter option
	public final static String TRACE_BUNDLE_CORE_MASK = "org.talvevan.ide.tools.trace.TraceBundleCoreMask";
	public final static String TRACE_BUNDLE_TIMESTAMP_DIV = "org.talvevan.ide.tools.trace.TraceBundleTimestampDiv";
	public final static String TRACE_BUNDLE_TIMESTAMP_SRC = "org.talvevan.ide.tools.trace.TraceBundleTimestampSrc";
	public final static String TRACE_BUNDLE_DATATRACE = "org.talvevan.ide.tools.trace.TraceBundleDatatrace";
	public final static String TRACE_TSSIZE = "org.talvevan.ide.tools.trace.TraceTSSize";
	public final static String TRACE_HART_DATATRACE = "org.talvevan.ide.tools.trace.TraceHartDatatrace";
	public final static String TRACE_CONTEXT_SIZE = "org.talvevan.ide.tools.trace.TraceContextSize";
	public final static String TRACE_BUNDLE_VERSION = "org.talvevan.ide.tools.trace.TraceBundleVersion";
	
	//Additional config
	public final static String TRACE_HW_DATATRACE_SUPPORT = "org.talvevan.ide.tools.trace.TraceHwDatatraceSupport";

}
