/* Stand-in for Embedded CDT's "GDB OpenOCD Debugging" launch shortcut (no registry serves Embedded CDT): Debug As on a
 * project's ELF finds or creates the launch configuration of that program and launches it. */
package org.talvevan.ide.tools.trace.stubs;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

public class ElfLaunchShortcut implements ILaunchShortcut {

    public static final String TYPE_ID = "ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType";
    public static final String PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR";
    /** The ELF path relative to the project, as CDT stores it. */
    public static final String PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME";

    @Override
    public void launch(ISelection selection, String mode) {
        if (selection instanceof IStructuredSelection) {
            IFile elf = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IFile.class);
            if (elf != null) {
                try {
                    DebugUITools.launch(configurationOf(elf), mode);
                } catch (CoreException e) {
                    DebugPlugin.log(e);
                }
            }
        }
    }

    @Override
    public void launch(IEditorPart editor, String mode) {
    }

    /** The configuration of the ELF's project and program, created the first time. */
    public static ILaunchConfiguration configurationOf(IFile elf) throws CoreException {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType type = manager.getLaunchConfigurationType(TYPE_ID);
        String project = elf.getProject().getName();
        String program = elf.getProjectRelativePath().toString();
        for (ILaunchConfiguration configuration : manager.getLaunchConfigurations(type)) {
            if (project.equals(configuration.getAttribute(PROJECT_ATTR, ""))
                    && program.equals(configuration.getAttribute(PROGRAM_NAME, ""))) {
                return configuration;
            }
        }
        ILaunchConfigurationWorkingCopy copy = type.newInstance(null,
                manager.generateLaunchConfigurationName(project + " " + elf.getFullPath().removeFileExtension().lastSegment()));
        copy.setAttribute(PROJECT_ATTR, project);
        copy.setAttribute(PROGRAM_NAME, program);
        return copy.doSave();
    }
}
