/* Stand-in for CDT's org.eclipse.cdt.core (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.core;

import org.eclipse.core.runtime.IPath;

public interface IBinaryParser {

    interface IBinaryObject {

        IPath getPath();

        String getCPU();

        IAddressFactory getAddressFactory();

        IBinaryParser getBinaryParser();
    }

    /** A symbol; compares with symbols and with {@link IAddress}es by address. */
    interface ISymbol extends Comparable<Object> {

        IAddress getAddress();

        String getName();

        long getSize();
    }
}
