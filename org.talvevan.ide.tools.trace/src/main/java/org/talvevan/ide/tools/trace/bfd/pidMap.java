/*
 * Wraps a native record that pairs a pid with a name string and a short-name index. Each accessor
 * reads or writes the native fields through TraceDecoderJNI, and the wrapper uses the same
 * pointer-ownership and delete rules as TraceMessage.
 */
package org.talvevan.ide.tools.trace.bfd;

public class pidMap {
    /**
     * Native address; zeroed by delete so that repeated deletes and finalize do nothing.
     */
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected pidMap(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(pidMap obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected static long swigRelease(pidMap obj) {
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

    protected void finalize() {
        this.delete();
    }

    /**
     * Frees native memory only when owned; the flag is cleared before the free, so the free can
     * happen at most once.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                TraceDecoderJNI.delete_pidMap(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    public pidMap() {
        // Allocates a new native record owned by this wrapper.
        this(TraceDecoderJNI.new_pidMap(), true);
    }

    public void setPid(long value) {
        TraceDecoderJNI.pidMap_pid_set(this.swigCPtr, this, value);
    }

    public long getPid() {
        return TraceDecoderJNI.pidMap_pid_get(this.swigCPtr, this);
    }

    public void setName(String value) {
        // The string is handed to native code, which stores it; this wrapper keeps no Java field
        // for the name.
        TraceDecoderJNI.pidMap_name_set(this.swigCPtr, this, value);
    }

    public String getName() {
        return TraceDecoderJNI.pidMap_name_get(this.swigCPtr, this);
    }

    public void setShortNameIndex(int value) {
        TraceDecoderJNI.pidMap_shortNameIndex_set(this.swigCPtr, this, value);
    }

    public int getShortNameIndex() {
        return TraceDecoderJNI.pidMap_shortNameIndex_get(this.swigCPtr, this);
    }

}
