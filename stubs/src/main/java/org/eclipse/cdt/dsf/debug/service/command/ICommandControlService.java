/* Stand-in for CDT's org.eclipse.cdt.dsf (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/** The DSF service that sends commands to the debugger back end (GDB) of a session. */
public interface ICommandControlService {
    interface ICommandControlDMContext extends IDMContext {
    }

    ICommandControlDMContext getContext();

    <V extends ICommandResult> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm);
}
