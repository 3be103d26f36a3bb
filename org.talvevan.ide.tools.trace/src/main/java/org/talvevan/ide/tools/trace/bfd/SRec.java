/*
 * Wraps a native record reached through a long handle and follows the same ownership scheme as
 * Instruction. The public constructor allocates and owns the native object, and the protected one
 * wraps a handle with a given ownership flag. delete() frees owned memory once, and swigRelease
 * passes ownership on. Each getter and setter forwards the handle and this object to a
 * TraceDecoderJNI call, so the values live in native memory rather than in Java fields.
 */
package org.talvevan.ide.tools.trace.bfd;

import java.math.BigInteger;

/**
 * Proxy класс данных.
 */
public class SRec {
	/**
	 * Yields 0 for null so a missing record reaches native code as a zero handle.
	 */
	protected static long getCPtr(SRec pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	/**
	 * Same transfer as Instruction.swigRelease: throws unless owning, clears the flag so delete()
	 * skips the free, and returns the handle for the new owner.
	 */
	protected static long swigRelease(SRec pointer) {
		long ptr = 0;
		if (pointer != null) {
			if (!pointer.swigCMemOwn) throw new RuntimeException("Cannot release ownership as memory is not owned");
			ptr = pointer.swigCPtr;
			pointer.swigCMemOwn = false;
			pointer.delete();
		}
		return ptr;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() {
	    delete();
	}

	/**
	 * Synchronized so delete() and finalize() cannot both free; an owned object is freed once, and
	 * the handle is zeroed either way.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				TraceDecoderJNI.delete_SRec(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * Forwards to the native dump call with the current handle; nothing here produces output
	 * itself.
	 */
	public void dump() {
		TraceDecoderJNI.SRec_dump(swigCPtr, this);
	}

	public void setValidLine(boolean value) {
		TraceDecoderJNI.SRec_validLine_set(swigCPtr, this, value);
	}

	public boolean getValidLine() {
		return TraceDecoderJNI.SRec_validLine_get(swigCPtr, this);
	}

	public void setLine(int value) {
		TraceDecoderJNI.SRec_line_set(swigCPtr, this, value);
	}

	public int getLine() {
		return TraceDecoderJNI.SRec_line_get(swigCPtr, this);
	}

	public void setCoreId(short value) {
		TraceDecoderJNI.SRec_coreId_set(swigCPtr, this, value);
	}

	public short getCoreId() {
		return TraceDecoderJNI.SRec_coreId_get(swigCPtr, this);
	}

	public void setCycles(long value) {
		TraceDecoderJNI.SRec_cycles_set(swigCPtr, this, value);
	}

	public long getCycles() {
		return TraceDecoderJNI.SRec_cycles_get(swigCPtr, this);
	}

	public void setValid(int value) {
		TraceDecoderJNI.SRec_valid_set(swigCPtr, this, value);
	}

	public int getValid() {
		return TraceDecoderJNI.SRec_valid_get(swigCPtr, this);
	}

	public void setHaveFRF(boolean value) {
		TraceDecoderJNI.SRec_haveFRF_set(swigCPtr, this, value);
	}

	public boolean getHaveFRF() {
		return TraceDecoderJNI.SRec_haveFRF_get(swigCPtr, this);
	}

	public void setHaveVRF(boolean value) {
		TraceDecoderJNI.SRec_haveVRF_set(swigCPtr, this, value);
	}

	public boolean getHaveVRF() {
		return TraceDecoderJNI.SRec_haveVRF_get(swigCPtr, this);
	}

	/**
	 * The frf address and pc are BigInteger, unlike the other numeric fields, which are int, short
	 * or long.
	 */
	public void setFrfAddr(BigInteger value) {
		TraceDecoderJNI.SRec_frfAddr_set(swigCPtr, this, value);
	}

	public BigInteger getFrfAddr() {
		return TraceDecoderJNI.SRec_frfAddr_get(swigCPtr, this);
	}

	public void setPc(BigInteger value) {
		TraceDecoderJNI.SRec_pc_set(swigCPtr, this, value);
	}

	public BigInteger getPc() {
		return TraceDecoderJNI.SRec_pc_get(swigCPtr, this);
	}

	public void setWvf(boolean value) {
		TraceDecoderJNI.SRec_wvf_set(swigCPtr, this, value);
	}

	public boolean getWvf() {
		return TraceDecoderJNI.SRec_wvf_get(swigCPtr, this);
	}

	public void setWReg(int value) {
		TraceDecoderJNI.SRec_wReg_set(swigCPtr, this, value);
	}

	public int getWReg() {
		return TraceDecoderJNI.SRec_wReg_get(swigCPtr, this);
	}

	public void setWVal(long value) {
		TraceDecoderJNI.SRec_wVal_set(swigCPtr, this, value);
	}

	public long getWVal() {
		return TraceDecoderJNI.SRec_wVal_get(swigCPtr, this);
	}

	public void setR1Reg(int value) {
		TraceDecoderJNI.SRec_r1Reg_set(swigCPtr, this, value);
	}

	public int getR1Reg() {
		return TraceDecoderJNI.SRec_r1Reg_get(swigCPtr, this);
	}

	public void setR2Reg(int value) {
		TraceDecoderJNI.SRec_r2Reg_set(swigCPtr, this, value);
	}

	public int getR2Reg() {
		return TraceDecoderJNI.SRec_r2Reg_get(swigCPtr, this);
	}

	public void setR1Val(long value) {
		TraceDecoderJNI.SRec_r1Val_set(swigCPtr, this, value);
	}

	public long getR1Val() {
		return TraceDecoderJNI.SRec_r1Val_get(swigCPtr, this);
	}

	public void setR2Val(long value) {
		TraceDecoderJNI.SRec_r2Val_set(swigCPtr, this, value);
	}

	public long getR2Val() {
		return TraceDecoderJNI.SRec_r2Val_get(swigCPtr, this);
	}

	public void setInst(long value) {
		TraceDecoderJNI.SRec_inst_set(swigCPtr, this, value);
	}

	public long getInst() {
		return TraceDecoderJNI.SRec_inst_get(swigCPtr, this);
	}

	public void setDasm(long value) {
		TraceDecoderJNI.SRec_dasm_set(swigCPtr, this, value);
	}

	public long getDasm() {
		return TraceDecoderJNI.SRec_dasm_get(swigCPtr, this);
	}

	/**
	 * Cleared by delete() and swigRelease so the native record is freed at most once.
	 */
	protected transient boolean swigCMemOwn;
	/**
	 * 0 once deleted or released; accessors still forward it unchanged.
	 */
	private transient long swigCPtr;

	/**
	 * Borrowing wrappers pass false so delete() leaves the native record alive.
	 */
	protected SRec(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public SRec() {
		// Allocates a new native record owned by this wrapper.
		this(TraceDecoderJNI.new_SRec(), true);
	}

}
