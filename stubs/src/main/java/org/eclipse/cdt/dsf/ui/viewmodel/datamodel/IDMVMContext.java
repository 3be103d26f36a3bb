/* Stand-in for CDT's org.eclipse.cdt.dsf.ui (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.ui.viewmodel.datamodel;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.runtime.IAdaptable;

/** A debug-view element that wraps a data-model context. */
public interface IDMVMContext extends IAdaptable {

    IDMContext getDMContext();
}
