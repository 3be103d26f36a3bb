/* Stand-in for CDT's org.eclipse.cdt.dsf (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/** A command for a debugger back end, in the context it applies to. */
public interface ICommand<V extends ICommandResult> {
    IDMContext getContext();
}
