/*
 * Wraps a native record whose offset, address and data pointer are each read and written through
 * TraceDecoderJNI accessors on the held handle. The public constructor allocates and owns the
 * record. delete frees it once and zeroes the handle, and finalize calls delete for records that
 * were never deleted explicitly. The consume methods pass raw pointers from their wrappers to
 * native code and return its integer result, and the dump methods run native code with no result
 * visible in Java.
 */
package org.talvevan.ide.tools.trace.bfd;

import java.math.BigInteger;

public class CATraceRec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CATraceRec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CATraceRec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers the pointer out. Clearing ownership before delete means the record is not freed,
   * only detached, and a wrapper without ownership throws.
   */
  protected static long swigRelease(CATraceRec obj) {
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

  /**
   * Frees the record only while it is owned, and zeroes the handle in both cases, so later calls
   * are no-ops.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TraceDecoderJNI.delete_CATraceRec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CATraceRec() {
    this(TraceDecoderJNI.new_CATraceRec(), true);
  }

  public void dump() {
    TraceDecoderJNI.CATraceRec_dump(swigCPtr, this);
  }

  public void dumpWithCycle() {
    TraceDecoderJNI.CATraceRec_dumpWithCycle(swigCPtr, this);
  }

  public int consumeCAInstruction(SWIGTYPE_p_unsigned_long inAddress, SWIGTYPE_p_unsigned_long VarUIn1) {
    return TraceDecoderJNI.CATraceRec_consumeCAInstruction(swigCPtr, this, SWIGTYPE_p_unsigned_long.getCPtr(inAddress), SWIGTYPE_p_unsigned_long.getCPtr(VarUIn1));
  }

  public int consumeCAVector(SWIGTYPE_p_unsigned_long VarUIn, SWIGTYPE_p_unsigned_long VarUIn1) {
    return TraceDecoderJNI.CATraceRec_consumeCAVector(swigCPtr, this, SWIGTYPE_p_unsigned_long.getCPtr(VarUIn), SWIGTYPE_p_unsigned_long.getCPtr(VarUIn1));
  }

  public void setOffset(int value) {
    TraceDecoderJNI.CATraceRec_offset_set(swigCPtr, this, value);
  }

  public int getOffset() {
    return TraceDecoderJNI.CATraceRec_offset_get(swigCPtr, this);
  }

  public void setAddress(BigInteger address) {
    TraceDecoderJNI.CATraceRec_address_set(swigCPtr, this, address);
  }

  public BigInteger getAddress() {
    return TraceDecoderJNI.CATraceRec_address_get(swigCPtr, this);
  }

  public void setData(SWIGTYPE_p_unsigned_long data) {
    TraceDecoderJNI.CATraceRec_data_set(swigCPtr, this, SWIGTYPE_p_unsigned_long.getCPtr(data));
  }

  /**
   * A zero native pointer comes back as null. Otherwise the pointer is wrapped with the ownership
   * flag set to false, unlike the owning wrappers built by public constructors.
   */
  public SWIGTYPE_p_unsigned_long getData() {
    long cPtr = TraceDecoderJNI.CATraceRec_data_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_long(cPtr, false);
  }

}
