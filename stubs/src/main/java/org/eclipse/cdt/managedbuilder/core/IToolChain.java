/* Stand-in for CDT's org.eclipse.cdt.managedbuilder.core (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain {

    /** The option whose super-class id is given; null if the tool chain has none. */
    IOption getOptionBySuperClassId(String superClassId);
}
