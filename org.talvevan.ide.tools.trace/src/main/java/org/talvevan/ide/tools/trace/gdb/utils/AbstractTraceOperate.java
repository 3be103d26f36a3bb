/*
 * Supplies the shared state and MI result handling for every trace command operation. A subclass
 * constructor puts the GDB command text in traceOperate, and getTraceCommand returns it for
 * sending. When GDB answers, the caller passes the MIOutput to checkMIResultSuccess or
 * checkMIResultFailure. Both store the output, status and message in the single OperateResult,
 * then set iscallback to true to mark the reply as handled. The status field behind getStatus and
 * setStatus is separate from the status inside OperateResult, and the check methods never touch
 * it.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.cdt.dsf.mi.service.command.output.MIConsoleStreamOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResult;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResultRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MITargetStreamOutput;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Abstract base class for all trace operations.
 * Contains common success/failure result handling and parameter management.
 */
public abstract class AbstractTraceOperate implements TraceOperateFactory {

	/**
	 * Command text sent to GDB; it stays null unless a subclass constructor assigns it.
	 */
	protected String traceOperate;
	private boolean status = false;
	/**
	 * Becomes true once either check method has run, whatever the result class was; nothing in
	 * this class resets it to false.
	 */
	private boolean iscallback = false;
	private final OperateResult operateResult = new OperateResult();

	@Override
	public OperateResult getOperateResult() {
		return operateResult;
	}

	@Override
	public boolean getStatus() {
		return status;
	}

	@Override
	public void setStatus(boolean status) {
		this.status = status;
	}

	@Override
	public boolean isIscallback() {
		return iscallback;
	}

	public void setIscallback(boolean iscallback) {
		this.iscallback = iscallback;
	}

	@Override
	public String getTraceCommand() {
		return traceOperate;
	}

	/**
	 * Error markers that the target prints via non-error debug/console streams
	 * even when GDB itself reports {@code ^done}. If any of these substrings is
	 * found in the MI output, the command did NOT actually take effect.
	 */
	private static final String[] OUTPUT_ERROR_MARKERS = {
		"Target not examined yet",
		"Failed to write trace register",
		"Failed to read trace register",
		"Unable to read tracebundle",
		"Protocol error",
	};

	/**
	 * Collects the textual content of all OOB records (console / target stream)
	 * attached to an MI output.
	 */
	private String extractOutputText(MIOutput output) {
		if (output == null) {
			return null;
		}
		MIOOBRecord[] records = output.getMIOOBRecords();
		if (records == null) {
			return null;
		}
		// Each record's text is followed by a newline, so text from separate records stays apart;
		// with no non-null records the result is an empty string, which the marker search treats
		// as clean.
		StringBuilder sb = new StringBuilder();
		for (MIOOBRecord r : records) {
			if (r == null) {
				continue;
			}
			String s;
			if (r instanceof MIConsoleStreamOutput) {
				s = ((MIConsoleStreamOutput) r).getString();
			} else if (r instanceof MITargetStreamOutput) {
				s = ((MITargetStreamOutput) r).getString();
			} else {
				s = r.toString();
			}
			if (s != null) {
				sb.append(s).append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * Searches the OOB output text for a known error marker.
	 *
	 * @return the matching marker, or null if the output looks clean
	 */
	private String findOutputErrorMarker(String text) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		// Markers are tried in array order and the first substring hit is returned, so output
		// containing both "Protocol error" and "Target not examined yet" reports the latter.
		for (String marker : OUTPUT_ERROR_MARKERS) {
			if (text.contains(marker)) {
				return marker;
			}
		}
		return null;
	}

	@Override
	public void checkMIResultSuccess(MIOutput locals) {
		operateResult.setLocals(locals);
		MIResultRecord rr = locals.getMIResultRecord();
		String state = rr.getResultClass();
		// A result class other than done leaves status and message as they were, but the callback
		// flag below is still set.
		if ("done".equals(state)) {
			// Even though GDB accepted the command, scan the target output for
			// silent errors ("Failed to read trace register", etc.).
			String errorMarker = findOutputErrorMarker(extractOutputText(locals));
			// A marker turns the done reply into a failure whose message suggests halting the
			// target; returning early skips the success message but still sets the callback flag.
			if (errorMarker != null) {
				String msg = "GDB reported success, but the target reported an error: \"" + errorMarker
						+ "\".\n" + "The command \"" + traceOperate
						+ "\" did NOT take effect.\n"
						+ "This usually means the target is not halted - try halting the target first.";
				Logging.sys("[TRACE] command \"" + traceOperate + "\" silently failed: " + errorMarker);
				operateResult.setStatus(false);
				operateResult.setMessage(msg);
				setIscallback(true);
				return;
			}
			Logging.logInfo("[LOG] the gdb command \"" + traceOperate + "\" executed successfully.", "");
			operateResult.setMessage("the gdb command \"" + traceOperate + "\" executed successfully.");
			operateResult.setStatus(true);
		}
		setIscallback(true);
	}

	@Override
	public void checkMIResultFailure(MIOutput locals) {
		operateResult.setLocals(locals);

		MIResultRecord rr = locals.getMIResultRecord();
		String state = rr.getResultClass();
		rr.getFields().getMIResults();

		if ("error".equals(state)) {
			String msg_error = "An unexpected error occurred while executing the \"" + traceOperate + "\" command.";
			// show all errors
			MIResult[] results = rr.getMIResults();
			// Each result value is appended on its own line after the generic message, so a reply
			// carrying two results yields a three-line message.
			for (int i = 0; i < results.length; i ++) {
				String value = results[i].getMIValue().toString();
				msg_error += "\n" + value;
			}
			operateResult.setStatus(false);
			operateResult.setMessage(msg_error);
			Logging.sys(msg_error);
		}

		setIscallback(true);
	}
}
