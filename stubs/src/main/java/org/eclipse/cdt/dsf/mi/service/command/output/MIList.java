/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.StringJoiner;

/** A GDB/MI list: [...] of results or of values. */
public class MIList extends MIValue {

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
        return "[" + join(results, values) + "]";
    }

    static String join(MIResult[] results, MIValue[] values) {
        StringJoiner joiner = new StringJoiner(",");
        for (MIResult result : results) {
            joiner.add(String.valueOf(result));
        }
        for (MIValue value : values) {
            joiner.add(MIValue.print(value));
        }
        return joiner.toString();
    }
}
