/*
 * Defines the operation that sends the etrace disable monitor command and interprets the
 * debugger's MI reply. The command text lives in the inherited traceOperate field. The caller
 * hands the reply to checkMIResultSuccess or checkMIResultFailure. Each of these stores the raw
 * output in the shared result object, records a status and message for the matching result class,
 * and then marks the operation as called back.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResult;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResultRecord;
import org.eclipse.core.resources.IProject;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Implementation for "monitor nuclei etrace disable" debugger command.
 */
public class TraceOperateDisable extends AbstractTraceOperate
{
	/**
	 * Constructor.
	 *
	 * @param project the associated project
	 */
	public TraceOperateDisable( IProject project )
	{
		traceOperate = "monitor nuclei etrace disable";	//$NON-NLS-1$
	}

	@Override
	public void checkMIResultSuccess( MIOutput locals )
	{
		getOperateResult().setLocals(locals);
		MIResultRecord rr = locals.getMIResultRecord();
		String state = rr.getResultClass();

		// Status and message change only for a "done" result class. Any other class leaves them as
		// they were but still sets the callback flag below.
		if ("done".equals(state))
		{
			Logging.logInfo("[LOG] the gdb command \"" + traceOperate + "\" executed successfully.", ""); //$NON-NLS-1$ //$NON-NLS-2$
			getOperateResult().setMessage("the gdb command \"" + traceOperate + "\" executed successfully."); //$NON-NLS-1$ //$NON-NLS-2$
			getOperateResult().setStatus(true);
		}

		// This is set on every path, so isIscallback reports true after any reply.
		setIscallback(true);

	}

	@Override
	public void checkMIResultFailure( MIOutput locals )
	{
		getOperateResult().setLocals(locals);
		MIResultRecord rr = locals.getMIResultRecord();
		String state = rr.getResultClass();
		rr.getFields().getMIResults();

		if ("error".equals(state)) {
			String msg_error = "An unexpected error occurred while executing the \"" + traceOperate +"\" command."; //$NON-NLS-1$ //$NON-NLS-2$
		    MIResult[] results = rr.getMIResults();
		    // Each MI result value is appended on its own line. For example, two results give the
		    // base message followed by two newline-separated values.
		    for(int i=0; i<results.length; i++) {
		    	String value = results[i].getMIValue().toString();
		    	msg_error = msg_error + "\n" + value; //$NON-NLS-1$
		    }
			getOperateResult().setStatus(false);
			getOperateResult().setMessage(msg_error);
			Logging.sys(msg_error);
		}

		setIscallback(true);
	}
}
