/* Stand-in for Embedded CDT's org.eclipse.embedcdt.core (no registry serves it): only the members this plug-in calls. */
package org.eclipse.embedcdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class EclipseUtils {

    private static final String PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR";

    /** The workspace project named by the configuration's CDT project attribute; null if it names none. */
    public static IProject getProjectByLaunchConfiguration(ILaunchConfiguration configuration) {
        if (configuration == null) {
            return null;
        }
        String name;
        try {
            name = configuration.getAttribute(PROJECT_ATTR, (String) null);
        } catch (CoreException e) {
            return null;
        }
        return name == null || name.isBlank() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }
}
