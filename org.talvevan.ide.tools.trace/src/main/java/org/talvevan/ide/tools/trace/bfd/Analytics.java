/*
 * Wraps a native analytics object behind a long handle and forwards every operation to
 * TraceDecoderJNI together with that handle. The public constructor allocates the native object
 * and owns it. delete, finalize or swigRelease end that ownership and leave the handle zero. Trace
 * and instruction updates return native integer codes mapped to TraceDqr.DQErr, and the text
 * methods are carried out natively.
 */
package org.talvevan.ide.tools.trace.bfd;

public class Analytics {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Analytics(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Analytics obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the raw pointer to the caller. Ownership is cleared before delete, so delete only zeroes
   * the handle and does not free the memory. Null input yields 0, and a non-owning wrapper throws.
   */
  protected static long swigRelease(Analytics obj) {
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
   * Repeat calls do nothing because the handle is already zero. Native memory is freed only while
   * it is owned.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TraceDecoderJNI.delete_Analytics(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Analytics() {
    this(TraceDecoderJNI.new_Analytics(), true);
  }

  public TraceDqr.DQErr updateTraceInfo(TraceMessage trMsg, long startTrAddr, long endTrAddr, long startTrCycle, long endTrCycle) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Analytics_updateTraceInfo(swigCPtr, this, TraceMessage.getCPtr(trMsg), trMsg, startTrAddr, endTrAddr, startTrCycle, endTrCycle));
  }

  /**
   * baseBranch is converted with swigValue first, so a null value throws NullPointerException
   * before any native call.
   */
  public TraceDqr.DQErr updateInstructionInfo(long addr, long npc, int size, int instruction, TraceDqr.BranchFlags baseBranch) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Analytics_updateInstructionInfo(swigCPtr, this, addr, npc, size, instruction, baseBranch.swigValue()));
  }

  public int currentTraceMsgNum() {
    return TraceDecoderJNI.Analytics_currentTraceMsgNum(swigCPtr, this);
  }

  public void setSrcBits(int srcBits) {
    TraceDecoderJNI.Analytics_setSrcBits(swigCPtr, this, srcBits);
  }

  public void setTdaSize(int tdaSize) {
    TraceDecoderJNI.Analytics_setTdaSize(swigCPtr, this, tdaSize);
  }

  public void toText(String inFileName, int startTraceMsg, int endTraceMsg) {
    TraceDecoderJNI.Analytics_toText(swigCPtr, this, inFileName, startTraceMsg, endTraceMsg);
  }

  public String toString(int traceMsgNbr) {
    return TraceDecoderJNI.Analytics_toString(swigCPtr, this, traceMsgNbr);
  }

}
