/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.StringJoiner;

/** A GDB/MI tuple of results: {a="b",...}. */
public class MITuple extends MIValue {
    private MIResult[] results = new MIResult[0];

    public MIResult[] getMIResults() {
        return results;
    }

    public void setMIResults(MIResult[] results) {
        this.results = results == null ? new MIResult[0] : results;
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",", "{", "}");
        for (MIResult result : results) {
            joiner.add(String.valueOf(result));
        }
        return joiner.toString();
    }
}
