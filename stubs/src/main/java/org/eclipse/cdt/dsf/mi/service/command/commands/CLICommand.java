/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

/** A GDB console (CLI) command line, such as "monitor halt". */
public class CLICommand<V extends MIInfo> implements ICommand<V> {
    private final IDMContext context;
    private final String operation;

    public CLICommand(IDMContext context, String operation) {
        this.context = context;
        this.operation = operation;
    }

    @Override
    public IDMContext getContext() {
        return context;
    }

    public String getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        return operation;
    }
}
