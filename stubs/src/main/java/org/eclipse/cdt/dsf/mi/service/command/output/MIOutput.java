/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A GDB/MI reply: its out-of-band records and its result record. */
public class MIOutput {

    private MIResultRecord resultRecord;
    private MIOOBRecord[] oobRecords;

    public MIOutput() {
        this(null, new MIOOBRecord[0]);
    }

    public MIOutput(MIResultRecord resultRecord, MIOOBRecord[] oobRecords) {
        this.resultRecord = resultRecord;
        this.oobRecords = oobRecords == null ? new MIOOBRecord[0] : oobRecords;
    }

    public MIResultRecord getMIResultRecord() {
        return resultRecord;
    }

    public void setMIResultRecord(MIResultRecord resultRecord) {
        this.resultRecord = resultRecord;
    }

    public MIOOBRecord[] getMIOOBRecords() {
        return oobRecords;
    }

    public void setMIOOBRecords(MIOOBRecord[] oobRecords) {
        this.oobRecords = oobRecords == null ? new MIOOBRecord[0] : oobRecords;
    }

    /** The records one per line, as GDB prints them. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (MIOOBRecord record : oobRecords) {
            sb.append(record).append('\n');
        }
        if (resultRecord != null) {
            sb.append(resultRecord).append('\n');
        }
        return sb.toString();
    }
}
