/*
 * Holds one traced function call: the core and thread ids, the program counter and cycle count at
 * its start and end, the jump and return kinds, and the function address. FlameGraphGenerator
 * reads each frame once to build one trace event. Cycles become the timestamp and duration, the
 * address is resolved to a symbol name, and resumedAfterReturn together with retType decides
 * whether a main-thread frame moves to an interrupt track. A frame is either built whole with the
 * eight-argument constructor, or opened with the four-argument one and closed later through
 * setEnd.
 */
package org.talvevan.ide.tools.trace.flame;

/**
 * Container for RISC-V function call frame, used by FlameGraphGenerator.
 */
public class CallFrame {
	/**
	 * Core ID - 0 unless set otherwise
	 */
	public int coreId = 0;

	/**
	 * Thread ID
	 */
	public int tid;

	/**
	 * Start PC - value of the program counter at the beginning of the function
	 * call
	 */
	public long startPC;

	/**
	 * End PC - value of the program counter at the end of the function call
	 */
	public long endPC;

	/**
	 * Start Cycle - when the function began
	 */
	public double startCycle;

	/**
	 * End Cycle - when the function ended
	 */
	public double endCycle;

	/** The jump type. */
	public InstructionParser.JumpType jumpType;

	/** The ret type. */
	public InstructionParser.RetType retType;

	/**
	 * Function address - resolved to a symbol name when the flame graph is
	 * written
	 */
	public long funcAddress;

	/**
	 * True when the frame resumed after a return. Main-thread frames whose name
	 * looks like an interrupt handler are then re-tagged as MIRQ or SIRQ.
	 */
	private boolean resumedAfterReturn;

	/**
	 * Instantiates a new call frame.
	 *
	 * @param coreId     the core id
	 * @param tid        the tid
	 * @param startPC    the start PC
	 * @param startCycle the start cycle
	 */
	public CallFrame(int coreId, int tid, long startPC, double startCycle) {
		// The field initializer of 0 only matters for the other constructors; here the caller's
		// core id always replaces it.
		this.coreId = coreId;
		this.tid = tid;
		this.startPC = startPC;
		this.startCycle = startCycle;
	}

	/**
	 * Instantiates a new call frame.
	 *
	 * @param jumpType   the jump type
	 * @param retType    the ret type
	 * @param startPC    the start PC
	 * @param endPC      the end PC
	 * @param startCycle the start cycle
	 * @param endCycle   the end cycle
	 * @param tid        the tid
	 * @param funcAddress   the func address
	 */
	public CallFrame(InstructionParser.JumpType jumpType, InstructionParser.RetType retType,
			long startPC, long endPC,
			double startCycle, double endCycle, int tid, long funcAddress) {
		// This constructor never sets coreId or resumedAfterReturn, so such frames keep core 0 and
		// false unless a setter changes them.
		this.jumpType = jumpType;
		this.retType = retType;
		this.startPC = startPC;
		this.endPC = endPC;
		this.startCycle = startCycle;
		this.endCycle = endCycle;
		this.tid = tid;
		this.funcAddress = funcAddress;
	}

	/**
	 * Instantiates a new call frame.
	 */
	public CallFrame() {
	}

	/**
	 * Sets the end.
	 *
	 * @param endPC    the end PC
	 * @param endCycle the end cycle
	 */
	public void setEnd(long endPC, double endCycle) {

		// Nothing checks that endCycle is at least startCycle; the generator clamps a negative
		// duration to zero, and a frame never ended keeps endCycle 0.
		this.endPC = endPC;
		this.endCycle = endCycle;
	}

	/**
	 * Gets the core id.
	 *
	 * @return the core id
	 */
	public int getCoreId() {
		return coreId;
	}

	/**
	 * Sets the core id.
	 *
	 * @param coreId the new core id
	 */
	public void setCoreId(int coreId) {
		this.coreId = coreId;
	}

	/**
	 * Gets the tid.
	 *
	 * @return the tid
	 */
	public int getTid() {
		return tid;
	}

	/**
	 * Sets the tid.
	 *
	 * @param tid the new tid
	 */
	public void setTid(int tid) {
		this.tid = tid;
	}

	/**
	 * Gets the start PC.
	 *
	 * @return the start PC
	 */
	public long getStartPC() {
		return startPC;
	}

	/**
	 * Sets the start PC.
	 *
	 * @param startPC the new start PC
	 */
	public void setStartPC(long startPC) {
		this.startPC = startPC;
	}

	/**
	 * Gets the end PC.
	 *
	 * @return the end PC
	 */
	public long getEndPC() {
		return endPC;
	}

	/**
	 * Sets the end PC.
	 *
	 * @param endPC the new end PC
	 */
	public void setEndPC(long endPC) {
		this.endPC = endPC;
	}

	/**
	 * Gets the start cycle.
	 *
	 * @return the start cycle
	 */
	public double getStartCycle() {
		return startCycle;
	}

	/**
	 * Sets the start cycle.
	 *
	 * @param startCycle the new start cycle
	 */
	public void setStartCycle(double startCycle) {
		this.startCycle = startCycle;
	}

	/**
	 * Gets the end cycle.
	 *
	 * @return the end cycle
	 */
	public double getEndCycle() {
		return endCycle;
	}

	/**
	 * Sets the end cycle.
	 *
	 * @param endCycle the new end cycle
	 */
	public void setEndCycle(double endCycle) {
		// Cycle values are doubles because the generator divides them by the CPU frequency to get
		// microseconds.
		this.endCycle = endCycle;
	}

	/**
	 * Gets the jump type.
	 *
	 * @return the jump type
	 */
	public InstructionParser.JumpType getJumpType() {
		return jumpType;
	}

	/**
	 * Sets the jump type.
	 *
	 * @param jumpType the new jump type
	 */
	public void setJumpType(InstructionParser.JumpType jumpType) {
		this.jumpType = jumpType;
	}

	/**
	 * Gets the return type.
	 *
	 * @return the return type
	 */
	public InstructionParser.RetType getRetType() {
		// The generator only looks at this for re-tagged main-thread frames: SRET selects the
		// supervisor interrupt track, and any other value, including null, selects the machine
		// one.
		return retType;
	}

	/**
	 * Sets the return type.
	 *
	 * @param retType the new return type
	 */
	public void setRetType(InstructionParser.RetType retType) {
		this.retType = retType;
	}

	/**
	 * Gets the func address.
	 *
	 * @return the func address
	 */
	public long getFuncAddress() {
		// This is an address, not text; the generator looks it up in the ELF symbol table and
		// falls back to the address string when no symbol covers it.
		return funcAddress;
	}

	/**
	 * Sets the func address.
	 *
	 * @param funcAddress the new func address
	 */
	public void setFuncAddress(long funcAddress) {
		this.funcAddress = funcAddress;
	}

	public boolean isResumedAfterReturn() {
		// Only consulted for frames whose tid is 0.
		return resumedAfterReturn;
	}

	public void setResumedAfterReturn(boolean resumedAfterReturn) {
		// Setting this alone moves nothing; the resolved symbol name must also contain one of the
		// generator's handler hints.
		this.resumedAfterReturn = resumedAfterReturn;
	}

}
