/*
 * Sends the trace config monitor command followed by seven project trace preferences, which are
 * read whenever the command text is requested.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.core.resources.IProject;
import org.talvevan.ide.tools.trace.gdb.setting.TracePreferenceStore;

/**
* This class extends the abstract TraceOperate class to implement 
* the setconfig strategy for Bundle Trace
*/
public class TraceOperateBundleSetConfig extends AbstractTraceOperate {

	TracePreferenceStore tScopedStore;
	
	public TraceOperateBundleSetConfig(IProject project) {
		traceOperate = "monitor nuclei trace config";
		// The store is created once per operation and queried each time getTraceConfig runs.
		tScopedStore = new TracePreferenceStore(project);
	}
	
	/**
	* Constructs the trace configuration string.
	*
	* @return Trace configuration string
	*/
	public String getTraceConfig() {
		// The values are positional and space-separated in this fixed order: trace address, buffer
		// address, buffer size, wrap count, core mask, timestamp divider and data trace setting.
		// Reordering them changes which argument each value becomes.
		String traceConfigString = tScopedStore.getTraceAddrPreferenceStore()
				+ " " + tScopedStore.getTraceBufferAddrPreferenceStore()
				+ " " + tScopedStore.getTraceBufferSizePreferenceStore()
				+ " " + tScopedStore.getTraceWrapCountPreferenceStore()
				+ " " + tScopedStore.getTraceBundleCoreMaskPreferenceStore()
				+ " " + tScopedStore.getTraceBundleTimestampDivPreferenceStore()
				+ " " + tScopedStore.getTraceBundleDatatracePreferenceStore();

		return traceConfigString;
	}

	/**
	* Gets the full command string, appending trace configuration.
	*
	* @return Full command string
	*/
	@Override
	public String getTraceCommand() {
		return traceOperate + " " + getTraceConfig();
	}
	
}
