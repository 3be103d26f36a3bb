/* Stand-in for CDT's org.eclipse.cdt.core (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;
import org.talvevan.ide.tools.trace.stubs.CElement;

public class CoreModel {

    private static final CoreModel DEFAULT = new CoreModel();

    public static CoreModel getDefault() {
        return DEFAULT;
    }

    /** The C project of an open project; null for null or a project that is not open. */
    public ICProject create(IProject project) {
        return project != null && project.isOpen() ? new CElement.CProject(project) : null;
    }
}
