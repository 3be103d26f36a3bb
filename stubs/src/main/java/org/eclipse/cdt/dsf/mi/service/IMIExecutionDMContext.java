/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

/** A GDB thread. */
public interface IMIExecutionDMContext extends IRunControl.IExecutionDMContext {

    /** GDB's thread id, e.g. "1". */
    String getThreadId();
}
