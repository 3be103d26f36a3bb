/*
 * Sends the trace clear monitor command and relies on the inherited result checks, including the
 * error-marker scan.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.core.resources.IProject;

/**
* This class extends the abstract TraceOperate class to implement 
* the clear strategy
*/
public class TraceOperateClear extends AbstractTraceOperate {

	public TraceOperateClear(IProject project) {
		traceOperate = "monitor nuclei etrace clear";
	}

}
