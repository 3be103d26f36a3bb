/*
 * Defines the operation that sends the plain "monitor halt" command; reply handling and status are
 * inherited.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.core.resources.IProject;

/**
 * Implementation for "monitor halt" debugger command.
 */
public class TraceOperateHalt extends AbstractTraceOperate
{
	/**
	 * Constructor.
	 *
	 * @param project the associated project
	 */
	public TraceOperateHalt( IProject project )
	{
		traceOperate = "monitor halt";	//$NON-NLS-1$
	}
}
