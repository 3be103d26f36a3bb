/*
 * Holds the compact per-line form of a trace entry that TraceDataCache stores as cache values:
 * record number, core, numeric address, clock counts, trap flag and privilege level. It leaves out
 * all the text that TraceEntity carries and keeps the address as a long rather than a string. It
 * is Serializable because an Ehcache off-heap tier keeps its values in serialized form.
 */
package org.talvevan.ide.tools.trace.bfd.data;

import java.io.Serializable;

/**
 * Minimal trace record data for cache storage.
 * Contains record number, core ID, address, CPU clock, clock difference, exception and privilege.
 */
public class TraceRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private int Record;
	private int CoreId = 0;
	private long Addr = 0;
	private int CPUClock = 0;
	private int ClockDiff = 0;
	private boolean Exception = false;
	private short Privilege = -1; // -1 means not set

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
	 * Get address
	 *
	 * @return address
	 */
	public long getAddr() {
		return Addr;
	}

	/**
	 * Set address
	 *
	 * @param addr address
	 */
	public void setAddr(long addr) {
		// The address is held as a 64-bit number, so values beyond the int range fit.
		Addr = addr;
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

	/**
	 * Get privilege level
	 * @return privilege level, -1 if not set
	 */
	public short getPrivilege() {
		return Privilege;
	}

	/**
	 * Set privilege level
	 * @param privilege privilege level
	 */
	public void setPrivilege(short privilege) {
		// Any short is accepted, including -1, so a caller can put the level back to its unset
		// state.
		Privilege = privilege;
	}
}
