/*
 * Issues the trace disable monitor command with its own copies of the result checks. Unlike the
 * inherited success check, this one never scans console or target output for error markers, so any
 * done reply counts as success. The failure check matches the base class and collects every error
 * result into the message.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResult;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResultRecord;
import org.eclipse.core.resources.IProject;
import org.talvevan.ide.tools.logging.Logging;

/**
* This class extends the abstract TraceOperate class to implement 
* the disable strategy for Trace 2.0
*/
public class TraceOperateBundleDisable extends AbstractTraceOperate {

	public TraceOperateBundleDisable(IProject project) {
		// The project argument is not kept; only the command text is set.
		traceOperate = "monitor nuclei trace disable";
	}
	
	/**
	* Checks if the operation was successful.
	*
	* @param locals The MIOutput result
	*/
	@Override
	public void checkMIResultSuccess(MIOutput locals) {
		// Set MIOutput in operation result
		getOperateResult().setLocals(locals);
		
		MIResultRecord rr = locals.getMIResultRecord();
		String state = rr.getResultClass();
		// Result classes other than done leave status and message unchanged, yet the callback flag
		// is still set below.
		if ("done".equals(state)) {
			// log
			Logging.logInfo("[LOG] the gdb command \"" + traceOperate + "\" executed successfully.", "");
			getOperateResult().setMessage("the gdb command \"" + traceOperate + "\" executed successfully.");
			// success
			getOperateResult().setStatus(true);
		}

		// Execution completed
		setIscallback(true);
	}

	/**
	* Checks if the operation failed.
	*
	* @param locals The MIOutput result 
	*/
	@Override
	public void checkMIResultFailure(MIOutput locals) {
		// Set MIOutput in operation result
		getOperateResult().setLocals(locals);

		MIResultRecord rr = locals.getMIResultRecord();
		String state = rr.getResultClass();
		rr.getFields().getMIResults();
		
		if ("error".equals(state)) {
			String msg_error = "An unexpected error occurred while executing the \"" + traceOperate + "\" command.";

			// show all errors
			MIResult[] results = rr.getMIResults();
			
			// Each error result is appended on a new line after the generic message.
			for (int i = 0; i < results.length; i ++) {
				String value = results[i].getMIValue().toString();
				msg_error += "\n" + value;
			}
			
			getOperateResult().setStatus(false);
			getOperateResult().setMessage(msg_error);
			Logging.sys(msg_error);
		}

		// Execution completed
		setIscallback(true);
	}
}
