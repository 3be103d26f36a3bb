/*
 * Wraps a native trace object created from a name and a TraceDqr.CATraceType, using the same
 * ownership scheme as the other wrappers: the public constructor owns the native object, and
 * delete frees it at most once. consume passes each of its pointer arguments as the raw pointer
 * taken from its wrapper. rewind, getStatus and consume map native integer codes to
 * TraceDqr.DQErr, and the start address comes back as a BigInteger.
 */
package org.talvevan.ide.tools.trace.bfd;

import java.math.BigInteger;

public class CATrace {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CATrace(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CATrace obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the raw pointer and leaves this wrapper with a zero handle and no ownership. It throws
   * if the wrapper does not own the memory, and returns 0 for null.
   */
  protected static long swigRelease(CATrace obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TraceDecoderJNI.delete_CATrace(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * type.swigValue() is evaluated before allocation, so a null type throws NullPointerException
   * and no native object is created. Passing true records ownership of the new object.
   */
  public CATrace(String traceName, TraceDqr.CATraceType type) {
    this(TraceDecoderJNI.new_CATrace(traceName, type.swigValue()), true);
  }

  /**
   * instType is converted with swigValue, so a null value throws before the native call.
   */
  public TraceDqr.DQErr consume(SWIGTYPE_p_unsigned_long addr, TraceDqr.InstType instType, SWIGTYPE_p_unsigned_long npc, SWIGTYPE_p_unsigned_long targetAddr, SWIGTYPE_p_unsigned_long cycles, SWIGTYPE_p_unsigned_char varUInt1, SWIGTYPE_p_unsigned_char varUInt2, SWIGTYPE_p_unsigned_char varUInt3, SWIGTYPE_p_unsigned_char varUInt4) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.CATrace_consume(swigCPtr, this, SWIGTYPE_p_unsigned_long.getCPtr(addr), instType.swigValue(), SWIGTYPE_p_unsigned_long.getCPtr(npc), SWIGTYPE_p_unsigned_long.getCPtr(targetAddr), SWIGTYPE_p_unsigned_long.getCPtr(cycles), SWIGTYPE_p_unsigned_char.getCPtr(varUInt1), SWIGTYPE_p_unsigned_char.getCPtr(varUInt2), SWIGTYPE_p_unsigned_char.getCPtr(varUInt3), SWIGTYPE_p_unsigned_char.getCPtr(varUInt4)));
  }

  public TraceDqr.DQErr rewind() {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.CATrace_rewind(swigCPtr, this));
  }

  public BigInteger getCATraceStartAddr() {
    return TraceDecoderJNI.CATrace_getCATraceStartAddr(swigCPtr, this);
  }

  public TraceDqr.DQErr getStatus() {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.CATrace_getStatus(swigCPtr, this));
  }

}
