/*
 * Static helpers allocate, assign, read and free single native int, bool and double cells. These
 * cells serve as pointer arguments such as the size and offset of Simulator.getTraceFileOffset.
 * The cells are wrapped with ownership false, so no wrapper ever frees them. The caller must
 * follow new or copy, then the call, then value, then delete. The class also reads and sets a
 * process-wide native debug flag and returns the native version string.
 */
package org.talvevan.ide.tools.trace.bfd;

public class TraceDecoder implements TraceDecoderConstants {
  public static SWIGTYPE_p_int new_intp() {
    long cPtr = TraceDecoderJNI.new_intp();
    // A zero address from the native allocator becomes null, so callers must check for null before
    // use.
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }

  public static SWIGTYPE_p_int copy_intp(int value) {
    long cPtr = TraceDecoderJNI.copy_intp(value);
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }

  /**
   * Frees the native cell, but the wrapper keeps its old address, so the wrapper must not be used
   * afterwards.
   */
  public static void delete_intp(SWIGTYPE_p_int obj) {
    TraceDecoderJNI.delete_intp(SWIGTYPE_p_int.getCPtr(obj));
  }

  /**
   * Writes value into the cell in place; this is how an input value reaches a pointer argument.
   */
  public static void intp_assign(SWIGTYPE_p_int obj, int value) {
    TraceDecoderJNI.intp_assign(SWIGTYPE_p_int.getCPtr(obj), value);
  }

  public static int intp_value(SWIGTYPE_p_int obj) {
    return TraceDecoderJNI.intp_value(SWIGTYPE_p_int.getCPtr(obj));
  }

  public static SWIGTYPE_p_bool new_boolp() {
    long cPtr = TraceDecoderJNI.new_boolp();
    return (cPtr == 0) ? null : new SWIGTYPE_p_bool(cPtr, false);
  }

  public static SWIGTYPE_p_bool copy_boolp(boolean value) {
    long cPtr = TraceDecoderJNI.copy_boolp(value);
    return (cPtr == 0) ? null : new SWIGTYPE_p_bool(cPtr, false);
  }

  public static void delete_boolp(SWIGTYPE_p_bool obj) {
    TraceDecoderJNI.delete_boolp(SWIGTYPE_p_bool.getCPtr(obj));
  }

  public static void boolp_assign(SWIGTYPE_p_bool obj, boolean value) {
    TraceDecoderJNI.boolp_assign(SWIGTYPE_p_bool.getCPtr(obj), value);
  }

  public static boolean boolp_value(SWIGTYPE_p_bool obj) {
    return TraceDecoderJNI.boolp_value(SWIGTYPE_p_bool.getCPtr(obj));
  }

  public static SWIGTYPE_p_double new_doublep() {
    long cPtr = TraceDecoderJNI.new_doublep();
    return (cPtr == 0) ? null : new SWIGTYPE_p_double(cPtr, false);
  }

  public static SWIGTYPE_p_double copy_doublep(double value) {
    long cPtr = TraceDecoderJNI.copy_doublep(value);
    return (cPtr == 0) ? null : new SWIGTYPE_p_double(cPtr, false);
  }

  public static void delete_doublep(SWIGTYPE_p_double obj) {
    TraceDecoderJNI.delete_doublep(SWIGTYPE_p_double.getCPtr(obj));
  }

  public static void doublep_assign(SWIGTYPE_p_double obj, double value) {
    TraceDecoderJNI.doublep_assign(SWIGTYPE_p_double.getCPtr(obj), value);
  }

  public static double doublep_value(SWIGTYPE_p_double obj) {
    return TraceDecoderJNI.doublep_value(SWIGTYPE_p_double.getCPtr(obj));
  }

  /**
   * Sets a single native global, so the change affects every decoder in the process.
   */
  public static void setGlobalDebugFlag(int globalDebugValue) {
    TraceDecoderJNI.globalDebugFlag_set(globalDebugValue);
  }

  public static int getGlobalDebugFlag() {
    return TraceDecoderJNI.globalDebugFlag_get();
  }

  public static String getDQR_VERSION() {
    return TraceDecoderJNI.DQR_VERSION_get();
  }

}
