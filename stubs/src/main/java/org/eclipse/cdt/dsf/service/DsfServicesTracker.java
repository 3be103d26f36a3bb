/* Stand-in for CDT's org.eclipse.cdt.dsf (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.service;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/** Gets the OSGi services of one DSF session: those registered with its id as session-id property. */
public class DsfServicesTracker {

    private static final String PROP_SESSION_ID = "org.eclipse.cdt.dsf.service.IService.session_id";

    private final BundleContext context;
    private final String sessionId;
    private final Map<ServiceReference<?>, Object> services = new LinkedHashMap<>();

    public DsfServicesTracker(BundleContext context, String sessionId) {
        this.context = context;
        this.sessionId = sessionId;
    }

    /** The session's service registered under the class (highest ranking first); null if none. */
    public synchronized <V> V getService(Class<V> serviceClass) {
        Collection<ServiceReference<V>> references;
        try {
            references = context.getServiceReferences(serviceClass, "(" + PROP_SESSION_ID + "=" + escape(sessionId) + ")");
        } catch (InvalidSyntaxException e) {
            return null;
        }
        ServiceReference<V> best = null;
        for (ServiceReference<V> reference : references) {
            if (best == null || reference.compareTo(best) > 0) {
                best = reference;
            }
        }
        if (best == null) {
            return null;
        }
        Object service = services.get(best);
        if (service == null) {
            service = context.getService(best);
            if (service == null) {
                return null;
            }
            services.put(best, service);
        }
        return serviceClass.cast(service);
    }

    /** Releases the services got so far. */
    public synchronized void dispose() {
        for (ServiceReference<?> reference : services.keySet()) {
            context.ungetService(reference);
        }
        services.clear();
    }

    private static String escape(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '\\' || c == '*' || c == '(' || c == ')') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
