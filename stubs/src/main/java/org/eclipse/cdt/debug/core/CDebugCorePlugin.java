/* Stand-in for CDT's org.eclipse.cdt.debug.core (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.debug.core;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class CDebugCorePlugin {

    /** The OSGi service registered under the given class, or null when there is none. */
    public static <T> T getService(Class<T> service) {
        Bundle bundle = FrameworkUtil.getBundle(CDebugCorePlugin.class);
        BundleContext context = bundle == null ? null : bundle.getBundleContext();
        if (context == null) {
            return null;
        }
        ServiceReference<T> reference = context.getServiceReference(service);
        return reference == null ? null : context.getService(reference);
    }
}
