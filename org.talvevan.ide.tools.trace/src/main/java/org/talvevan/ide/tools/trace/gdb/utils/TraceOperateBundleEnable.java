/*
 * Sends the trace enable monitor command, relying on the inherited result checks and keeping no
 * project state.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.core.resources.IProject;

/**
* This class extends the abstract TraceOperate class to implement 
* the enable strategy for Bundle Trace
*/
public class TraceOperateBundleEnable extends AbstractTraceOperate {

	public TraceOperateBundleEnable(IProject project) {
		traceOperate = "monitor nuclei trace enable";
	}
}
