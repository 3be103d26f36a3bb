/* Stand-in implementation for the launch bar's org.eclipse.launchbar.core (no registry serves it): the launch bar manager. */
package org.talvevan.ide.tools.trace.stubs;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.launchbar.core.ILaunchDescriptor;
import org.eclipse.launchbar.core.target.ILaunchTarget;

/** A launch bar over the debug launch manager: the active configuration is the one last launched. */
public class LaunchBarManager implements ILaunchBarManager {

    /** The descriptor of one launch configuration. */
    public record Descriptor(ILaunchConfiguration configuration) implements ILaunchDescriptor {

        @Override
        public String getName() {
            return configuration.getName();
        }
    }

    /** The configuration of the most recently added launch; null when there is no launch. */
    @Override
    public ILaunchConfiguration getActiveLaunchConfiguration() {
        ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
        return launches.length == 0 ? null : launches[launches.length - 1].getLaunchConfiguration();
    }

    /** One descriptor per launch configuration of the launch manager. */
    @Override
    public ILaunchDescriptor[] getLaunchDescriptors() throws CoreException {
        ILaunchConfiguration[] configurations = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations();
        ILaunchDescriptor[] descriptors = new ILaunchDescriptor[configurations.length];
        for (int i = 0; i < configurations.length; i++) {
            descriptors[i] = new Descriptor(configurations[i]);
        }
        return descriptors;
    }

    /** The configuration of a descriptor of this manager (whatever the target); null for another descriptor. */
    @Override
    public ILaunchConfiguration getLaunchConfiguration(ILaunchDescriptor descriptor, ILaunchTarget target) {
        return descriptor instanceof Descriptor d ? d.configuration() : null;
    }
}
