/*
 * Sends the trace stop monitor command and relies on the inherited result checks, including the
 * error-marker scan.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.core.resources.IProject;

/**
* This class extends the abstract TraceOperate class to implement 
* the stop strategy for Bundle Trace
*/
public class TraceOperateBundleStop extends AbstractTraceOperate {

	public TraceOperateBundleStop(IProject project) {
		traceOperate = "monitor nuclei trace stop";
	}
}
