/*
 * Defines the operation whose command is the fixed etrace enable monitor command; reply handling
 * and result state are inherited from AbstractTraceOperate.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.core.resources.IProject;

/**
 * Implementation for "monitor nuclei etrace enable" debugger command.
 */
public class TraceOperateEnable extends AbstractTraceOperate
{
	/**
	 * Constructor.
	 *
	 * @param project the associated project
	 */
	public TraceOperateEnable( IProject project )
	{
		traceOperate = "monitor nuclei etrace enable"; //$NON-NLS-1$
	}
}
