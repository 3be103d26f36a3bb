/* Stand-in for Linux Tools' org.eclipse.linuxtools.binutils (no registry serves it): where the RISC-V binutils are. */
package org.eclipse.linuxtools.binutils.utils;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.embedcdt.internal.managedbuild.cross.riscv.core.Activator;
import org.eclipse.embedcdt.managedbuild.cross.riscv.core.ToolchainDefinition;

/**
 * Command of a binutils tool for an ELF. RISC-V (or unknown) ELFs use the project's tool chain:
 * &lt;tool chain folder&gt;/&lt;prefix&gt;&lt;tool&gt; when that file exists, else &lt;prefix&gt;&lt;tool&gt; from PATH.
 * ELFs of another machine use the host's &lt;tool&gt; from PATH.
 */
final class RVToolchain {

    private RVToolchain() {
    }

    static String command(String tool, String cpu, IProject project) {
        if (cpu != null && !"riscv".equals(cpu)) {
            return tool;
        }
        ToolchainDefinition toolchain = ToolchainDefinition.getToolchain(Math.max(0,
                ToolchainDefinition.findToolchainByName(toolchainName(project))));
        String folder = Activator.getInstance().getPersistentPreferences()
                .getToolchainPath(toolchain.getId(), toolchain.getName(), project);
        if (VariablesPlugin.getDefault() != null) {
            try {
                folder = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(folder);
            } catch (CoreException e) {
                // keep the folder as written
            }
        }
        File file = new File(folder, toolchain.getPrefix() + tool);
        return file.isFile() ? file.getPath() : toolchain.getPrefix() + tool;
    }

    private static String toolchainName(IProject project) {
        IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
        IOption option = info == null ? null
                : info.getDefaultConfiguration().getToolChain().getOptionBySuperClassId(ManagedBuildManager.OPTION_TOOLCHAIN_NAME);
        return option == null ? null : (String) option.getValue();
    }
}
