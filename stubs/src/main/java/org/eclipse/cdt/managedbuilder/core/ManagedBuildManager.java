/* Stand-in for CDT's org.eclipse.cdt.managedbuilder.core (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.embedcdt.internal.managedbuild.cross.riscv.core.Activator;
import org.eclipse.embedcdt.managedbuild.cross.core.preferences.PersistentPreferences;
import org.eclipse.embedcdt.managedbuild.cross.riscv.core.ToolchainDefinition;

/**
 * Build information of a project. Its default configuration's tool chain has one option, the RISC-V
 * tool chain name: the project's preference "toolchain.name" (node of the Embedded CDT RISC-V plug-in),
 * else that of the workspace, else the name of the first tool chain definition.
 */
public class ManagedBuildManager {

    /** Id of the tool chain name option. */
    public static final String OPTION_TOOLCHAIN_NAME = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.toolchain.name";

    /** Build information of the resource's project; null for null or a project that is not open. */
    public static IManagedBuildInfo getBuildInfo(IResource resource) {
        IProject project = resource == null ? null : resource.getProject();
        if (project == null || !project.isOpen()) {
            return null;
        }
        IOption toolchainName = () -> toolchainName(project);
        IToolChain toolChain = id -> OPTION_TOOLCHAIN_NAME.equals(id) ? toolchainName : null;
        IConfiguration configuration = () -> toolChain;
        return () -> configuration;
    }

    private static String toolchainName(IProject project) {
        String fallback = ToolchainDefinition.getToolchain(0).getName();
        IPreferencesService service = Platform.getPreferencesService();
        String name = service == null ? null : service.getString(Activator.PLUGIN_ID,
                PersistentPreferences.TOOLCHAIN_NAME_KEY, null, new IScopeContext[] { new ProjectScope(project) });
        return name == null || name.isBlank() ? fallback : name;
    }
}
