/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A GDB/MI tuple: {a="b",...} (results), or values when GDB lists them so. */
public class MITuple extends MIValue {

    private MIResult[] results = new MIResult[0];
    private MIValue[] values = new MIValue[0];

    public MIResult[] getMIResults() {
        return results;
    }

    public void setMIResults(MIResult[] results) {
        this.results = results == null ? new MIResult[0] : results;
    }

    public MIValue[] getMIValues() {
        return values;
    }

    public void setMIValues(MIValue[] values) {
        this.values = values == null ? new MIValue[0] : values;
    }

    @Override
    public String toString() {
        return "{" + MIList.join(results, values) + "}";
    }
}
