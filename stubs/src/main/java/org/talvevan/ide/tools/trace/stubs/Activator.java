/* Stand-in bundle for CDT, launch bar, Embedded CDT and Linux Tools binutils (no registry serves them): its activator. */
package org.talvevan.ide.tools.trace.stubs;

import org.eclipse.launchbar.core.ILaunchBarManager;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/** Registers the launch bar manager as an OSGi service, as the launch bar bundle does. */
public class Activator implements BundleActivator {

    private ServiceRegistration<ILaunchBarManager> launchBarManager;

    @Override
    public void start(BundleContext context) {
        launchBarManager = context.registerService(ILaunchBarManager.class, new LaunchBarManager(), null);
    }

    @Override
    public void stop(BundleContext context) {
        if (launchBarManager != null) {
            launchBarManager.unregister();
            launchBarManager = null;
        }
    }
}
