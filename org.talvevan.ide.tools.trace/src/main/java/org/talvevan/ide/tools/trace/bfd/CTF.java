/*
 * Wraps native trace-decoder structures as Java objects that each hold a raw address as a long and
 * a flag for whether the wrapper owns that memory. The outer CTF and each nested struct class
 * share one life cycle. A public no-argument constructor asks TraceDecoderJNI for a new native
 * instance and owns it, while the protected constructor adopts an existing address with whatever
 * ownership the caller states. delete or finalize hands owned memory back to TraceDecoderJNI once
 * and then zeroes the address. Field accessors pass the stored address and the wrapper itself to
 * matching TraceDecoderJNI get and set entry points, and the two enum-like classes map native
 * integer codes to fixed constants through swigToEnum.
 */
package org.talvevan.ide.tools.trace.bfd;

import java.math.BigInteger;

public class CTF {
  /**
   * Native address of the wrapped CTF; 0 means no instance, either from the start or after delete
   * or swigRelease. Transient so serialization never carries a raw address.
   */
  private transient long swigCPtr;
  /**
   * True only while this wrapper must free the native instance; delete and swigRelease clear it so
   * the memory is released at most once.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Adopts an existing native address without allocating; cMemoryOwn false leaves freeing to
   * someone else, true makes delete free it.
   */
  protected CTF(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null-tolerant lookup: a null wrapper yields 0, so callers can pass an absent object through to
   * native code as a zero address.
   */
  protected static long getCPtr(CTF obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Takes the native address away from obj so another owner can free it. Ownership is cleared
   * before delete, so delete only zeroes swigCPtr, calls no native delete, and the returned
   * address stays live. Returns 0 for null and throws when obj does not own its memory.
   */
  protected static long swigRelease(CTF obj) {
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
   * Fallback cleanup when the wrapper is collected without an explicit delete; because delete
   * zeroes the address, a prior delete makes this a no-op.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so two threads, or a thread and the finalizer, cannot both see a nonzero owned
   * address and free it twice. The owned flag is cleared before the native call, and the address
   * is zeroed in both branches, so a borrowed wrapper simply forgets its address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TraceDecoderJNI.delete_CTF(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Enum-like class of event kinds whose integer codes are not contiguous: 0 to 4, then 7, then
   * 65535.
   */
  public static final class event_type {
    public final static event_type event_tracePoint = new event_type("event_tracePoint", 0);
    public final static event_type event_funcEntry = new event_type("event_funcEntry", 1);
    public final static event_type event_funcExit = new event_type("event_funcExit", 2);
    public final static event_type event_stateDumpStart = new event_type("event_stateDumpStart", 3);
    public final static event_type event_stateDumpBinInfo = new event_type("event_stateDumpBinInfo", 4);
    public final static event_type event_stateDumpEnd = new event_type("event_stateDumpEnd", 7);
    public final static event_type event_extended = new event_type("event_extended", 65535);

    /**
     * Integer code as exchanged with native code, not the constant's position in swigValues.
     */
    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Tries the index equal to the code first, then scans. Example: 4 hits swigValues[4],
     * event_stateDumpBinInfo, directly; 7 fails the length check because there are seven entries,
     * and the scan finds event_stateDumpEnd at index 5; 5 finds value 7 at index 5, scans, matches
     * nothing and throws.
     */
    public static event_type swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + event_type.class + " with value " + swigValue);
    }

    private event_type(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    /**
     * Used by every constant here; it also moves swigNext past the given code, which matters only
     * to the name-only constructor.
     */
    private event_type(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private event_type(String swigName, event_type swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * In declaration order, so positions match codes for the first five constants and swigToEnum's
     * scan covers the rest. This initializer runs after the constants above, so none of its
     * entries is null.
     */
    private static event_type[] swigValues = { event_tracePoint, event_funcEntry, event_funcExit, event_stateDumpStart, event_stateDumpBinInfo, event_stateDumpEnd, event_extended };
    /**
     * Its initializer runs after the constants, so it resets the counter to 0 once they are built.
     */
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }


  /**
   * Enum-like class whose constants take consecutive codes from the name-only constructor:
   * et_controlIndex is 0 through et_periodicIndex at 9, and et_numEventTypes gets 10, the count of
   * the ones before it.
   */
  public static final class event_t {
    /**
     * Built while swigNext still holds its default 0, since static initializers run in textual
     * order and its own initializer comes later.
     */
    public final static event_t et_controlIndex = new event_t("et_controlIndex");
    public final static event_t et_extTriggerIndex = new event_t("et_extTriggerIndex");
    public final static event_t et_callRetIndex = new event_t("et_callRetIndex");
    public final static event_t et_exceptionIndex = new event_t("et_exceptionIndex");
    public final static event_t et_interruptIndex = new event_t("et_interruptIndex");
    public final static event_t et_hContextIndex = new event_t("et_hContextIndex");
    public final static event_t et_sContextIndex = new event_t("et_sContextIndex");
    public final static event_t et_privContextIndex = new event_t("et_privContextIndex");
    public final static event_t et_watchpointIndex = new event_t("et_watchpointIndex");
    public final static event_t et_periodicIndex = new event_t("et_periodicIndex");
    public final static event_t et_numEventTypes = new event_t("et_numEventTypes");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Every code equals its index here, so any code from 0 to 10 returns on the direct lookup;
     * other codes such as -1 or 11 fall through the scan and throw IllegalArgumentException.
     */
    public static event_t swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + event_t.class + " with value " + swigValue);
    }

    /**
     * Gives each constant the current counter and then advances it, which makes codes follow
     * declaration order; reordering or inserting constants changes the codes native code sees.
     */
    private event_t(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private event_t(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private event_t(String swigName, event_t swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Must keep declaration order so index equals code for the fast path in swigToEnum.
     */
    private static event_t[] swigValues = { et_controlIndex, et_extTriggerIndex, et_callRetIndex, et_exceptionIndex, et_interruptIndex, et_hContextIndex, et_sContextIndex, et_privContextIndex, et_watchpointIndex, et_periodicIndex, et_numEventTypes };
    /**
     * Resets to 0 after the constants have already drawn 0 to 10.
     */
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }


  /**
   * Java view of one native trace packet header; accessors read and write the native struct's
   * fields in place rather than caching them.
   */
  public static class trace_packet_header {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected trace_packet_header(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(trace_packet_header obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Same ownership hand-off as CTF.swigRelease, applied to this struct's address.
     */
    protected static long swigRelease(trace_packet_header obj) {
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
          TraceDecoderJNI.delete_CTF_trace_packet_header(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * Writes straight into the native struct; passing this with the raw address keeps the wrapper
     * reachable for the length of the call, so its finalizer cannot run delete mid-call.
     */
    public void setMagic(long value) {
      TraceDecoderJNI.CTF_trace_packet_header_magic_set(swigCPtr, this, value);
    }

    public long getMagic() {
      return TraceDecoderJNI.CTF_trace_packet_header_magic_get(swigCPtr, this);
    }

    /**
     * Only the address of value is passed on, taken through SWIGTYPE_p_unsigned_char.getCPtr.
     */
    public void setUuid(SWIGTYPE_p_unsigned_char value) {
      TraceDecoderJNI.CTF_trace_packet_header_uuid_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
    }

    /**
     * A zero address from native code becomes null; otherwise the result is a new wrapper built
     * with false as its ownership argument, matching this file's flag for memory a wrapper must
     * not free.
     */
    public SWIGTYPE_p_unsigned_char getUuid() {
      long cPtr = TraceDecoderJNI.CTF_trace_packet_header_uuid_get(swigCPtr, this);
      return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
    }

    public void setStream_id(long value) {
      TraceDecoderJNI.CTF_trace_packet_header_stream_id_set(swigCPtr, this, value);
    }

    public long getStream_id() {
      return TraceDecoderJNI.CTF_trace_packet_header_stream_id_get(swigCPtr, this);
    }

    /**
     * BigInteger crosses the boundary here while stream_id uses long; keep each setter's type
     * matched to its getter when changing fields.
     */
    public void setStream_instance_id(BigInteger value) {
      TraceDecoderJNI.CTF_trace_packet_header_stream_instance_id_set(swigCPtr, this, value);
    }

    public BigInteger getStream_instance_id() {
      return TraceDecoderJNI.CTF_trace_packet_header_stream_instance_id_get(swigCPtr, this);
    }

    /**
     * Allocates a fresh native header through TraceDecoderJNI and owns it, so delete or finalize
     * frees it.
     */
    public trace_packet_header() {
      this(TraceDecoderJNI.new_CTF_trace_packet_header(), true);
    }

  }

  /**
   * Per-event context wrapper with the same ownership rules as the other nested classes.
   */
  public static class stream_event_context {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected stream_event_context(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(stream_event_context obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected static long swigRelease(stream_event_context obj) {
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
     * Same once-only release as CTF.delete, calling the stream_event_context native delete entry
     * point.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          TraceDecoderJNI.delete_CTF_stream_event_context(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * The accessor names keep the leading underscore of the native field names, hence set_vpid and
     * not setVpid.
     */
    public void set_vpid(long value) {
      TraceDecoderJNI.CTF_stream_event_context__vpid_set(swigCPtr, this, value);
    }

    public long get_vpid() {
      return TraceDecoderJNI.CTF_stream_event_context__vpid_get(swigCPtr, this);
    }

    public void set_vtid(long value) {
      TraceDecoderJNI.CTF_stream_event_context__vtid_set(swigCPtr, this, value);
    }

    public long get_vtid() {
      return TraceDecoderJNI.CTF_stream_event_context__vtid_get(swigCPtr, this);
    }

    public void set_procname(SWIGTYPE_p_unsigned_char value) {
      TraceDecoderJNI.CTF_stream_event_context__procname_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
    }

    /**
     * Same null mapping as trace_packet_header.getUuid: a zero address returns null, any other is
     * wrapped without ownership.
     */
    public SWIGTYPE_p_unsigned_char get_procname() {
      long cPtr = TraceDecoderJNI.CTF_stream_event_context__procname_get(swigCPtr, this);
      return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
    }

    public stream_event_context() {
      this(TraceDecoderJNI.new_CTF_stream_event_context(), true);
    }

  }

  /**
   * Packet-level context: timestamps, sizes, sequence number, discarded-event count and CPU id,
   * each read live from the native struct.
   */
  public static class stream_packet_context {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected stream_packet_context(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(stream_packet_context obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected static long swigRelease(stream_packet_context obj) {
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
          TraceDecoderJNI.delete_CTF_stream_packet_context(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * Each BigInteger getter and setter pair goes to its own native entry point with no range
     * check on the Java side.
     */
    public void setTimestamp_begin(BigInteger value) {
      TraceDecoderJNI.CTF_stream_packet_context_timestamp_begin_set(swigCPtr, this, value);
    }

    public BigInteger getTimestamp_begin() {
      return TraceDecoderJNI.CTF_stream_packet_context_timestamp_begin_get(swigCPtr, this);
    }

    public void setTimestamp_end(BigInteger value) {
      TraceDecoderJNI.CTF_stream_packet_context_timestamp_end_set(swigCPtr, this, value);
    }

    public BigInteger getTimestamp_end() {
      return TraceDecoderJNI.CTF_stream_packet_context_timestamp_end_get(swigCPtr, this);
    }

    public void setContent_size(BigInteger value) {
      TraceDecoderJNI.CTF_stream_packet_context_content_size_set(swigCPtr, this, value);
    }

    public BigInteger getContent_size() {
      return TraceDecoderJNI.CTF_stream_packet_context_content_size_get(swigCPtr, this);
    }

    public void setPacket_size(BigInteger value) {
      TraceDecoderJNI.CTF_stream_packet_context_packet_size_set(swigCPtr, this, value);
    }

    public BigInteger getPacket_size() {
      return TraceDecoderJNI.CTF_stream_packet_context_packet_size_get(swigCPtr, this);
    }

    public void setPacket_seq_num(BigInteger value) {
      TraceDecoderJNI.CTF_stream_packet_context_packet_seq_num_set(swigCPtr, this, value);
    }

    public BigInteger getPacket_seq_num() {
      return TraceDecoderJNI.CTF_stream_packet_context_packet_seq_num_get(swigCPtr, this);
    }

    public void setEvents_discarded(BigInteger value) {
      TraceDecoderJNI.CTF_stream_packet_context_events_discarded_set(swigCPtr, this, value);
    }

    public BigInteger getEvents_discarded() {
      return TraceDecoderJNI.CTF_stream_packet_context_events_discarded_get(swigCPtr, this);
    }

    /**
     * cpu_id is carried as long, unlike the BigInteger fields around it.
     */
    public void setCpu_id(long value) {
      TraceDecoderJNI.CTF_stream_packet_context_cpu_id_set(swigCPtr, this, value);
    }

    public long getCpu_id() {
      return TraceDecoderJNI.CTF_stream_packet_context_cpu_id_get(swigCPtr, this);
    }

    /**
     * Allocates and owns a new native packet context, released later by delete or finalize.
     */
    public stream_packet_context() {
      this(TraceDecoderJNI.new_CTF_stream_packet_context(), true);
    }

  }

  /**
   * Source and destination values of a call or return event, both held as BigInteger in the native
   * struct.
   */
  public static class stream_event_callret {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected stream_event_callret(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(stream_event_callret obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected static long swigRelease(stream_event_callret obj) {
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
          TraceDecoderJNI.delete_CTF_stream_event_callret(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public void setSrc(BigInteger value) {
      TraceDecoderJNI.CTF_stream_event_callret_src_set(swigCPtr, this, value);
    }

    public BigInteger getSrc() {
      return TraceDecoderJNI.CTF_stream_event_callret_src_get(swigCPtr, this);
    }

    public void setDst(BigInteger value) {
      TraceDecoderJNI.CTF_stream_event_callret_dst_set(swigCPtr, this, value);
    }

    public BigInteger getDst() {
      return TraceDecoderJNI.CTF_stream_event_callret_dst_get(swigCPtr, this);
    }

    /**
     * Allocates and owns a new native call/return record through TraceDecoderJNI.
     */
    public stream_event_callret() {
      this(TraceDecoderJNI.new_CTF_stream_event_callret(), true);
    }

  }

  /**
   * Header of an extended event: id is an int, extended_id a long and extended_timestamp a
   * BigInteger, each stored in the native struct.
   */
  public static class stream_packet_header_extended {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected stream_packet_header_extended(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(stream_packet_header_extended obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected static long swigRelease(stream_packet_header_extended obj) {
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
          TraceDecoderJNI.delete_CTF_stream_packet_header_extended(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * Writes through the stored address, owned or borrowed; after delete swigCPtr is 0 and the
     * native call receives address 0.
     */
    public void setId(int value) {
      TraceDecoderJNI.CTF_stream_packet_header_extended_id_set(swigCPtr, this, value);
    }

    public int getId() {
      return TraceDecoderJNI.CTF_stream_packet_header_extended_id_get(swigCPtr, this);
    }

    public void setExtended_id(long value) {
      TraceDecoderJNI.CTF_stream_packet_header_extended_extended_id_set(swigCPtr, this, value);
    }

    public long getExtended_id() {
      return TraceDecoderJNI.CTF_stream_packet_header_extended_extended_id_get(swigCPtr, this);
    }

    public void setExtended_timestamp(BigInteger value) {
      TraceDecoderJNI.CTF_stream_packet_header_extended_extended_timestamp_set(swigCPtr, this, value);
    }

    public BigInteger getExtended_timestamp() {
      return TraceDecoderJNI.CTF_stream_packet_header_extended_extended_timestamp_get(swigCPtr, this);
    }

    /**
     * Allocates and owns a new native extended header through TraceDecoderJNI.
     */
    public stream_packet_header_extended() {
      this(TraceDecoderJNI.new_CTF_stream_packet_header_extended(), true);
    }

  }

  /**
   * Allocates the native CTF instance through TraceDecoderJNI and owns it, so delete or finalize
   * releases it.
   */
  public CTF() {
    this(TraceDecoderJNI.new_CTF(), true);
  }

}
