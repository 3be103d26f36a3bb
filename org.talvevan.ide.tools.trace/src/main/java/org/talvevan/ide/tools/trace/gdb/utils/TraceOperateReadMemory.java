/*
 * Reads one word of target memory with the debugger's x /w command and stores it under the
 * register name the caller chose. On a successful reply the inherited handling runs first. Then
 * the console stream records are scanned for the first line of the form address: value, and its
 * first token is parsed as hex into a one-entry map. A failed reply empties the map, so
 * getRegisterValue returns null after a failure.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.mi.service.command.output.MIConsoleStreamOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.core.resources.IProject;

/**
 * Trace operation to read a memory location from the debugger.
 */
public class TraceOperateReadMemory extends AbstractTraceOperate implements TraceRegisterReader
{

	private final String registerName;

	private final String memoryAddress;

	/**
	 * Holds at most one entry, keyed by registerName, and is rebuilt on every parse.
	 */
	private final Map<String, Integer> registerValues = new HashMap<>();

	public TraceOperateReadMemory(IProject project, String registerName, String memoryAddress)
	{
		this.registerName = registerName;
		this.memoryAddress = memoryAddress;
		this.traceOperate = buildCommand();
	}

	/**
	 * Build debugger command for reading memory.
	 * 
	 * @return formatted command string for reading memory
	 */
	private String buildCommand()
	{
		// The address string is used verbatim, so 0x1000 gives "x /w 0x1000".
		return "x /w " + memoryAddress;
	}

	@Override
	public String getTraceCommand()
	{
		return this.traceOperate;
	}

	@Override
	public void parseRegisterValues(MIOutput output)
	{
		registerValues.clear();
		Integer value = parseMemoryValue(output);
		if (value != null)
		{
			registerValues.put(this.registerName, value);
		}
	}

	private Integer parseMemoryValue(MIOutput output)
	{
		if (output == null)
		{
			return null;
		}

		MIOOBRecord[] records = output.getMIOOBRecords();
		if (records == null)
		{
			return null;
		}

		// Only console stream records carry the printed memory line, and the first record that
		// parses wins.
		for (MIOOBRecord r : records)
		{
			if (!(r instanceof MIConsoleStreamOutput))
			{
				continue;
			}

			String str = ((MIConsoleStreamOutput) r).getString();
			if (str == null)
			{
				continue;
			}

			Integer value = extractMemoryValue(str);
			if (value != null)
			{
				return value;
			}
		}
		return null;

	}

	static Integer extractMemoryValue(String line)
	{
		if (line == null || line.isEmpty())
		{
			return null;
		}

		String trimmed = line.trim();
		// address and value separated by colon
		int colonIndex = trimmed.indexOf(':');
		// A line without a colon gives null, so the caller moves on to the next record.
		if (colonIndex < 0)
		{
			return null;
		}

		// extract value part after the colon
		String valuePart = trimmed.substring(colonIndex + 1).trim();

		// value is the first token after the colon
		valuePart = valuePart.replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
		// For "0x80000000:\t0x00000297" the text after the first colon gives tokens starting with
		// "0x00000297", and that token goes to RegisterParser.parseHexString.
		String[] tokens = valuePart.split("\\s+"); //$NON-NLS-1$
		if (tokens.length > 0)
		{
			return RegisterParser.parseHexString(tokens[0]);
		}
		return null;
	}

	@Override
	public Integer getRegisterValue(String name)
	{
		return registerValues.get(name);
	}

	@Override
	public Map<String, Integer> getAllRegisterValues()
	{
		// Returns a copy, so callers cannot alter the stored map.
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
