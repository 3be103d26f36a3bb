/*
 * Holds the fields of one instruction trace record that concern exceptions and interrupts: three
 * flags, a privilege level, a cause code, an instruction address and a TVAL/EPC value. It is a
 * plain mutable bean. An instance is built either empty and then filled through the setters, or in
 * one step through the full constructor. formatTooltip turns the current values into multi-line
 * text for display. Nothing is validated, so any int or long is stored as given.
 */
package org.talvevan.ide.tools.trace.model;

import org.talvevan.ide.tools.trace.Common;

/**
 * Instruction Trace exception related field information and other Trace data, class file.
 */
public class TraceExceptionInfo {

	/**
	 * When the no-argument constructor is used, every field starts as false or zero, so
	 * formatTooltip reports No for each flag and 0 for privilege, ecause and tvalepc.
	 */
	private boolean exception;
	private boolean interrupt;
	private boolean branch;
	private int privilege;
	private int ecause;
	private long address;
	private long tvalepc;
	
	/**
	 * Default constructor
	 */
	public TraceExceptionInfo() {
	}
	
	/**
	 * Parameterized constructor
	 * 
	 * @param exception Exception flag
	 * @param interrupt Interrupt flag
	 * @param branch Branch flag
	 * @param privilege Privilege level
	 * @param ecause Exception cause
	 * @param address Instruction address
	 * @param tvalepc TVAL/EPC value
	 */
	public TraceExceptionInfo(boolean exception, boolean interrupt, boolean branch, 
	                         int privilege, int ecause, long address, long tvalepc) {
        this.exception = exception;
        this.interrupt = interrupt;
        this.branch = branch;
        this.privilege = privilege;
        this.ecause = ecause;
        this.address = address;
        this.tvalepc = tvalepc;
    }
	
	// Getters and Setters
	public boolean isException() {
		return exception;
	}

	/**
	 * @param exception the exception to set
	 */
	public void setException(boolean exception) {
		this.exception = exception;
	}

	/**
	 * @return the interrupt
	 */
	public boolean isInterrupt() {
		return interrupt;
	}

	/**
	 * @param interrupt the interrupt to set
	 */
	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}

	/**
	 * @return the branch
	 */
	public boolean isBranch() {
		return branch;
	}

	/**
	 * @param branch the branch to set
	 */
	public void setBranch(boolean branch) {
		this.branch = branch;
	}

	/**
	 * @return the privilege
	 */
	public int getPrivilege() {
		return privilege;
	}

	/**
	 * @param privilege the privilege to set
	 */
	public void setPrivilege(int privilege) {
		this.privilege = privilege;
	}

	/**
	 * @return the ecause
	 */
	public int getEcause() {
		return ecause;
	}

	/**
	 * @param ecause the ecause to set
	 */
	public void setEcause(int ecause) {
		this.ecause = ecause;
	}

	/**
	 * @return the address
	 */
	public long getAddress() {
		return address;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(long address) {
		this.address = address;
	}

	/**
	 * @return the tvalepc
	 */
	public long getTvalepc() {
		return tvalepc;
	}

	/**
	 * @param tvalepc the tvalepc to set
	 */
	public void setTvalepc(long tvalepc) {
		this.tvalepc = tvalepc;
	}

	/**
	 * Returns a formatted tooltip string.
	 */
	public String formatTooltip() {
		// Builds one line per field, each ending in a newline except the last, so the result has
		// no trailing newline. Flags print as Yes or No, and privilege and ecause print as decimal
		// ints. The address goes through Common.hexToAddress, but tvalepc is appended as a plain
		// decimal long, so a value of 4096 shows as Tvalepc: 4096, not in hex.
		StringBuilder sb = new StringBuilder();
		sb.append("Exception Details:\n");
		sb.append("Exception: ").append(exception ? "Yes" : "No").append("\n");
		sb.append("Interrupt: ").append(interrupt ? "Yes" : "No").append("\n");
		sb.append("Branch: ").append(branch ? "Yes" : "No").append("\n");
		sb.append("Privilege: ").append(privilege).append("\n");
		sb.append("Ecause: ").append(ecause).append("\n");
		sb.append("Address: ").append(Common.hexToAddress(address)).append("\n");
		sb.append("Tvalepc: ").append(tvalepc);
		return sb.toString();
	}
}
