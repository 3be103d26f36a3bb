/*
 * Wraps one native trace message reached through a pointer, and sends every accessor to a static
 * native function in TraceDecoderJNI together with that pointer and this instance. The ownership
 * flag decides whether delete frees the native object. delete then sets the pointer to 0, so later
 * calls to delete do nothing. Enum fields cross the native boundary as ints, converted with
 * swigValue and swigToEnum, and wide values such as addresses and timestamps come back as
 * BigInteger. The target frequency is static and is shared by every message rather than held per
 * instance.
 */
package org.talvevan.ide.tools.trace.bfd;

import java.math.BigInteger;

public class TraceMessage {
    /**
     * Address of the native object, or 0 after delete has run; transient so that Java
     * serialization never carries a raw pointer.
     */
    private transient long swigCPtr;
    /**
     * True only while this wrapper is responsible for freeing the native object; delete and
     * swigRelease clear it before acting, so the native free can run at most once.
     */
    protected transient boolean swigCMemOwn;

    /**
     * Pass cMemoryOwn false when the native side keeps ownership; delete then only zeroes the
     * pointer and never calls delete_TraceMessage.
     */
    protected TraceMessage(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    /**
     * A null wrapper maps to pointer 0, so callers can hand an absent message to native code
     * without a separate null check.
     */
    protected static long getCPtr(TraceMessage obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Transfers ownership to the caller: the flag is cleared first so that the following delete
     * only zeroes the field, and the pointer is copied before delete runs, because delete sets the
     * field to 0. Throws when not owned; a null argument returns 0.
     */
    protected static long swigRelease(TraceMessage obj) {
        long ptr = 0;
        if (obj != null) {
            if (!obj.swigCMemOwn) {
                throw new RuntimeException("Cannot release ownership as memory is not owned");
            }
            ptr = obj.swigCPtr;
            obj.swigCMemOwn = false;
            obj.delete();
        }
        return ptr;
    }

    /**
     * Frees the native object at collection if it is still owned; after an explicit delete or
     * swigRelease the pointer is already 0 and this does nothing.
     */
    protected void finalize() {
        this.delete();
    }

    /**
     * Synchronized on this instance so that two threads calling delete cannot both pass the owner
     * check and free twice. The pointer is cleared even when not owned, so later accessor calls
     * pass 0 to native code.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                TraceDecoderJNI.delete_TraceMessage(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    /**
     * Allocates a fresh native message and marks it owned, so delete or finalize later frees it.
     */
    public TraceMessage() {
        this(TraceDecoderJNI.new_TraceMessage(), true);
    }

    public boolean processITCPrintData(SWIGTYPE_p_ITCPrint ITCPrint) {
        // The print argument is reduced to its raw pointer, and a null argument becomes 0 through
        // getCPtr.
        return TraceDecoderJNI.TraceMessage_processITCPrintData(this.swigCPtr, this, SWIGTYPE_p_ITCPrint.getCPtr(ITCPrint));
    }

    public String messageToString(int type) {
        // type goes to native code unchanged as an int; the text is built entirely on the native
        // side.
        return TraceDecoderJNI.TraceMessage_messageToString(this.swigCPtr, this, type);
    }

    public double seconds() {
        return TraceDecoderJNI.TraceMessage_seconds(this.swigCPtr, this);
    }

    public void dumpRawMessage() {
        TraceDecoderJNI.TraceMessage_dumpRawMessage(this.swigCPtr, this);
    }

    public void dump() {
        TraceDecoderJNI.TraceMessage_dump(this.swigCPtr, this);
    }

    /**
     * Static: the value lives on the native class and not per object, so setting it affects every
     * message in the process, including ones created earlier.
     */
    public static void setTargetFrequency(long value) {
        TraceDecoderJNI.TraceMessage_targetFrequency_set(value);
    }

    public static long getTargetFrequency() {
        return TraceDecoderJNI.TraceMessage_targetFrequency_get();
    }

    public void setMsgNum(int value) {
        TraceDecoderJNI.TraceMessage_msgNum_set(this.swigCPtr, this, value);
    }

    public int getMsgNum() {
        return TraceDecoderJNI.TraceMessage_msgNum_get(this.swigCPtr, this);
    }

    /**
     * The enum is sent as its int code through swigValue, so a null value throws
     * NullPointerException before any native call is made.
     */
    public void setTcode(TraceDqr.TCode value) {
        TraceDecoderJNI.TraceMessage_tcode_set(this.swigCPtr, this, value.swigValue());
    }

    public TraceDqr.TCode getTcode() {
        // The native int is mapped back to the enum through swigToEnum.
        return TraceDqr.TCode.swigToEnum(TraceDecoderJNI.TraceMessage_tcode_get(this.swigCPtr, this));
    }

    /**
     * Setters in this group write straight into the native struct and keep no Java copy, so a
     * value set here is what native methods such as dump or messageToString see.
     */
    public void setArchsize(long value) {
        TraceDecoderJNI.TraceMessage_archsize_set(this.swigCPtr, this, value);
    }

    public long getArchsize() {
        return TraceDecoderJNI.TraceMessage_archsize_get(this.swigCPtr, this);
    }

    public void setRawDataLen(int value) {
        TraceDecoderJNI.TraceMessage_rawDataLen_set(this.swigCPtr, this, value);
    }

    public int getRawDataLen() {
        return TraceDecoderJNI.TraceMessage_rawDataLen_get(this.swigCPtr, this);
    }

    public void setFcode(TraceDqr.Fcode value) {
        TraceDecoderJNI.TraceMessage_fcode_set(this.swigCPtr, this, value.swigValue());
    }

    public TraceDqr.Fcode getFcode() {
        return TraceDqr.Fcode.swigToEnum(TraceDecoderJNI.TraceMessage_fcode_get(this.swigCPtr, this));
    }

    public void setSfcode(TraceDqr.Sfcode value) {
        TraceDecoderJNI.TraceMessage_sfcode_set(this.swigCPtr, this, value.swigValue());
    }

    public TraceDqr.Sfcode getSfcode() {
        return TraceDqr.Sfcode.swigToEnum(TraceDecoderJNI.TraceMessage_sfcode_get(this.swigCPtr, this));
    }

    public void setBranches(short value) {
        TraceDecoderJNI.TraceMessage_branches_set(this.swigCPtr, this, value);
    }

    public short getBranches() {
        return TraceDecoderJNI.TraceMessage_branches_get(this.swigCPtr, this);
    }

    public void setBranch_map(long value) {
        TraceDecoderJNI.TraceMessage_branch_map_set(this.swigCPtr, this, value);
    }

    public long getBranch_map() {
        return TraceDecoderJNI.TraceMessage_branch_map_get(this.swigCPtr, this);
    }

    public void setEcause(short value) {
        TraceDecoderJNI.TraceMessage_ecause_set(this.swigCPtr, this, value);
    }

    public short getEcause() {
        return TraceDecoderJNI.TraceMessage_ecause_get(this.swigCPtr, this);
    }

    /**
     * Address, timestamp and time fields use BigInteger on the Java side and are passed to native
     * code as is.
     */
    public void setAddress(BigInteger value) {
        TraceDecoderJNI.TraceMessage_address_set(this.swigCPtr, this, value);
    }

    public BigInteger getAddress() {
        return TraceDecoderJNI.TraceMessage_address_get(this.swigCPtr, this);
    }

    public void setTvalepc(BigInteger value) {
        TraceDecoderJNI.TraceMessage_tvalepc_set(this.swigCPtr, this, value);
    }

    public BigInteger getTvalepc() {
        return TraceDecoderJNI.TraceMessage_tvalepc_get(this.swigCPtr, this);
    }

    /**
     * The Java side does not tie this flag to setAddress; each is written separately, so a caller
     * who changes one must set the other itself.
     */
    public void setHas_address(boolean value) {
        TraceDecoderJNI.TraceMessage_has_address_set(this.swigCPtr, this, value);
    }

    public boolean getHas_address() {
        return TraceDecoderJNI.TraceMessage_has_address_get(this.swigCPtr, this);
    }

    public void setNotify(short value) {
        TraceDecoderJNI.TraceMessage_notify_set(this.swigCPtr, this, value);
    }

    public short getNotify() {
        return TraceDecoderJNI.TraceMessage_notify_get(this.swigCPtr, this);
    }

    public void setUpdiscon(short value) {
        TraceDecoderJNI.TraceMessage_updiscon_set(this.swigCPtr, this, value);
    }

    public short getUpdiscon() {
        return TraceDecoderJNI.TraceMessage_updiscon_get(this.swigCPtr, this);
    }

    public void setIrreport(short value) {
        TraceDecoderJNI.TraceMessage_irreport_set(this.swigCPtr, this, value);
    }

    public short getIrreport() {
        return TraceDecoderJNI.TraceMessage_irreport_get(this.swigCPtr, this);
    }

    public void setIrdepth(short value) {
        TraceDecoderJNI.TraceMessage_irdepth_set(this.swigCPtr, this, value);
    }

    public short getIrdepth() {
        return TraceDecoderJNI.TraceMessage_irdepth_get(this.swigCPtr, this);
    }

    public void setBranch(short value) {
        TraceDecoderJNI.TraceMessage_branch_set(this.swigCPtr, this, value);
    }

    public short getBranch() {
        return TraceDecoderJNI.TraceMessage_branch_get(this.swigCPtr, this);
    }

    public void setPrivilege(short value) {
        TraceDecoderJNI.TraceMessage_privilege_set(this.swigCPtr, this, value);
    }

    public short getPrivilege() {
        return TraceDecoderJNI.TraceMessage_privilege_get(this.swigCPtr, this);
    }

    public void setContext(short value) {
        TraceDecoderJNI.TraceMessage_context_set(this.swigCPtr, this, value);
    }

    public short getContext() {
        return TraceDecoderJNI.TraceMessage_context_get(this.swigCPtr, this);
    }

    public void setInterrupt(short value) {
        TraceDecoderJNI.TraceMessage_interrupt_set(this.swigCPtr, this, value);
    }

    public short getInterrupt() {
        return TraceDecoderJNI.TraceMessage_interrupt_get(this.swigCPtr, this);
    }

    public void setEnable(short value) {
        TraceDecoderJNI.TraceMessage_enable_set(this.swigCPtr, this, value);
    }

    public short getEnable() {
        return TraceDecoderJNI.TraceMessage_enable_get(this.swigCPtr, this);
    }

    public void setEncoder_mode(short value) {
        TraceDecoderJNI.TraceMessage_encoder_mode_set(this.swigCPtr, this, value);
    }

    public short getEncoder_mode() {
        return TraceDecoderJNI.TraceMessage_encoder_mode_get(this.swigCPtr, this);
    }

    public void setQual_status(short value) {
        TraceDecoderJNI.TraceMessage_qual_status_set(this.swigCPtr, this, value);
    }

    public short getQual_status() {
        return TraceDecoderJNI.TraceMessage_qual_status_get(this.swigCPtr, this);
    }

    public void setOptions(short value) {
        TraceDecoderJNI.TraceMessage_options_set(this.swigCPtr, this, value);
    }

    public short getOptions() {
        return TraceDecoderJNI.TraceMessage_options_get(this.swigCPtr, this);
    }

    /**
     * Like has_address, this flag is written on its own; setTimestamp leaves it unchanged on the
     * Java side.
     */
    public void setHaveTimestamp(boolean value) {
        TraceDecoderJNI.TraceMessage_haveTimestamp_set(this.swigCPtr, this, value);
    }

    public boolean getHaveTimestamp() {
        return TraceDecoderJNI.TraceMessage_haveTimestamp_get(this.swigCPtr, this);
    }

    public void setTimestamp(BigInteger value) {
        TraceDecoderJNI.TraceMessage_timestamp_set(this.swigCPtr, this, value);
    }

    public BigInteger getTimestamp() {
        return TraceDecoderJNI.TraceMessage_timestamp_get(this.swigCPtr, this);
    }

    public void setLast_timestamp(BigInteger value) {
        TraceDecoderJNI.TraceMessage_last_timestamp_set(this.swigCPtr, this, value);
    }

    public BigInteger getLast_timestamp() {
        return TraceDecoderJNI.TraceMessage_last_timestamp_get(this.swigCPtr, this);
    }

    public void setCurrentAddress(BigInteger value) {
        TraceDecoderJNI.TraceMessage_currentAddress_set(this.swigCPtr, this, value);
    }

    public BigInteger getCurrentAddress() {
        return TraceDecoderJNI.TraceMessage_currentAddress_get(this.swigCPtr, this);
    }

    public void setTime(BigInteger value) {
        TraceDecoderJNI.TraceMessage_time_set(this.swigCPtr, this, value);
    }

    public BigInteger getTime() {
        return TraceDecoderJNI.TraceMessage_time_get(this.swigCPtr, this);
    }

    public void setCoreId(short value) {
        TraceDecoderJNI.TraceMessage_coreId_set(this.swigCPtr, this, value);
    }

    public short getCoreId() {
        return TraceDecoderJNI.TraceMessage_coreId_get(this.swigCPtr, this);
    }

    public void setPrv(short value) {
        TraceDecoderJNI.TraceMessage_prv_set(this.swigCPtr, this, value);
    }

    public short getPrv() {
        return TraceDecoderJNI.TraceMessage_prv_get(this.swigCPtr, this);
    }

    public void setPid(long value) {
        TraceDecoderJNI.TraceMessage_pid_set(this.swigCPtr, this, value);
    }

    public long getPid() {
        return TraceDecoderJNI.TraceMessage_pid_get(this.swigCPtr, this);
    }

    public void setOffset(long value) {
        TraceDecoderJNI.TraceMessage_offset_set(this.swigCPtr, this, value);
    }

    public long getOffset() {
        return TraceDecoderJNI.TraceMessage_offset_get(this.swigCPtr, this);
    }

    public void setRawData(SWIGTYPE_p_unsigned_char value) {
        // Only the buffer's pointer is stored, and a null wrapper stores 0; this message keeps no
        // reference to the Java wrapper that was passed in.
        TraceDecoderJNI.TraceMessage_rawData_set(this.swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
    }

    public SWIGTYPE_p_unsigned_char getRawData() {
        // Native pointer 0 is returned as null rather than as a wrapper around address 0.
        long cPtr = TraceDecoderJNI.TraceMessage_rawData_get(this.swigCPtr, this);
        // The new wrapper is created non-owning, so deleting or collecting it never frees the
        // buffer.
        return cPtr == 0L ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
    }

    /**
     * These read-only accessors have no setters; each value is obtained from native code on every
     * call rather than cached.
     */
    public int getI_Cnt() {
        return TraceDecoderJNI.TraceMessage_getI_Cnt(this.swigCPtr, this);
    }

    public BigInteger getU_Addr() {
        return TraceDecoderJNI.TraceMessage_getU_Addr(this.swigCPtr, this);
    }

    public BigInteger getF_Addr() {
        return TraceDecoderJNI.TraceMessage_getF_Addr(this.swigCPtr, this);
    }

    public BigInteger getNextAddr() {
        return TraceDecoderJNI.TraceMessage_getNextAddr(this.swigCPtr, this);
    }

    public BigInteger getICTCallReturnTarget() {
        return TraceDecoderJNI.TraceMessage_getICTCallReturnTarget(this.swigCPtr, this);
    }

    public TraceDqr.BType getB_Type() {
        return TraceDqr.BType.swigToEnum(TraceDecoderJNI.TraceMessage_getB_Type(this.swigCPtr, this));
    }

    public TraceDqr.SyncReason getSyncReason() {
        return TraceDqr.SyncReason.swigToEnum(TraceDecoderJNI.TraceMessage_getSyncReason(this.swigCPtr, this));
    }

    public short getEType() {
        return TraceDecoderJNI.TraceMessage_getEType(this.swigCPtr, this);
    }

    public short getCKDF() {
        return TraceDecoderJNI.TraceMessage_getCKDF(this.swigCPtr, this);
    }

    public TraceDqr.ICTReason getCKSRC() {
        return TraceDqr.ICTReason.swigToEnum(TraceDecoderJNI.TraceMessage_getCKSRC(this.swigCPtr, this));
    }

    public BigInteger getCKData(int index) {
        // index is passed unchecked; no bounds test happens on the Java side.
        return TraceDecoderJNI.TraceMessage_getCKData(this.swigCPtr, this, index);
    }

    public short getCDF() {
        return TraceDecoderJNI.TraceMessage_getCDF(this.swigCPtr, this);
    }

    public short getEVCode() {
        return TraceDecoderJNI.TraceMessage_getEVCode(this.swigCPtr, this);
    }

    public long getData() {
        return TraceDecoderJNI.TraceMessage_getData(this.swigCPtr, this);
    }

    public long getAddr() {
        return TraceDecoderJNI.TraceMessage_getAddr(this.swigCPtr, this);
    }

    public long getIdTag() {
        return TraceDecoderJNI.TraceMessage_getIdTag(this.swigCPtr, this);
    }

    public long getRCode() {
        return TraceDecoderJNI.TraceMessage_getRCode(this.swigCPtr, this);
    }

    public BigInteger getRData() {
        return TraceDecoderJNI.TraceMessage_getRData(this.swigCPtr, this);
    }

    public BigInteger getHistory() {
        return TraceDecoderJNI.TraceMessage_getHistory(this.swigCPtr, this);
    }

    public long getProcessId() {
        return TraceDecoderJNI.TraceMessage_getProcessId(this.swigCPtr, this);
    }

}
