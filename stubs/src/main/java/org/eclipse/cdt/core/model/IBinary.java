/* Stand-in for CDT's org.eclipse.cdt.core (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.core.model;

/** An ELF file of a C project; {@link #getResource()} is the file. */
public interface IBinary extends ICElement {
}
