/*
 * Wraps a native instruction record reached through a long handle, and each instance accessor
 * forwards that handle and this object to a TraceDecoderJNI native call. The wrapper either owns
 * the native memory or borrows a handle. It owns it when the public constructor allocates it, and
 * it borrows when a handle is passed to the protected constructor. delete(), which finalize() also
 * calls, frees an owned object at most once and zeroes the handle, while swigRelease hands the
 * handle to another owner. The address size, display flags and print width accessors are static
 * and take no handle, so their values are not tied to any single Instruction.
 */
package org.talvevan.ide.tools.trace.bfd;

import java.math.BigInteger;

/**
 * Proxy класс информации о команде.
 */
public class Instruction {
	/**
	 * Returns 0 for a null wrapper, so native calls such as ObjFile.sourceInfo receive a zero
	 * handle instead of throwing NullPointerException.
	 */
	protected static long getCPtr(Instruction pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	/**
	 * Забирает владение нативной памятью и освобождает объект-обёртку.
	 * @param pointer
	 * @return указатель на нативный объект или 0
	 */
	protected static long swigRelease(Instruction pointer) {
		// Transfers ownership out: the caller gets the native handle and becomes responsible for
		// freeing it, while this wrapper is left with handle 0. A null argument returns 0.
		long ptr = 0;
		if (pointer != null) {
			// Only an owning wrapper can give ownership away; a borrowing one throws
			// RuntimeException and keeps its handle.
			if (!pointer.swigCMemOwn) throw new RuntimeException("Cannot release ownership as memory is not owned");
			ptr = pointer.swigCPtr;
			// Clearing the flag before delete() makes delete() skip the native free and only zero
			// the handle; for an owned wrapper with handle H the method returns H and H stays
			// allocated.
			pointer.swigCMemOwn = false;
			pointer.delete();
		}
		return ptr;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() {
	    // Runs at garbage collection; after an explicit delete() the handle is already 0, so this
	    // call does nothing.
	    delete();
	}

	/**
	 * Frees the native object only if this wrapper owns it, and at most once: synchronized keeps
	 * two threads, or delete() racing finalize(), from both passing the nonzero check.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				// The flag is cleared before the native free, so a repeat call cannot free the
				// same object again.
				swigCMemOwn = false;
				TraceDecoderJNI.delete_Instruction(swigCPtr);
			}
			// Zeroed even when not owned, so a borrowing wrapper just drops its reference without
			// touching native memory.
			swigCPtr = 0;
		}
	}

	/**
	 * addressToString - This function will write the contents of the address portion of the Instruction to a string.
	 * @param lenMax
	 * @return String - String of printable characters describing the address of the instruction.
	 */
	public String addressToString(int lenMax) {
		// lenMax is passed unchanged to the native call; this wrapper adds no length check.
		return TraceDecoderJNI.Instruction_addressToString(swigCPtr, this, lenMax);
	}
	
	/**
	 * addressLabelToString - This function will write the contents of the address plus symbol plus offset portion of the Instruction to a string.
	 * @return String - String of printable characters describing the address and symbol of the instruction.
	 */
	public String addressLabelToString() {
		return TraceDecoderJNI.Instruction_addressLabelToString(swigCPtr, this);
	}
	
	/**
	 * instructionToString - This function will write the contents of the instruction portion of the Instruction to a string.
	 * @param lenMax
	 * @return String - String of printable characters describing the instruction.
	 */
	public String instructionToString(int lenMax) {
		return TraceDecoderJNI.Instruction_instructionToString(swigCPtr, this, lenMax);
	}

	/**
	 * Static accessors pass no handle, so the value they read and write is not tied to any
	 * Instruction instance.
	 */
	static public void setAddrSize(int value) {
		TraceDecoderJNI.Instruction_addrSize_set(value);
	}

	static public int getAddrSize() {
		return TraceDecoderJNI.Instruction_addrSize_get();
	}

	static public void setAddrDispFlags(long value) {
		TraceDecoderJNI.Instruction_addrDispFlags_set(value);
	}

	static public long getAddrDispFlags() {
		return TraceDecoderJNI.Instruction_addrDispFlags_get();
	}

	static public void setAddrPrintWidth(int value) {
		TraceDecoderJNI.Instruction_addrPrintWidth_set(value);
	}

	static public int getAddrPrintWidth() {
		return TraceDecoderJNI.Instruction_addrPrintWidth_get();
	}

	/**
	 * Instance accessors send swigCPtr together with this; after delete() the handle is 0 and is
	 * forwarded as-is, since nothing here checks it.
	 */
	public void setCoreId(short value) {
		TraceDecoderJNI.Instruction_coreId_set(swigCPtr, this, value);
	}

	public short getCoreId() {
		return TraceDecoderJNI.Instruction_coreId_get(swigCPtr, this);
	}

	public void setPrv(short value) {
		TraceDecoderJNI.Instruction_prv_set(swigCPtr, this, value);
	}

	public short getPrv() {
		return TraceDecoderJNI.Instruction_prv_get(swigCPtr, this);
	}

	public void setPid(long value) {
		TraceDecoderJNI.Instruction_pid_set(swigCPtr, this, value);
	}

	public long getPid() {
		return TraceDecoderJNI.Instruction_pid_get(swigCPtr, this);
	}

	public void setCRFlag(int value) {
		TraceDecoderJNI.Instruction_CRFlag_set(swigCPtr, this, value);
	}

	public int getCRFlag() {
		return TraceDecoderJNI.Instruction_CRFlag_get(swigCPtr, this);
	}

	public void setBrFlags(int value) {
		TraceDecoderJNI.Instruction_brFlags_set(swigCPtr, this, value);
	}

	public int getBrFlags() {
		return TraceDecoderJNI.Instruction_brFlags_get(swigCPtr, this);
	}

	/**
	 * BigInteger lets the Java side hold values above Long.MAX_VALUE, for example 2^64 - 1;
	 * conversion to the native field happens inside TraceDecoderJNI.
	 */
	public void setAddress(BigInteger value) {
		TraceDecoderJNI.Instruction_address_set(swigCPtr, this, value);
	}

	public BigInteger getAddress() {
		return TraceDecoderJNI.Instruction_address_get(swigCPtr, this);
	}

	public void setInstSize(int value) {
		TraceDecoderJNI.Instruction_instSize_set(swigCPtr, this, value);
	}

	public int getInstSize() {
		return TraceDecoderJNI.Instruction_instSize_get(swigCPtr, this);
	}

	public void setInstruction(long value) {
		TraceDecoderJNI.Instruction_instruction_set(swigCPtr, this, value);
	}

	public long getInstruction() {
		return TraceDecoderJNI.Instruction_instruction_get(swigCPtr, this);
	}

	public void setInstructionText(String value) {
		TraceDecoderJNI.Instruction_instructionText_set(swigCPtr, this, value);
	}

	public String getInstructionText() {
		return TraceDecoderJNI.Instruction_instructionText_get(swigCPtr, this);
	}

	public void setAddressLabelOffset(int value) {
		TraceDecoderJNI.Instruction_addressLabelOffset_set(swigCPtr, this, value);
	}

	public int getAddressLabelOffset() {
		return TraceDecoderJNI.Instruction_addressLabelOffset_get(swigCPtr, this);
	}

	public void setTimestamp(BigInteger value) {
		TraceDecoderJNI.Instruction_timestamp_set(swigCPtr, this, value);
	}

	public BigInteger getTimestamp() {
		return TraceDecoderJNI.Instruction_timestamp_get(swigCPtr, this);
	}

	public void setCaFlags(long value) {
		TraceDecoderJNI.Instruction_caFlags_set(swigCPtr, this, value);
	}

	public long getCaFlags() {
		return TraceDecoderJNI.Instruction_caFlags_get(swigCPtr, this);
	}

	public void setPipeCycles(long value) {
		TraceDecoderJNI.Instruction_pipeCycles_set(swigCPtr, this, value);
	}

	public long getPipeCycles() {
		return TraceDecoderJNI.Instruction_pipeCycles_get(swigCPtr, this);
	}

	public void setVIStartCycles(long value) {
		TraceDecoderJNI.Instruction_VIStartCycles_set(swigCPtr, this, value);
	}

	public long getVIStartCycles() {
		return TraceDecoderJNI.Instruction_VIStartCycles_get(swigCPtr, this);
	}

	public void setVIFinishCycles(long value) {
		TraceDecoderJNI.Instruction_VIFinishCycles_set(swigCPtr, this, value);
	}

	public long getVIFinishCycles() {
		return TraceDecoderJNI.Instruction_VIFinishCycles_get(swigCPtr, this);
	}

	public void setQDepth(short value) {
		TraceDecoderJNI.Instruction_qDepth_set(swigCPtr, this, value);
	}

	public short getQDepth() {
		return TraceDecoderJNI.Instruction_qDepth_get(swigCPtr, this);
	}

	public void setArithInProcess(short value) {
		TraceDecoderJNI.Instruction_arithInProcess_set(swigCPtr, this, value);
	}

	public short getArithInProcess() {
		return TraceDecoderJNI.Instruction_arithInProcess_get(swigCPtr, this);
	}

	public void setLoadInProcess(short value) {
		TraceDecoderJNI.Instruction_loadInProcess_set(swigCPtr, this, value);
	}

	public short getLoadInProcess() {
		return TraceDecoderJNI.Instruction_loadInProcess_get(swigCPtr, this);
	}

	public void setStoreInProcess(short value) {
		TraceDecoderJNI.Instruction_storeInProcess_set(swigCPtr, this, value);
	}

	public short getStoreInProcess() {
		return TraceDecoderJNI.Instruction_storeInProcess_get(swigCPtr, this);
	}

	public void setR0Val(long value) {
		TraceDecoderJNI.Instruction_r0Val_set(swigCPtr, this, value);
	}

	public long getR0Val() {
		return TraceDecoderJNI.Instruction_r0Val_get(swigCPtr, this);
	}

	public void setR1Val(long value) {
		TraceDecoderJNI.Instruction_r1Val_set(swigCPtr, this, value);
	}

	public long getR1Val() {
		return TraceDecoderJNI.Instruction_r1Val_get(swigCPtr, this);
	}

	public void setWVal(long value) {
		TraceDecoderJNI.Instruction_wVal_set(swigCPtr, this, value);
	}

	public long getWVal() {
		return TraceDecoderJNI.Instruction_wVal_get(swigCPtr, this);
	}

	/**
	 * True when delete() must free the native object; cleared by delete() and swigRelease so that
	 * object is freed at most once.
	 */
	protected transient boolean swigCMemOwn;
	/**
	 * Native object address as a long; 0 means no object, either never set or already deleted or
	 * released.
	 */
	private transient long swigCPtr;

	/**
	 * @param cPtr - указатель на нативный объект
	 * @param cMemoryOwn - владеет ли обёртка нативной памятью
	 */
	protected Instruction(long cPtr, boolean cMemoryOwn) {
		// Wraps an existing handle; pass false when other code frees the native object, so
		// delete() will only zero the handle.
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public Instruction() {
		// Allocates a fresh native object and takes ownership, so delete() or finalization frees
		// it.
		this(TraceDecoderJNI.new_Instruction(), true);
	}

}
