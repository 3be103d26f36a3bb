/*
 * Wraps a native simulator object through a handle that every method passes, with itself, to the
 * static calls in TraceDecoderJNI. Construction creates and owns the native object, and the native
 * status codes come back as TraceDqr.DQErr values. Callers build one from the ELF and objdump
 * names, step through instructions, and then call delete. After delete the handle is zero, so any
 * later call passes zero to the native side.
 */
package org.talvevan.ide.tools.trace.bfd;

public class Simulator {
  /**
   * Native address of the wrapped object; zero means none or already deleted.
   */
  private transient long swigCPtr;
  /**
   * True while this wrapper must free the native object; it is cleared before freeing so the
   * object is never freed twice.
   */
  protected transient boolean swigCMemOwn;

  protected Simulator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null maps to zero, so the native side receives a null pointer.
   */
  protected static long getCPtr(Simulator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native object to the caller: throws if this wrapper does not own it, clears
   * ownership so delete only zeroes the handle, and returns the address, or 0 for null.
   */
  protected static long swigRelease(Simulator obj) {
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

  /**
   * Frees owned native memory when the wrapper is collected without an explicit delete.
   */
  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that racing calls, such as delete and finalize, cannot both see the owned flag
   * set.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TraceDecoderJNI.delete_Simulator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The new native object is owned, so delete or finalize frees it.
   */
  public Simulator(String elfname, String objdumpName, String srcpathlist) {
    this(TraceDecoderJNI.new_Simulator(elfname, objdumpName, srcpathlist), true);
  }

  public void cleanUp() {
    TraceDecoderJNI.Simulator_cleanUp(swigCPtr, this);
  }

  public TraceDqr.DQErr getStatus() {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Simulator_getStatus(swigCPtr, this));
  }

  /**
   * size and offset are native int cells, for example from TraceDecoder.new_intp; their addresses
   * let the native call write into them.
   */
  public TraceDqr.DQErr getTraceFileOffset(SWIGTYPE_p_int size, SWIGTYPE_p_int offset) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Simulator_getTraceFileOffset(swigCPtr, this, SWIGTYPE_p_int.getCPtr(size), SWIGTYPE_p_int.getCPtr(offset)));
  }

  /**
   * The Java object is passed along with its address so it stays reachable during the call.
   */
  public TraceDqr.DQErr Disassemble(SRec srec) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Simulator_Disassemble(swigCPtr, this, SRec.getCPtr(srec), srec));
  }

  public TraceDqr.DQErr NextInstruction(SWIGTYPE_p_p_Instruction ppinst, SWIGTYPE_p_p_Source srcp) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Simulator_NextInstruction__SWIG_0(swigCPtr, this, SWIGTYPE_p_p_Instruction.getCPtr(ppinst), SWIGTYPE_p_p_Source.getCPtr(srcp)));
  }

  /**
   * This overload takes caller-owned Instruction and Source objects and a native int cell for
   * index.
   */
  public TraceDqr.DQErr NextInstruction(Instruction inst, Source src, SWIGTYPE_p_int index) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Simulator_NextInstruction__SWIG_1(swigCPtr, this, Instruction.getCPtr(inst), inst, Source.getCPtr(src), src, SWIGTYPE_p_int.getCPtr(index)));
  }

  public void analyticsToText(String filename, int cutoff, int coreMask) {
    TraceDecoderJNI.Simulator_analyticsToText(swigCPtr, this, filename, cutoff, coreMask);
  }

  public TraceDqr.DQErr subSrcPath(String oldPath, String newPath) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Simulator_subSrcPath(swigCPtr, this, oldPath, newPath));
  }

}
