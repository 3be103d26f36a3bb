/* Stand-in for CDT's org.eclipse.cdt.dsf (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/** Run-control service of a DSF session. */
public interface IRunControl {

    /** A context that can be run, stopped and stepped (a thread or a process). */
    interface IExecutionDMContext extends IDMContext {
    }

    boolean isSuspended(IExecutionDMContext context);
}
