/*
 * Defines the operation whose command is the fixed etrace start monitor command; reply handling
 * and result state are inherited.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.core.resources.IProject;

/**
 * Implementation for "monitor nuclei etrace start" debugger command.
 */
public class TraceOperateStart extends AbstractTraceOperate
{
	/**
	 * Constructor.
	 *
	 * @param project the associated project
	 */
	public TraceOperateStart( IProject project )
	{
		traceOperate = "monitor nuclei etrace start"; //$NON-NLS-1$
	}
}
