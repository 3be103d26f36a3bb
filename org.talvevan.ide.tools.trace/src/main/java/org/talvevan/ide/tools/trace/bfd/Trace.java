/*
 * Wraps a native trace decoder held as a raw address in swigCPtr, and forwards every instance
 * method to a matching static call on TraceDecoderJNI. Each forwarded call passes that address
 * together with this. Most methods turn the native int status into a TraceDqr.DQErr through
 * swigToEnum. Out-parameters travel as raw native cells wrapped in SWIGTYPE_p_* objects, so the
 * native side writes results straight into memory the caller allocated. The wrapper's lifetime is
 * governed by swigCMemOwn: delete frees the native object at most once, finalize falls back to
 * delete, and swigRelease hands ownership to the caller.
 */
package org.talvevan.ide.tools.trace.bfd;

import java.math.BigInteger;

/**
 * Wraps a native trace decoder. All three public constructors allocate one that this wrapper owns
 * and frees on delete.
 */
public class Trace {
  /**
   * Native address of the decoder; 0 means there is no object, either after delete or after
   * swigRelease.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native object; every public constructor passes true.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Adopts the given address as is; cMemoryOwn decides whether delete will free it.
   */
  protected Trace(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to 0, so native calls that take this value see a null pointer.
   */
  protected static long getCPtr(Trace obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Gives the caller the address and the duty to free it. A null obj returns 0, and a non-owning
   * obj throws and is left unchanged.
   */
  protected static long swigRelease(Trace obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Clearing ownership first makes the following delete only zero swigCPtr and skip
      // delete_Trace, so the returned address stays valid.
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  /**
   * Runs when the collector reclaims the wrapper; because delete is idempotent, an explicit delete
   * followed by finalize frees only once.
   */
  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so concurrent delete and finalize calls cannot both see a nonzero pointer and
   * free it twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TraceDecoderJNI.delete_Trace(swigCPtr);
      }
      // Zeroed even when not owned, so a borrowed wrapper detaches without freeing memory it does
      // not own.
      swigCPtr = 0;
    }
  }

  /**
   * Same as the next constructor plus startMsgNum. The one-argument form passes only the trace
   * file name.
   */
  public Trace(String traceFileName, String objdumpName, int numCores, long numTraceMsgs, int TSize, int ITCPrintOptions, int ITCPrintChannel, String srcpathlist, long startMsgNum) {
    // Uses the SWIG_0 native overload; true makes this wrapper the owner.
    this(TraceDecoderJNI.new_Trace__SWIG_0(traceFileName, objdumpName, numCores, numTraceMsgs, TSize, ITCPrintOptions, ITCPrintChannel, srcpathlist, startMsgNum), true);
  }

  public Trace(String traceFileName, String objdumpName, int numCores, long numTraceMsgs, int TSize, int ITCPrintOptions, int ITCPrintChannel, String srcpathlist) {
    this(TraceDecoderJNI.new_Trace__SWIG_1(traceFileName, objdumpName, numCores, numTraceMsgs, TSize, ITCPrintOptions, ITCPrintChannel, srcpathlist), true);
  }

  /**
   * Uses a separate native overload (SWIG_3) whose parameters add an ELF file, decode mode, data
   * trace flag, hart id and context size.
   */
  public Trace(String traceFileName, String elfFileName, int tdaSize, int tsSize, int decodeMode, int datatrace, int hartId, String objdumpName, long startMsgNum, int contextSize) {
    this(TraceDecoderJNI.new_Trace__SWIG_3(traceFileName, elfFileName, tdaSize, tsSize, decodeMode, datatrace, hartId, objdumpName, startMsgNum, contextSize), true);
  }

  public Trace(String traceFileName) {
    // Uses the SWIG_2 overload, which takes only the trace file name.
    this(TraceDecoderJNI.new_Trace__SWIG_2(traceFileName), true);
  }

  public void cleanUp() {
    // Only calls native cleanup; swigCPtr and ownership are untouched, so delete still frees the
    // object later. Passing this keeps the wrapper reachable for the whole call, so finalize
    // cannot free it mid-call.
    TraceDecoderJNI.Trace_cleanUp(swigCPtr, this);
  }

  public static String version() {
    // Static, so it needs no decoder instance.
    return TraceDecoderJNI.Trace_version();
  }

  /**
   * tt.swigValue() runs in Java, so a null tt throws NullPointerException before the native call.
   * The same holds for setPathType, setCATraceFile and processTS.
   */
  public TraceDqr.DQErr setTraceType(TraceDqr.TraceType tt) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_setTraceType(swigCPtr, this, tt.swigValue()));
  }

  public TraceDqr.DQErr setErrorMode(boolean errorOnHighAddrBits) {
    // Like the other setters, arguments pass through unchecked, and any range rule is left to the
    // native side.
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_setErrorMode(swigCPtr, this, errorOnHighAddrBits));
  }

  public TraceDqr.DQErr setTSSize(int sz) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_setTSSize(swigCPtr, this, sz));
  }

  public TraceDqr.DQErr setITCPrintOptions(int options, int size, int channel) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_setITCPrintOptions(swigCPtr, this, options, size, channel));
  }

  public TraceDqr.DQErr setPathType(TraceDqr.pathType pt) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_setPathType(swigCPtr, this, pt.swigValue()));
  }

  public TraceDqr.DQErr setCATraceFile(String filename, TraceDqr.CATraceType type) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_setCATraceFile(swigCPtr, this, filename, type.swigValue()));
  }

  public TraceDqr.DQErr enableCTFConverter(long clockFrequency, String outDir) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_enableCTFConverter(swigCPtr, this, clockFrequency, outDir));
  }

  public TraceDqr.DQErr enableEventConverter(int coreNum) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_enableEventConverter(swigCPtr, this, coreNum));
  }

  public TraceDqr.DQErr enablePerfConverter(int coreNum, long perfC) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_enablePerfConverter(swigCPtr, this, coreNum, perfC));
  }

  public TraceDqr.DQErr subSrcPath(String oldPath, String newPath) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_subSrcPath(swigCPtr, this, oldPath, newPath));
  }

  public TraceDqr.DQErr getStatus() {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_getStatus(swigCPtr, this));
  }

  /**
   * inst, tm and src are passed both as raw pointers and as objects. A null wrapper becomes
   * pointer 0.
   */
  public TraceDqr.DQErr NextInstruction(Instruction inst, TraceMessage tm, Source src, SWIGTYPE_p_int index) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_NextInstruction(swigCPtr, this, Instruction.getCPtr(inst), inst, TraceMessage.getCPtr(tm), tm, Source.getCPtr(src), src, SWIGTYPE_p_int.getCPtr(index)));
  }

  /**
   * size and offset are raw native int addresses, such as those from TraceDecoder.new_intp.
   */
  public TraceDqr.DQErr getTraceFileOffset(SWIGTYPE_p_int size, SWIGTYPE_p_int offset) {
    // The native side writes into the int cells; a null wrapper passes pointer 0 in that slot.
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_getTraceFileOffset(swigCPtr, this, SWIGTYPE_p_int.getCPtr(size), SWIGTYPE_p_int.getCPtr(offset)));
  }

  public TraceDqr.DQErr haveITCPrintData(SWIGTYPE_p_int complete, SWIGTYPE_p_bool printData) {
    // complete and printData are out-cells that the native call fills.
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_haveITCPrintData(swigCPtr, this, SWIGTYPE_p_int.getCPtr(complete), SWIGTYPE_p_bool.getCPtr(printData)));
  }

  public String getITCPrintStr(int maxEntries, SWIGTYPE_p_bool odata, SWIGTYPE_p_double ts, SWIGTYPE_p_double ots) {
    // Returns the text directly while odata, ts and ots receive extra results through their cells;
    // maxEntries is passed through by value.
    return TraceDecoderJNI.Trace_getITCPrintStr(swigCPtr, this, maxEntries, SWIGTYPE_p_bool.getCPtr(odata), SWIGTYPE_p_double.getCPtr(ts), SWIGTYPE_p_double.getCPtr(ots));
  }

  public String flushITCPrintStr(int maxEntries, SWIGTYPE_p_bool odata, SWIGTYPE_p_double ts, SWIGTYPE_p_double ots) {
    // Same arguments and out-cells as getITCPrintStr, but calls the native flush entry.
    return TraceDecoderJNI.Trace_flushITCPrintStr(swigCPtr, this, maxEntries, SWIGTYPE_p_bool.getCPtr(odata), SWIGTYPE_p_double.getCPtr(ts), SWIGTYPE_p_double.getCPtr(ots));
  }

  /**
   * The returned pidMap is non-owning, so deleting it never frees the native map. A 0 from the
   * native side gives null.
   */
  public pidMap getPidMap(SWIGTYPE_p_int maxEntries) {
    // Unlike getITCPrintStr, maxEntries here is a cell, so the native side can read or write it.
    long cPtr = TraceDecoderJNI.Trace_getPidMap(swigCPtr, this, SWIGTYPE_p_int.getCPtr(maxEntries));
    return (cPtr == 0) ? null : new pidMap(cPtr, false);
  }

  public TraceDqr.DQErr Disassemble(BigInteger pc) {
    // BigInteger carries unsigned 64-bit addresses above Long.MAX_VALUE without sign wrap.
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_Disassemble(swigCPtr, this, pc));
  }

  public int getSrcBits() {
    return TraceDecoderJNI.Trace_getSrcBits(swigCPtr, this);
  }

  public int getArchSize(int coreIndex) {
    // coreIndex is not bounds-checked in Java.
    return TraceDecoderJNI.Trace_getArchSize(swigCPtr, this, coreIndex);
  }

  public int getAddressSize(int coreIndex) {
    return TraceDecoderJNI.Trace_getAddressSize(swigCPtr, this, coreIndex);
  }

  public boolean isLinuxTrace() {
    return TraceDecoderJNI.Trace_isLinuxTrace(swigCPtr, this);
  }

  public String analyticsToString(int cutoff) {
    return TraceDecoderJNI.Trace_analyticsToString(swigCPtr, this, cutoff);
  }

  public BigInteger processTS_Etrace(BigInteger initTS, BigInteger completeTS, BigInteger timestamp) {
    // All three timestamps and the result are BigInteger, so values keep their full unsigned
    // 64-bit width.
    return TraceDecoderJNI.Trace_processTS_Etrace(swigCPtr, this, initTS, completeTS, timestamp);
  }

  public TraceDqr.DQErr clearTics() {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_clearTics(swigCPtr, this));
  }

  public BigInteger processTS(TraceDqr.tsType ttype, BigInteger ts, BigInteger ticsPerSec) {
    return TraceDecoderJNI.Trace_processTS(swigCPtr, this, ttype.swigValue(), ts, ticsPerSec);
  }

  public int getITCPrintMask() {
    return TraceDecoderJNI.Trace_getITCPrintMask(swigCPtr, this);
  }

  public int getITCFlushMask() {
    return TraceDecoderJNI.Trace_getITCFlushMask(swigCPtr, this);
  }

  public TraceDqr.DQErr getInstructionByAddress(BigInteger addr, Instruction inst, Source src, SWIGTYPE_p_int index) {
    // This overload fills the Instruction and Source objects; the other one writes only the raw
    // instruction bits into an unsigned long cell.
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_getInstructionByAddress__SWIG_0(swigCPtr, this, addr, Instruction.getCPtr(inst), inst, Source.getCPtr(src), src, SWIGTYPE_p_int.getCPtr(index)));
  }

  public TraceDqr.DQErr getInstructionByAddress(BigInteger addr, SWIGTYPE_p_unsigned_long rawInstruction) {
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_getInstructionByAddress__SWIG_1(swigCPtr, this, addr, SWIGTYPE_p_unsigned_long.getCPtr(rawInstruction)));
  }

  public TraceDqr.DQErr getNumBytesInSWTQ(SWIGTYPE_p_int numBytes) {
    // numBytes is an out-cell that the native call fills.
    return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.Trace_getNumBytesInSWTQ(swigCPtr, this, SWIGTYPE_p_int.getCPtr(numBytes)));
  }

  /**
   * Flag values are single bits, 0x01 through 0x10, not consecutive indices.
   */
  public final static class TraceFlags {
    /**
     * Each explicit-value constructor sets swigNext to value+1, so after TF_TRACEINFO it is 0x11
     * until its own initializer runs.
     */
    public final static TraceFlags TF_INSTRUCTION = new TraceFlags("TF_INSTRUCTION", 0x01);
    public final static TraceFlags TF_ADDRESS = new TraceFlags("TF_ADDRESS", 0x02);
    public final static TraceFlags TF_DISSASEMBLE = new TraceFlags("TF_DISSASEMBLE", 0x04);
    public final static TraceFlags TF_TIMESTAMP = new TraceFlags("TF_TIMESTAMP", 0x08);
    public final static TraceFlags TF_TRACEINFO = new TraceFlags("TF_TRACEINFO", 0x10);

    /**
     * Returns the single bit for this flag.
     */
    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * The fast path applies only when a value equals its array index. Here swigValues[1] holds
     * 0x02, so every lookup falls to the linear scan. Combined bits such as 0x03 match no entry
     * and throw.
     */
    public static TraceFlags swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + TraceFlags.class + " with value " + swigValue);
    }

    /**
     * Takes swigNext and then increments it; for example, right after a 0x04 entry it would take
     * 0x05.
     */
    private TraceFlags(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    /**
     * Explicit value; swigNext becomes one past it, so 0x10 leaves 0x11.
     */
    private TraceFlags(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    /**
     * Makes an alias that shares another constant's value; swigToEnum would return whichever entry
     * comes first in swigValues.
     */
    private TraceFlags(String swigName, TraceFlags swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Must follow the constants in the file. Static fields initialize in textual order, so an
     * earlier array would hold nulls.
     */
    private static TraceFlags[] swigValues = { TF_INSTRUCTION, TF_ADDRESS, TF_DISSASEMBLE, TF_TIMESTAMP, TF_TRACEINFO };
    /**
     * This runs after the constants, so swigNext ends at 0 rather than 0x11.
     */
    private static int swigNext = 0;
    /**
     * The flag's bit value, fixed at construction.
     */
    private final int swigValue;
    private final String swigName;
  }

}
