/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A GDB/MI result: variable=value. */
public class MIResult {

    private String variable = "";
    private MIValue value;

    public MIResult() {
    }

    public MIResult(String variable, MIValue value) {
        this.variable = variable;
        this.value = value;
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public MIValue getMIValue() {
        return value;
    }

    public void setMIValue(MIValue value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return variable + "=" + MIValue.print(value);
    }
}
