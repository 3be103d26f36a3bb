/* Stand-in for CDT's org.eclipse.cdt.dsf (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.datamodel;

import org.eclipse.core.runtime.IAdaptable;

/** A data-model context of a DSF session, with its parent contexts. */
public interface IDMContext extends IAdaptable {

    String getSessionId();

    IDMContext[] getParents();
}
