/* Stand-in for the launch bar's org.eclipse.launchbar.core (no registry serves it): only the members this plug-in calls. */
package org.eclipse.launchbar.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.launchbar.core.target.ILaunchTarget;

public interface ILaunchBarManager {

    ILaunchConfiguration getActiveLaunchConfiguration() throws CoreException;

    ILaunchDescriptor[] getLaunchDescriptors() throws CoreException;

    ILaunchConfiguration getLaunchConfiguration(ILaunchDescriptor descriptor, ILaunchTarget target) throws CoreException;
}
