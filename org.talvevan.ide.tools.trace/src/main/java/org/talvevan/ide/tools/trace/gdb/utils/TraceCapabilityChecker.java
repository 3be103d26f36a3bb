/*
 * Turns raw trace-related register values into capability answers. These cover whether trace or
 * ATB2AXI trace is supported, which trace version is present, and, for Bundle trace, the timestamp
 * size, context width, index width, core mask and decode mode. Every method is a pure function of
 * the integers passed in. Fields are read through RegisterParser.getBitField or isBitSet using the
 * bit positions declared as constants here, so changing a constant changes every caller's
 * decoding. The version and decode-mode helpers treat a zero version register as version 1.0.0.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

/**
 * Utility class for checking trace capabilities from hardware registers.
 * Centralizes ETRACE_INFO parsing, MCFG_INFO checking, and Bundle trace capability parsing.
 *
 */
public final class TraceCapabilityChecker {

    // MCFG_INFO register bit positions
    /** Bit position for ATB2AXI trace support in MCFG_INFO register */
    public static final int MCFG_INFO_ATB2AXI_TRACE_BIT = 20;

    // ETRACE_INFO register bit positions
    /** Bit position for trace support in ETRACE_INFO register */
    public static final int ETRACE_INFO_SUPPORT_BIT = 0;
    /** Bit range for trace version in ETRACE_INFO register */
    public static final int ETRACE_INFO_VERSION_HIGH = 8;
    /**
     * The version field spans bits 8 down to 1, so it is read by shifting out the support bit in
     * bit 0.
     */
    public static final int ETRACE_INFO_VERSION_LOW = 1;

    // ETRACE_INFO version values
    public static final int ETRACE_VERSION_1_0 = 0x0;
    /**
     * Compared against the extracted 8-bit field, so 0x20 matches a register with bit 6 set and
     * bits 1 to 5, 7 and 8 clear.
     */
    public static final int ETRACE_VERSION_2_0 = 0x20;

    // Bundle trace capability register bit fields
    /** REG_4E04 (etm_configr) - Context width and timestamp size */
    public static final int REG_4E04_TSSIZE_HIGH = 7;
    public static final int REG_4E04_TSSIZE_LOW = 0;
    public static final int REG_4E04_CONTEXT_WIDTH_HIGH = 15;
    public static final int REG_4E04_CONTEXT_WIDTH_LOW = 8;

    /** REG_4040 (CPU_TRC_CONFIG) - Timestamp size */
    public static final int REG_4040_TSSIZE_HIGH = 29;
    public static final int REG_4040_TSSIZE_LOW = 24;

    /** REG_4E00 (CPU_TRC_MODE) - Trace Index width */
    public static final int REG_4E00_TRINDEX_WIDTH_HIGH = 31;
    public static final int REG_4E00_TRINDEX_WIDTH_LOW = 16;

    /** REG_08 (TrFunnelDisInput) - Trace Funnel disable input (active low core_mask) */
    public static final int REG_08_FUNNEL_DIS_INPUT_HIGH = 15;
    public static final int REG_08_FUNNEL_DIS_INPUT_LOW = 0;

    /** Offset of REG_TRTRACEBUNDLEVERSION */
    public static final long TRTRACEBUNDLEVERSION_OFFSET = 0xE00;

    /**
     * Bundle decode mode enumeration
     */
    public static final int BUNDLE_DECODE_MODE_V1_0 = 16;
    public static final int BUNDLE_DECODE_MODE_V1_1 = 17;
    public static final int BUNDLE_DECODE_MODE_V1_4 = 18;

    private TraceCapabilityChecker() {
        // Utility class, prevent instantiation
    }

    /**
     * Trace version enumeration
     */
    public enum TraceVersion {
        /**
         * Each constant carries the text returned by getDisplayName.
         */
        TRACE_1_0("Trace 1.0"),
        TRACE_2_0("Trace 2.0"),
        UNKNOWN("Unknown");

        private final String displayName;

        TraceVersion(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * Check if ATB2AXI trace is supported based on MCFG_INFO register.
     *
     * @param mcfgInfo the MCFG_INFO register value
     * @return true if ATB2AXI trace is supported
     */
    public static boolean isATB2AXITraceSupported(int mcfgInfo) {
        // Example: mcfgInfo 0x00100000 has bit 20 set, so this returns true.
        return RegisterParser.isBitSet(mcfgInfo, MCFG_INFO_ATB2AXI_TRACE_BIT);
    }

    /**
     * Check if trace is supported based on ETRACE_INFO register.
     *
     * @param etraceInfo the ETRACE_INFO register value
     * @return true if trace is supported
     */
    public static boolean isTraceSupported(int etraceInfo) {
        return RegisterParser.isBitSet(etraceInfo, ETRACE_INFO_SUPPORT_BIT);
    }

    /**
     * Get the trace version from ETRACE_INFO register.
     *
     * @param etraceInfo the ETRACE_INFO register value
     * @return the trace version enum
     */
    public static TraceVersion getTraceVersion(int etraceInfo) {
        int version = RegisterParser.getBitField(etraceInfo, ETRACE_INFO_VERSION_HIGH, ETRACE_INFO_VERSION_LOW);
        // Example: etraceInfo 0x41 has bit 0 set, so trace is supported, and (0x41 >>> 1) & 0xFF =
        // 0x20 selects TRACE_2_0. Any field value other than 0x00 or 0x20 gives UNKNOWN.
        if (version == ETRACE_VERSION_2_0) {
            return TraceVersion.TRACE_2_0;
        } else if (version == ETRACE_VERSION_1_0) {
            return TraceVersion.TRACE_1_0;
        }
        return TraceVersion.UNKNOWN;
    }

    /**
     * Extract timestamp size from Bundle trace capability registers.
     * Timestamp size is field-defined: when (reg_4E04 & 0xFF) is non-zero,
     * it overrides (reg_4040 >> 24 & 0x3F); otherwise the reg_4040 value is used.
     *
     * @param reg4E04 the etm_configr register value (REG_4E04_ADDR)
     * @param reg4040 the CPU_TRC_CONFIG register value (REG_4040_ADDR)
     * @return the timestamp size
     */
    public static int getTSSize(int reg4E04, int reg4040) {
        int tsSize = RegisterParser.getBitField(reg4E04, REG_4E04_TSSIZE_HIGH, REG_4E04_TSSIZE_LOW);

        // A zero field in reg4E04 falls back to bits 29 to 24 of reg4040. Example: reg4E04 0x0310
        // gives 0x10, which is kept; reg4E04 0x0300 gives 0, so reg4040 0x2A000000 supplies 0x2A.
        if (tsSize == 0) {
            tsSize = RegisterParser.getBitField(reg4040, REG_4040_TSSIZE_HIGH, REG_4040_TSSIZE_LOW);
        }

        return tsSize;
    }

    /**
     * Extract context width from etm_configr register.
     *
     * @param reg4E04 the etm_configr register value (0x4E04)
     * @return the context width
     */
    public static int getContextWidth(int reg4E04) {
        // Example: 0x0310 yields (0x0310 >>> 8) & 0xFF = 3.
        return RegisterParser.getBitField(reg4E04, REG_4E04_CONTEXT_WIDTH_HIGH, REG_4E04_CONTEXT_WIDTH_LOW);
    }

    /**
     * Format bundle version string from REG_TRTRACEBUNDLEVERSION.
     *
     * @param regVersion the REG_TRTRACEBUNDLEVERSION register value
     * @return formatted version string like "1.0.0" or "1.4.2", or "1.0.0" if version is 0
     */
    public static String getBundleVersionString(int regVersion) {
        // Zero is reported as 1.0.0 rather than 0.0.0.
        if (regVersion == 0) {
            return "1.0.0";
        }
        int major = RegisterParser.getBitField(regVersion, 23, 16);
        int minor = RegisterParser.getBitField(regVersion, 15, 8);
        int patch = RegisterParser.getBitField(regVersion, 7, 0);
        // Fields are printed in decimal and bits 31 to 24 are ignored, so 0x00010402 becomes
        // "1.4.2" and 0x000A0B0C becomes "10.11.12".
        return major + "." + minor + "." + patch;
    }

    /**
     * Get the bundle decode mode from REG_TRTRACEBUNDLEVERSION.
     * Mode values: 16 (v1.0/v1.0.0), 17 (v1.1/v1.1.0), 18 (v1.4+/v1.4.x)
     *
     * @param regVersion the REG_TRTRACEBUNDLEVERSION register value
     * @return the decode mode (16, 17, or 18)
     */
    public static int getBundleDecodeMode(int regVersion) {
        if (regVersion == 0) {
            // Default to v1.0 when version is 0
            return BUNDLE_DECODE_MODE_V1_0;
        }
        int major = RegisterParser.getBitField(regVersion, 23, 16);
        int minor = RegisterParser.getBitField(regVersion, 15, 8);

        // Only major 1 with minor 0 maps to the v1.0 mode; otherwise minor alone decides, so
        // 0x00010102 gives 17 and 0x00010402 gives 18.
        if (major == 1 && minor == 0) {
            return BUNDLE_DECODE_MODE_V1_0;
        } else if (minor >= 4) {
            return BUNDLE_DECODE_MODE_V1_4;
        } else {
            return BUNDLE_DECODE_MODE_V1_1;
        }
    }

    /**
     * Get the bundle decode mode from a version string (e.g., "1.0.0", "1.4.2").
     * Mode values: 16 (v1.0/v1.0.0), 17 (v1.1/v1.1.0), 18 (v1.4+/v1.4.x)
     *
     * @param version the version string like "1.0.0", "1.4.2"
     * @return the decode mode (16, 17, 18), or -1 if version string is invalid
     */
    public static int getBundleDecodeModeFromVersion(String version) {
        if (version == null || version.isEmpty()) {
            return -1;
        }
        try {
            // A major part must be present but is never parsed, and minor alone decides the mode.
            // So "1.4.2" gives 18 and "1.2" gives 17. "1" gives -1 for having too few parts, and
            // "1.x" gives -1 from the caught parse failure.
            String[] parts = version.split("\\.");
            if (parts.length < 2) {
                return -1;
            }
            int minor = Integer.parseInt(parts[1].trim());
            if (minor == 0) {
                return BUNDLE_DECODE_MODE_V1_0;   // minor == 0
            }
            if (minor < 4) {
                return BUNDLE_DECODE_MODE_V1_1;   // 0 < minor < 4
            }
            return BUNDLE_DECODE_MODE_V1_4;       // minor >= 4
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Extract trace index width from CPU_TRC_MODE register (REG_4E00).
     *
     * @param reg4E00 the CPU_TRC_MODE register value (0x4E00)
     * @return the trace index width in bits
     */
    public static int getTrIndexWidth(int reg4E00) {
        // Bits 31 to 16 hold the width, so 0x00200000 gives 0x20, that is 32.
        return RegisterParser.getBitField(reg4E00, REG_4E00_TRINDEX_WIDTH_HIGH, REG_4E00_TRINDEX_WIDTH_LOW);
    }

    /**
     * Calculate core mask from TrFunnelDisInput register (REG_08).
     * The TrFunnelDisInput register is active-low, so the core mask
     * is the bitwise inverse of the register value.
     *
     * @param reg08 the TrFunnelDisInput register value (0x8)
     * @return the gdbui core mask value (~regValue & 0xFFFF)
     */
    public static int getCoreMask(int reg08) {
        int trFunnelDisInput = RegisterParser.getBitField(reg08, REG_08_FUNNEL_DIS_INPUT_HIGH, REG_08_FUNNEL_DIS_INPUT_LOW);
        // Only the low 16 bits of the register are kept before inverting, so each set register bit
        // clears the matching mask bit. For example, 0xFFFC becomes 0x0003, marking cores 0 and 1.
        return (~trFunnelDisInput) & 0xFFFF;
    }

    /**
     * Get the support message for Bundle trace capability.
     * This is a common message used by all Bundle check parsers.
     *
     * @param supported whether the core supports Bundle trace
     * @return the support message
     */
    public static String getSupportMessage(boolean supported) {
        return supported
                ? "Current CPU support Trace functionality!"
                : "Your Core may not support Trace! Please verify.";
    }
}
