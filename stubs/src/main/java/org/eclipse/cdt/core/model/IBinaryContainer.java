/* Stand-in for CDT's org.eclipse.cdt.core (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.core.model;

public interface IBinaryContainer extends ICElement {

    /** The ELF files of the project. */
    IBinary[] getBinaries() throws CModelException;
}
