/* Stand-in for Embedded CDT's "GDB OpenOCD Debugging" launch delegate (no registry serves Embedded CDT): starts the
 * stand-in debug session (OpenOcdDebugTarget) on the configuration's program. */
package org.talvevan.ide.tools.trace.stubs;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public class OpenOcdLaunchDelegate implements ILaunchConfigurationDelegate {

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException {
        new OpenOcdDebugTarget(launch, configuration.getAttribute(ElfLaunchShortcut.PROGRAM_NAME, ""));
    }
}
