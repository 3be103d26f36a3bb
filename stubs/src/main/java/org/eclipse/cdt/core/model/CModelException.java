/* Stand-in for CDT's org.eclipse.cdt.core (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.CoreException;

public class CModelException extends CoreException {

    private static final long serialVersionUID = 1L;

    public CModelException(CoreException cause) {
        super(cause.getStatus());
    }
}
