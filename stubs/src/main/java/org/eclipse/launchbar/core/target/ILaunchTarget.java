/* Stand-in for the launch bar's org.eclipse.launchbar.core (no registry serves it): only the members this plug-in calls. */
package org.eclipse.launchbar.core.target;

public interface ILaunchTarget {
}
