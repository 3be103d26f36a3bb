/*
 * Defines the operation whose command is the fixed etrace stop monitor command; reply handling and
 * result state are inherited.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.core.resources.IProject;

/**
 * Implementation for "monitor nuclei etrace stop" debugger command.
 */
public class TraceOperateStop extends AbstractTraceOperate
{
	/**
	 * Constructor.
	 *
	 * @param project the associated project
	 */
	public TraceOperateStop( IProject project )
	{
		traceOperate = "monitor nuclei etrace stop"; //$NON-NLS-1$
	}
}
