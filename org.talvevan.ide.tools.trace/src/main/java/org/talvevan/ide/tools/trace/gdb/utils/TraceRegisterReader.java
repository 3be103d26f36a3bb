/*
 * Adds register reading to an operation. Implementations parse an MI reply into a name-to-value
 * map and answer lookups from it. Whether reading is needed follows from the register name list,
 * which defaults to empty.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;

/**
 * Optional extension interface for {@link TraceOperateFactory} operations that read registers.
 */
public interface TraceRegisterReader
{
	/**
	 * Gets the list of register names this operation will read.
	 *
	 * @return the register names
	 */
	default List<String> getRegisterNames()
	{
		return Collections.emptyList();
	}

	/**
	 * Whether this operation will read registers.
	 *
	 * @return true if register names are available
	 */
	default boolean isNeedReadRegister()
	{
		// This is false for any implementation that keeps the default empty list, such as
		// TraceOperateReadMemory.
		return !getRegisterNames().isEmpty();
	}

	/**
	 * Parse register values from command output.
	 *
	 * @param output the raw response
	 */
	void parseRegisterValues(MIOutput output);

	/**
	 * Get value for a specific register.
	 *
	 * @param name the register name
	 * @return the value, or null if not present.
	 */
	Integer getRegisterValue(String name);

	/**
	 * Get all parsed registers and their values.
	 *
	 * @return map of register names to values.
	 */
	Map<String, Integer> getAllRegisterValues();
}
