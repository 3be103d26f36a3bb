package org.talvevan.ide.tools.trace.utils;

/**
 * One disassembled instruction of an ELF: its address, machine code, instruction text and the
 * comment objdump printed after it.
 */
public class BinaryEntity {
	private final long address;
	private final String instructionCode;
	private final String instruction;
	private final String explain;

	public BinaryEntity(long address, String instructionCode, String instruction, String explain) {
		this.address = address;
		this.instructionCode = instructionCode;
		this.instruction = instruction;
		this.explain = explain;
	}

	public String getInstructionCode() {
		return instructionCode;
	}

	public String getInstruction() {
		return instruction;
	}
}
