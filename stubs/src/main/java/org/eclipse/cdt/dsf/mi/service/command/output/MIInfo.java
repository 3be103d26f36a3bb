/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;

/** GDB's MI reply to a command. */
public class MIInfo implements ICommandResult {
    private final MIOutput output;

    public MIInfo(MIOutput output) {
        this.output = output;
    }

    public MIOutput getMIOutput() {
        return output;
    }

    public boolean isError() {
        return output != null && output.getMIResultRecord() != null
                && MIResultRecord.ERROR.equals(output.getMIResultRecord().getResultClass());
    }
}
