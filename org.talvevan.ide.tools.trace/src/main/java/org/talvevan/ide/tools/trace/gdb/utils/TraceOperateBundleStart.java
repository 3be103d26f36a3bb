/*
 * Sends the trace start monitor command and relies on the inherited result checks, including the
 * error-marker scan.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.core.resources.IProject;

/**
* This class extends the abstract TraceOperate class to implement 
* the start strategy for Bundle Trace
*/
public class TraceOperateBundleStart extends AbstractTraceOperate {

	public TraceOperateBundleStart(IProject project) {
		traceOperate = "monitor nuclei trace start";
	}
}
