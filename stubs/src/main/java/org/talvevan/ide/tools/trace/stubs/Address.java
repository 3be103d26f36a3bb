/* Stand-in implementation for CDT's org.eclipse.cdt.core (no registry serves CDT): addresses and their factory. */
package org.talvevan.ide.tools.trace.stubs;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;
import org.eclipse.cdt.core.IBinaryParser;

/** An address backed by a BigInteger. */
public final class Address implements IAddress {

    /** Parses "0x..." (or "0X...") as hex, anything else as decimal. */
    public static final IAddressFactory FACTORY = Address::parse;

    private final BigInteger value;

    public Address(BigInteger value) {
        this.value = value;
    }

    public static Address parse(String text) {
        String s = text.trim();
        boolean hex = s.startsWith("0x") || s.startsWith("0X");
        return new Address(hex ? new BigInteger(s.substring(2), 16) : new BigInteger(s));
    }

    @Override
    public IAddress add(long offset) {
        return new Address(value.add(BigInteger.valueOf(offset)));
    }

    @Override
    public BigInteger getValue() {
        return value;
    }

    /** Compares by value with another address, or with the address of a symbol. */
    @Override
    public int compareTo(Object o) {
        if (o instanceof IBinaryParser.ISymbol symbol) {
            o = symbol.getAddress();
        }
        return value.compareTo(((IAddress) o).getValue());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IAddress a && value.equals(a.getValue());
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "0x" + value.toString(16);
    }
}
