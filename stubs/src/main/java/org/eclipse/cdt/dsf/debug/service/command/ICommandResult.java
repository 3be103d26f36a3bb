/* Stand-in for CDT's org.eclipse.cdt.dsf (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.debug.service.command;

/** Result of a command sent to a debugger back end. */
public interface ICommandResult {
}
