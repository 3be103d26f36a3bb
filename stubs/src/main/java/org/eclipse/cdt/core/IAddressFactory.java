/* Stand-in for CDT's org.eclipse.cdt.core (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.core;

public interface IAddressFactory {

    /** Parses "0x..." as hex, anything else as decimal. */
    IAddress createAddress(String addr);
}
