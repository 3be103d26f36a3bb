/*
 * Checks trace support by reading the mcfg_info register through GDB's info reg command. On a
 * reply, the success check parses the register from the console output and stores it in a
 * name-to-value map. It then sets the result status from the ATB2AXI trace bit. No error-marker
 * scan runs, because the base success check is overridden.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.core.resources.IProject;
import org.talvevan.ide.tools.logging.Logging;

/**
 * This class extends the abstract TraceOperate class to implement
 * the check strategy, reading the mcfg_info register.
 *
 */
public class TraceOperateCheck extends AbstractTraceOperate implements TraceRegisterReader {

	/**
	 * Values accumulate across replies, with a later read overwriting the earlier one;
	 * getAllRegisterValues hands out a copy.
	 */
	private final Map<String, Integer> registerValues = new HashMap<>();

	public TraceOperateCheck(IProject project) {
		traceOperate = "info reg mcfg_info";
	}

	@Override
	public String getTraceCommand() {
		return traceOperate;
	}

	@Override
	public List<String> getRegisterNames() {
		return Collections.singletonList("mcfg_info");
	}

	@Override
	public void parseRegisterValues(MIOutput output) {
		Integer value = RegisterParser.parseRegisterValue(output, "mcfg_info");
		if (value != null) {
			registerValues.put("mcfg_info", value);
		}
	}

	@Override
	public Integer getRegisterValue(String name) {
		return registerValues.get(name);
	}

	@Override
	public Map<String, Integer> getAllRegisterValues() {
		return new HashMap<>(registerValues);
	}

	@Override
	public void checkMIResultSuccess(MIOutput locals) {
		getOperateResult().setLocals(locals);
		parseRegisterValues(locals);

		Integer mcfgInfo = getRegisterValue("mcfg_info");
		// Example: mcfg_info 0x00100000 has bit 20 set, giving status true and the support
		// message; a reply with no parsable mcfg_info line gives status false.
		if (mcfgInfo != null) {
			boolean supported = TraceCapabilityChecker.isATB2AXITraceSupported(mcfgInfo);
			getOperateResult().setStatus(supported);
			getOperateResult().setMessage(TraceCapabilityChecker.getSupportMessage(supported));
		} else {
			Logging.sys("Input string does not match expected format.");
			getOperateResult().setStatus(false);
			getOperateResult().setMessage("An unknown anomaly has occurred.");
		}

		setIscallback(true);
	}
}
