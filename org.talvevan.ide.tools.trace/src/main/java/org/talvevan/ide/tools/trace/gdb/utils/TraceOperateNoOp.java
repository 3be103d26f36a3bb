/*
 * Provides an operation with an empty command that is already finished and successful when built,
 * and whose reply handlers do nothing.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.core.resources.IProject;

/**
 * Null implementation. Useful to replace a trace operation if it is not needed or not desired.
 */
public class TraceOperateNoOp extends AbstractTraceOperate
{
	/**
	 * Constructor.
	 *
	 * @param project the associated project
	 */
	public TraceOperateNoOp( IProject project )
	{
		super();
		traceOperate = ""; //$NON-NLS-1$

		// Status and callback are set at construction because neither reply handler changes them
		// later.
		this.getOperateResult().setStatus(true);
		this.setIscallback(true);
	}

	@Override
	public void checkMIResultSuccess( MIOutput locals )
	{
	}

	@Override
	public void checkMIResultFailure( MIOutput locals )
	{
	}

}
