/*
 * Pulls 32-bit register values out of the console text GDB prints for register reads, and slices
 * bit fields out of them. parseRegisterValue finds the console line that starts with the register
 * name and hands it to extractHexValue. That method takes the second whitespace-separated token
 * and passes it to parseHexString. Every stage returns null instead of throwing when input is
 * missing or malformed. The bit helpers work on plain int or long values and serve the capability
 * checks.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.cdt.dsf.mi.service.command.output.MIConsoleStreamOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Utility class for parsing register values from GDB MI output.
 * Provides common register reading and bit field manipulation utilities.
 *
 */
public final class RegisterParser {

    private RegisterParser() {
        // Utility class, prevent instantiation
    }

    /**
     * Parse a register value from MI output.
     * Searches for the register name at the start of a line and extracts the hex value.
     *
     * @param output the MI output containing OOB records
     * @param regName the register name to search for (e.g., "etrace_info", "mcfg_info")
     * @return the register value, or null if not found
     */
    public static Integer parseRegisterValue(MIOutput output, String regName) {
        if (output == null || regName == null) {
            return null;
        }

        MIOOBRecord[] records = output.getMIOOBRecords();
        if (records == null) {
            return null;
        }

        // Only console stream records are searched, and because the match is by prefix, the first
        // line whose trimmed text starts with regName wins.
        for (MIOOBRecord r : records) {
            if (r instanceof MIConsoleStreamOutput) {
                MIConsoleStreamOutput mis = (MIConsoleStreamOutput) r;
                String line = mis.getString();
                if (line != null && line.trim().startsWith(regName)) {
                    return extractHexValue(line);
                }
            }
        }
        return null;
    }

    /**
     * Extract hex value from a line like "etrace_info         0x00000011".
     *
     * @param line the line containing the register value
     * @return the extracted value, or null if not found
     */
    public static Integer extractHexValue(String line) {
        if (line == null || line.isEmpty()) {
            return null;
        }
        // For "etrace_info   0x00000011" the tokens are the name and "0x00000011", which parses to
        // 17; any later tokens are ignored.
        String[] parts = line.trim().split("\\s+");
        if (parts.length < 2) {
            return null;
        }
        return parseHexString(parts[1]);
    }

    /**
     * Parse a string like "0x00000011" to integer.
     * Handles both "0x" prefix and plain hex strings.
     *
     * @param hex the hex string to parse
     * @return the parsed integer value, or null if parsing fails
     */
    public static Integer parseHexString(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        try {
            String clean = hex;
            if (clean.startsWith("0x") || clean.startsWith("0X")) {
                clean = clean.substring(2);
            }
            // Parsing as unsigned lets values up to 0xFFFFFFFF fit, and a set top bit comes back
            // as a negative int, so "0xFFFFFFFF" gives -1; longer strings or non-hex digits throw,
            // get logged and return null.
            return Integer.parseUnsignedInt(clean, 16);
        } catch (NumberFormatException e) {
            Logging.sys("Failed to parse hex string: " + hex);
            return null;
        }
    }

    /**
     * Check if a specific bit is set.
     *
     * @param value the register value
     * @param bit the bit position (0-indexed)
     * @return true if the bit is set
     */
    public static boolean isBitSet(int value, int bit) {
        // Java takes the shift distance modulo 32, so bit is meant to stay within 0 to 31.
        return (value & (1 << bit)) != 0;
    }

    /**
     * Extract a bit field from a register value.
     *
     * @param value the register value
     * @param high the high bit position
     * @param low the low bit position
     * @return the extracted field value
     */
    public static int getBitField(int value, int high, int low) {
        if (high < low || low < 0 || high > 31) {
            throw new IllegalArgumentException("Invalid bit range: high=" + high + ", low=" + low);
        }
        int bits = high - low + 1;
        // A full 32-bit range needs the explicit mask, because 1 << 32 shifts by 0 and would
        // produce a mask of 0. Example: value 0x1234 with high 15 and low 8 gives (0x1234 >>> 8) &
        // 0xFF = 0x12.
        int mask = (bits >= 32) ? 0xFFFFFFFF : ((1 << bits) - 1);
        return (value >>> low) & mask;
    }

    /**
     * Extract a bit field from a register value (long version for 64-bit).
     *
     * @param value the register value
     * @param high the high bit position
     * @param low the low bit position
     * @return the extracted field value
     */
    public static long getBitField(long value, int high, int low) {
        if (high < low || low < 0 || high > 63) {
            throw new IllegalArgumentException("Invalid bit range: high=" + high + ", low=" + low);
        }
        int bits = high - low + 1;
        // Same rule as the int version: 1L << 64 shifts by 0, so the full 64-bit range takes an
        // all-ones mask.
        long mask = (bits >= 64) ? 0xFFFFFFFFFFFFFFFFL : ((1L << bits) - 1);
        return (value >>> low) & mask;
    }
}
