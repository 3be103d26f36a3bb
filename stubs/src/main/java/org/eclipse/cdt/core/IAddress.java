/* Stand-in for CDT's org.eclipse.cdt.core (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.core;

import java.math.BigInteger;

/** An address in a binary; compares with other addresses (and symbols) by value. */
public interface IAddress extends Comparable<Object> {

    IAddress add(long offset);

    BigInteger getValue();
}
