/*
 * Holds one fully decoded trace entry: record number, core, command, address, disassembly,
 * instruction text and code, source file and line, clock values and a trap flag. String fields
 * start as empty strings and their setters ignore null, so the getters for those fields never
 * return null. Numeric and boolean setters store any value, except the source line setter, which
 * accepts only positive numbers. Implementing Serializable lets whole entries be written with Java
 * serialization.
 */
package org.talvevan.ide.tools.trace.bfd.data;

import java.io.Serializable;

/**
 * Model class for each disassembled trace entity.
 */
public class TraceEntity implements Serializable {

	/**
	 * With this number fixed, Java serialization matches stored streams to this class by this
	 * number rather than by an identifier computed from the class's members.
	 */
	private static final long serialVersionUID = 1L;

	private int Record;
	private String RT = "";
	private int CoreId = 0;
	private String Command = "";
	private String Addr = "";
	private String Dasm = "";
	private String InstructionCode = "";
	private String Instruction = "";
	private String FilePath = "";
	private int CPUClock = 0;
	private int ClockDiff = 0;
	private boolean Exception = false;

	/**
	 * Stays 0 until a positive line number is set, so 0 is the value whenever no positive line was
	 * ever supplied.
	 */
	private int sourceLineNum = 0;

	/**
	 * Get record line number
	 * 
	 * @return record line number
	 */
	public int getRecord() {
		return Record;
	}

	/**
	 * Set record line number
	 * 
	 * @param record record line number
	 */
	public void setRecord(int record) {
		Record = record;
	}

	/**
	 * Get realtime timestamp
	 * 
	 * @return realtime timestamp
	 */
	public String getRT() {
		return RT;
	}

	/**
	 * Set realtime timestamp
	 * 
	 * @param rT realtime timestamp
	 */
	public void setRT(String rT) {
		// A null argument leaves the earlier value in place, which is the empty string at first;
		// the other string setters follow the same rule.
		if (rT != null) {
			this.RT = rT;
		}
	}

	/**
	 * Get command
	 * 
	 * @return command
	 */
	public String getCommand() {
		return Command;
	}

	/**
	 * Set command
	 * 
	 * @param command command
	 */
	public void setCommand(String command) {
		if (command != null) {
			this.Command = command;
		}
	}

	/**
	 * Get address
	 * 
	 * @return address
	 */
	public String getAddr() {
		return Addr;
	}

	/**
	 * Set address
	 * 
	 * @param addr address
	 */
	public void setAddr(String addr) {
		if (addr != null) {
			this.Addr = addr;
		}
	}

	/**
	 * Get DisAssembler
	 * 
	 * @return dissembler result
	 */
	public String getDasm() {
		return Dasm;
	}

	/**
	 * Set DisAssembler
	 * 
	 * @param dasm dissembler result
	 */
	public void setDasm(String dasm) {
		if (dasm != null) {
			this.Dasm = dasm;
		}
	}

	/**
	 * Get Source file path
	 * 
	 * @return source file path
	 */
	public String getFilePath() {
		return FilePath;
	}

	/**
	 * Set Source file path
	 * 
	 * @param filePath source file path
	 */
	public void setFilePath(String filePath) {
		if (filePath != null) {
			this.FilePath = filePath;
		}
	}
	/**
	 * Get Source file line number
	 *
	 * @return source file line number
	 */
	public int getSourceLineNum() {
		return sourceLineNum;
	}
	/**
	 * Set Source file line number
	 *
	 * @param sourcelinenum line number
	 */
	public void setSourceLineNum(int sourcelinenum) {
		// Zero and negative numbers are ignored rather than stored, so the field keeps its earlier
		// positive value or 0.
		if (sourcelinenum > 0) {
			this.sourceLineNum = sourcelinenum;
		}
	}
	/**
	 * Get CPU Clock count
	 * 
	 * @return cpu clock count
	 */
	public int getCPUClock() {
		return CPUClock;
	}

	/**
	 * Set CPU Clock count
	 * 
	 * @param cPUClock cpu clock count
	 */
	public void setCPUClock(int cPUClock) {
		// Stored without checks, so negative counts are kept as given.
		CPUClock = cPUClock;
	}

	/**
	 * Get clock difference count
	 * 
	 * @return clock difference count
	 */
	public int getClockDiff() {
		return ClockDiff;
	}

	/**
	 * Set clock difference count
	 * 
	 * @param clockDiff clock difference count
	 */
	public void setClockDiff(int clockDiff) {
		ClockDiff = clockDiff;
	}

	/**
	 * Get instruction code
	 * 
	 * @return instruction code
	 */
	public String getInstructionCode() {
		return InstructionCode;
	}

	/**
	 * Set instruction code
	 * 
	 * @param instructionCode instruction code
	 */
	public void setInstructionCode(String instructionCode) {
		if (instructionCode != null) {
			this.InstructionCode = instructionCode;
		}
	}

	/**
	 * Get instruction
	 * 
	 * @return instruction
	 */
	public String getInstruction() {
		return Instruction;
	}

	/**
	 * Set instruction
	 * 
	 * @param instruction instruction
	 */
	public void setInstruction(String instruction) {
		if (instruction != null) {
			this.Instruction = instruction;
		}
	}

	/**
	 * Get core identifier
	 * 
	 * @return core identifier
	 */
	public int getCoreId() {
		return CoreId;
	}

	/**
	 * Set core identifier
	 * 
	 * @param coreid core identifier
	 */
	public void setCoreId(int coreid) {
		// The core is held as an int here, while TraceDataCache takes core identifiers as strings.
		this.CoreId = coreid;
	}

	/**
	 * Get trap information
	 * @return true if record is trap, false otherwise
	 */
	public boolean getException() {
		return Exception;
	}

	/**
	 * Set trap information
	 * @param exception (boolean) trap information
	 */
	public void setException(boolean exception) {
		Exception = exception;
	}
}
