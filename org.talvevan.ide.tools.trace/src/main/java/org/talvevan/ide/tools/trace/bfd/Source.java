/*
 * Wraps a native source record whose fields (core id, prv, pid, cut path index, source line
 * number) are read and written directly through TraceDecoderJNI, with no copy on the Java side.
 * The string methods return text built natively from that record. An instance made with the no-arg
 * constructor owns its native memory and can be handed to Simulator.NextInstruction. Deleting it
 * zeroes the handle, so later accessors send zero to the native side.
 */
package org.talvevan.ide.tools.trace.bfd;

public class Source {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Source(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Source obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(Source obj) {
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

  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // Runs only when this wrapper owns the record; borrowed records are left to their owner.
        TraceDecoderJNI.delete_Source(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String sourceFileToString() {
    return TraceDecoderJNI.Source_sourceFileToString__SWIG_0(swigCPtr, this);
  }

  /**
   * Overload that passes spaces through to the native formatter; the no-argument form uses
   * whatever the native side chooses.
   */
  public String sourceFileToString(String spaces) {
    return TraceDecoderJNI.Source_sourceFileToString__SWIG_1(swigCPtr, this, spaces);
  }

  public String sourceLineToString() {
    return TraceDecoderJNI.Source_sourceLineToString(swigCPtr, this);
  }

  public String sourceFunctionToString() {
    return TraceDecoderJNI.Source_sourceFunctionToString(swigCPtr, this);
  }

  /**
   * Each setter writes straight into the native field, so the change is seen by any other wrapper
   * of the same record.
   */
  public void setCoreId(short value) {
    TraceDecoderJNI.Source_coreId_set(swigCPtr, this, value);
  }

  public short getCoreId() {
    return TraceDecoderJNI.Source_coreId_get(swigCPtr, this);
  }

  public void setPrv(short value) {
    TraceDecoderJNI.Source_prv_set(swigCPtr, this, value);
  }

  public short getPrv() {
    return TraceDecoderJNI.Source_prv_get(swigCPtr, this);
  }

  /**
   * pid and line number use Java long, while core id and prv use short, matching the widths the
   * JNI calls accept.
   */
  public void setPid(long value) {
    TraceDecoderJNI.Source_pid_set(swigCPtr, this, value);
  }

  public long getPid() {
    return TraceDecoderJNI.Source_pid_get(swigCPtr, this);
  }

  public void setCutPathIndex(int value) {
    TraceDecoderJNI.Source_cutPathIndex_set(swigCPtr, this, value);
  }

  public int getCutPathIndex() {
    return TraceDecoderJNI.Source_cutPathIndex_get(swigCPtr, this);
  }

  public void setSourceLineNum(long value) {
    TraceDecoderJNI.Source_sourceLineNum_set(swigCPtr, this, value);
  }

  public long getSourceLineNum() {
    return TraceDecoderJNI.Source_sourceLineNum_get(swigCPtr, this);
  }

  /**
   * Allocates a fresh native record owned by this wrapper.
   */
  public Source() {
    this(TraceDecoderJNI.new_Source(), true);
  }

}
