/* Stand-in for CDT's org.eclipse.cdt.dsf (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/** Stack service of a DSF session. */
public interface IStack {

    /** A stack frame. */
    interface IFrameDMContext extends IDMContext {
    }
}
