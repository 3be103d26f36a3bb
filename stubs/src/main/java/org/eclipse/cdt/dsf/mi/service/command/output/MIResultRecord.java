/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The result record of a GDB/MI reply: ^class[,results]. */
public class MIResultRecord {

    public static final String DONE = "done";
    public static final String ERROR = "error";

    private String resultClass = "";
    private MIResult[] results = new MIResult[0];

    /** "done", "running", "connected", "error" or "exit". */
    public String getResultClass() {
        return resultClass;
    }

    public void setResultClass(String resultClass) {
        this.resultClass = resultClass;
    }

    public MIResult[] getMIResults() {
        return results;
    }

    public void setMIResults(MIResult[] results) {
        this.results = results == null ? new MIResult[0] : results;
    }

    /** The results as one tuple. */
    public MITuple getFields() {
        MITuple fields = new MITuple();
        fields.setMIResults(results);
        return fields;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('^').append(resultClass);
        for (MIResult result : results) {
            sb.append(',').append(result);
        }
        return sb.toString();
    }
}
