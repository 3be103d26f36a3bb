/*
 * Holds one trace exception record as mutable public fields with accessors, and renders it as one
 * line of "key=value; " pairs. toFormattedString walks the fields in a fixed order through the
 * overloaded append helpers. The int and short fields always appear, while the BigInteger fields
 * appear in hexadecimal only when they are non-null, and the trailing separator is trimmed.
 * toString wraps that text in braces, and equals and hashCode both cover all nine fields, so the
 * two stay consistent.
 */
package org.talvevan.ide.tools.trace.bfd.data.exception;

import java.math.BigInteger;
import java.util.Objects;

/**
 * Represents a single exception entry in a trace dump.
 */
public class ExceptionEntry {
    /**
     * The fields are public, so callers can skip the setters; equals and hashCode read them
     * directly, so changing a field after the entry is used as a hash key changes its hash.
     */
    public int record;
    public int exception;
    public short branch;
    public short privilege;
    public short context;
    public short ecause;
    public short interrupt;
    public BigInteger address;
    public BigInteger tvalepc;

    // Getters and setters for all fields

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public int getException() {
        return exception;
    }

    public void setException(int exception) {
        this.exception = exception;
    }

    public short getBranch() {
        return branch;
    }

    public void setBranch(short branch) {
        this.branch = branch;
    }

    public short getPrivilege() {
        return privilege;
    }

    public void setPrivilege(short privilege) {
        this.privilege = privilege;
    }

    public short getContext() {
        return context;
    }

    public void setContext(short context) {
        this.context = context;
    }

    public short getEcause() {
        return ecause;
    }

    public void setEcause(short ecause) {
        this.ecause = ecause;
    }

    public short getInterrupt() {
        return interrupt;
    }

    public void setInterrupt(short interrupt) {
        this.interrupt = interrupt;
    }

    public BigInteger getAddress() {
        return address;
    }

    public void setAddress(BigInteger address) {
        this.address = address;
    }

    public BigInteger getTvalepc() {
        return tvalepc;
    }

    public void setTvalepc(BigInteger tvalepc) {
        this.tvalepc = tvalepc;
    }

    /**
     * Constructor with all fields.
     */
    public ExceptionEntry(int record, int exception, short branch, short privilege,
                         short context, short ecause, short interrupt, BigInteger address, BigInteger tvalepc) {
        this.record = record;
        this.exception = exception;
        this.branch = branch;
        this.privilege = privilege;
        this.context = context;
        this.ecause = ecause;
        this.interrupt = interrupt;
        this.address = address;
        this.tvalepc = tvalepc;
    }

    /**
     * Default constructor.
     */
    public ExceptionEntry() {}

    // Utility method for formatted string representation
    public String toFormattedString() {
        // Example: record=1, exception=2, all shorts 0, address=255 and tvalepc=null give
        // "record=1; exception=2; branch=0; privilege=0; context=0; ecause=0; interrupt=0;
        // address=ff".
        StringBuilder sb = new StringBuilder();
        append(sb, "record", record);
        append(sb, "exception", exception);
        append(sb, "branch", branch);
        append(sb, "privilege", privilege);
        append(sb, "context", context);
        append(sb, "ecause", ecause);
        append(sb, "interrupt", interrupt);
        append(sb, "address", address); // <-- Use append for BigInteger
        append(sb, "tvalepc", tvalepc);
        // 去掉最后一个多余的"; "
        if (sb.length() > 2 && sb.substring(sb.length() - 2).equals("; ")) {
            // The record field is always written first, so the builder is never empty here and
            // always ends with "; "; the length check only guards the substring call.
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }

    private void append(StringBuilder sb, String key, int value) {
        sb.append(key).append("=").append(value).append("; ");
    }
    private void append(StringBuilder sb, String key, short value) {
        sb.append(key).append("=").append(value).append("; ");
    }
    /**
     * A null value omits the key entirely instead of printing "null"; hex output has no 0x prefix,
     * and a negative value keeps a leading minus, for example -255 gives "-ff".
     */
    private void append(StringBuilder sb, String key, BigInteger value) {
        if (value != null) {
            sb.append(key).append("=").append(value.toString(16)).append("; ");
        }
    }

    @Override
    public String toString() {
        return "ExceptionEntry{" +
                toFormattedString() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExceptionEntry)) return false;
        ExceptionEntry that = (ExceptionEntry) o;
        // Objects.equals treats two null addresses or tvalepc values as equal, so entries missing
        // both BigInteger fields still compare by their numeric fields.
        return record == that.record &&
                exception == that.exception &&
                branch == that.branch &&
                privilege == that.privilege &&
                context == that.context &&
                ecause == that.ecause &&
                interrupt == that.interrupt &&
                Objects.equals(address,that.address) &&
                Objects.equals(tvalepc,that.tvalepc);
    }

    @Override
    public int hashCode() {
        return Objects.hash(record, exception, branch, privilege, context, ecause, interrupt, address, tvalepc);
    }
}
