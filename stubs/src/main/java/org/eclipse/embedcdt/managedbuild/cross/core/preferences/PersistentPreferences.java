/* Stand-in for Embedded CDT's org.eclipse.embedcdt.managedbuild.cross.core (no registry serves it): only the members this plug-in calls. */
package org.eclipse.embedcdt.managedbuild.cross.core.preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

/** Tool chain preferences of a cross build plug-in, kept under the plug-in's id. */
public class PersistentPreferences {

    /** Folder of the tool chain's executables. */
    public static final String TOOLCHAIN_PATH_KEY = "toolchain.path";
    /** Name of the tool chain a project builds with. */
    public static final String TOOLCHAIN_NAME_KEY = "toolchain.name";
    /** System property giving the tool chain folder when no preference does. */
    public static final String TOOLCHAIN_PATH_PROPERTY = "trace.toolchain.path";
    public static final String DEFAULT_TOOLCHAIN_PATH = "/usr/bin";

    private final String qualifier;

    public PersistentPreferences(String qualifier) {
        this.qualifier = qualifier;
    }

    /**
     * Folder of the tool chain's executables: the "toolchain.path" preference of the project if set,
     * else of the workspace, else the system property trace.toolchain.path, else /usr/bin. There is
     * one such folder per plug-in: id and name are not used to tell tool chains apart.
     */
    public String getToolchainPath(String toolchainId, String toolchainName, IProject project) {
        String fallback = System.getProperty(TOOLCHAIN_PATH_PROPERTY, DEFAULT_TOOLCHAIN_PATH);
        IPreferencesService service = Platform.getPreferencesService();
        if (service == null) {
            return fallback;
        }
        IScopeContext[] contexts = project != null
                ? new IScopeContext[] { new ProjectScope(project), InstanceScope.INSTANCE }
                : new IScopeContext[] { InstanceScope.INSTANCE };
        String path = service.getString(qualifier, TOOLCHAIN_PATH_KEY, null, contexts);
        return path == null || path.isBlank() ? fallback : path;
    }
}
