/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

/** A GDB inferior (process); like upstream, it is also an execution context. */
public interface IMIContainerDMContext extends IRunControl.IExecutionDMContext {
}
