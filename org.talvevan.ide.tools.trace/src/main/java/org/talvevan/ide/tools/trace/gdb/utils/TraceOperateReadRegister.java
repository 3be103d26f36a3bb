/*
 * Reads chosen registers with the debugger's info reg command and keeps their values as integers.
 * The command lists the requested names after info reg. After a successful reply, each name is
 * looked up in the output through RegisterParser, and only names that yield a value enter the map.
 * A failed reply clears the map.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.core.resources.IProject;

/**
 * implement for "info reg" debugger command.
 */
public class TraceOperateReadRegister extends AbstractTraceOperate implements TraceRegisterReader
{

	/**
	 * List of register names to read values for.
	 */
	private final List<String> registerNames;

	/**
	 * Map to store register name to integer value mappings.
	 */
	private final Map<String, Integer> registerValues = new HashMap<>();

	/**
	 * Constructor.
	 *
	 * @param project The project associated with the trace operation
	 * @param registers List of register names to read. If null or empty, reads all registers
	 */
	public TraceOperateReadRegister(IProject project, List<String> registers)
	{
		// A null list becomes empty. That gives the bare "info reg" command and, because parsing
		// loops over the names, an empty result map.
		this.registerNames = registers != null ? registers : Collections.emptyList();
		traceOperate = buildCommand();
	}

	/**
	 * Build debugger command for reading registers. If no registers specified, returns "info reg" command (reads all
	 * registers). If registers are specified, returns command with space-separated register names (e.g., "info reg pc
	 * sp ra").
	 *
	 * @return formatted command string for reading registers
	 */
	private String buildCommand()
	{
		StringBuilder sb = new StringBuilder("info reg");

		for (String reg : registerNames)
		{
			// For example, the names pc and sp produce "info reg pc sp".
			sb.append(" ").append(reg);
		}

		return sb.toString();
	}

	@Override
	public String getTraceCommand()
	{
		return this.traceOperate;
	}

	@Override
	public List<String> getRegisterNames()
	{
		// This is a read-only view; an empty list makes isNeedReadRegister return false.
		return Collections.unmodifiableList(registerNames);
	}

	@Override
	public void parseRegisterValues(MIOutput output)
	{
		// The map is cleared first so values from an earlier reply never survive a new parse;
		// registers missing from the output are simply absent.
		registerValues.clear();
		for (String regName : registerNames)
		{
			Integer value = RegisterParser.parseRegisterValue(output, regName);
			if (value != null)
			{
				registerValues.put(regName, value);
			}
		}
	}

	@Override
	public Integer getRegisterValue(String name)
	{
		return registerValues.get(name);
	}

	@Override
	public Map<String, Integer> getAllRegisterValues()
	{
		return new HashMap<>(registerValues);
	}

	@Override
	public void checkMIResultSuccess(MIOutput locals)
	{
		super.checkMIResultSuccess(locals);
		parseRegisterValues(locals);
	}

	@Override
	public void checkMIResultFailure(MIOutput locals)
	{
		super.checkMIResultFailure(locals);
		// don't parse values on failure
		registerValues.clear();
	}

}
