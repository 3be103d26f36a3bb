/*
 * Sends the trace info monitor command and relies entirely on the inherited result checks,
 * including the error-marker scan.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.core.resources.IProject;

/**
* This class extends the abstract TraceOperate class to implement 
* the info strategy for Trace 2.0
*/
public class TraceOperateBundleInfo extends AbstractTraceOperate {

	public TraceOperateBundleInfo(IProject project) {
		traceOperate = "monitor nuclei trace info";
	}
}
