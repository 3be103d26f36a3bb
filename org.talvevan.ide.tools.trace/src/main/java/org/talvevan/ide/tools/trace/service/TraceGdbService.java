/*
 * Runs RISC-V trace control and hardware probing over a GDB session: every public method resolves
 * the project's TraceProjectContext, builds a command object through TraceCommandFactory, sends it
 * on the one shared TraceGDBCommand and then reads the outcome back from that same command. The
 * plain sendTrace* methods return that OperateResult unchanged. detectTraceMode reads mcfg_info
 * and an etrace_info word to pick "atb2axi" or "bundle". detectTraceConfig reads words at fixed
 * offsets from a stored base address. detectAndSaveBundleConfig writes those results into the
 * project's TracePreferenceStore, but only for a project already stored in bundle mode.
 */
package org.talvevan.ide.tools.trace.service;

import org.eclipse.core.resources.IProject;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.gdb.TraceGDBCommand;
import org.talvevan.ide.tools.trace.gdb.setting.TracePreferenceStore;
import org.talvevan.ide.tools.trace.gdb.utils.OperateResult;
import org.talvevan.ide.tools.trace.gdb.utils.RegisterParser;
import org.talvevan.ide.tools.trace.gdb.utils.TraceCapabilityChecker;
import org.talvevan.ide.tools.trace.gdb.utils.TraceCommandFactory;
import org.talvevan.ide.tools.trace.gdb.utils.TraceOperateFactory;
import org.talvevan.ide.tools.trace.gdb.utils.TraceRegisterReader;
import org.talvevan.ide.tools.trace.model.TraceProjectContext;

/**
 * Stateless apart from the shared GDB command, so every call depends on the send-then-getResult
 * order inside each method and not on any earlier call.
 */
public class TraceGdbService {

    /**
     * Created eagerly when the class loads, so all callers in the JVM share one instance and
     * therefore one TraceGDBCommand.
     */
    private static final TraceGdbService INSTANCE = new TraceGdbService();
    /**
     * Holds the result of the most recent send; each method reads getResult() right after its own
     * sendGDBSend, so the two calls must stay next to each other.
     */
    private final TraceGDBCommand gdbCommand;

    /**
     * Private constructor: the only route to an instance is getInstance(), which returns INSTANCE.
     */
    private TraceGdbService() {
        this.gdbCommand = new TraceGDBCommand();
    }

    public static TraceGdbService getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the pattern every sendTrace* method and checkCpuSupportsTrace follow: look up the
     * context, build one command object for the project and send it on sessionId. A missing
     * context produces a failed OperateResult rather than an exception.
     */
    public OperateResult sendTraceStart(String projectName, String sessionId) {
        TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
        // Both the context and its project must be non-null, because the factory needs the
        // IProject; sessionId is not checked here and is passed to the send as given.
        if (ctx == null || ctx.getProject() == null) {
            return createErrorResult("Project context not available");
        }
        TraceOperateFactory operate = TraceCommandFactory.createStart(ctx.getProject());
        // The command object carries the operation and is sent on the given GDB session; nothing
        // is returned from the send itself.
        gdbCommand.sendGDBSend(operate, sessionId);
        // The result belongs to the shared command object, so it reflects the send just made on
        // the line above.
        return gdbCommand.getResult();
    }

    /**
     * Same flow as sendTraceStart, with the stop command built by createStop.
     */
    public OperateResult sendTraceStop(String projectName, String sessionId) {
        TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
        if (ctx == null || ctx.getProject() == null) {
            return createErrorResult("Project context not available");
        }
        TraceOperateFactory operate = TraceCommandFactory.createStop(ctx.getProject());
        gdbCommand.sendGDBSend(operate, sessionId);
        return gdbCommand.getResult();
    }

    /**
     * Same flow as sendTraceStart, with the command built by createDump from the project alone.
     */
    public OperateResult sendTraceDump(String projectName, String sessionId, String hartId) {
        TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
        if (ctx == null || ctx.getProject() == null) {
            return createErrorResult("Project context not available");
        }
        TraceOperateFactory operate = TraceCommandFactory.createDump(ctx.getProject());
        gdbCommand.sendGDBSend(operate, sessionId);
        return gdbCommand.getResult();
    }

    /**
     * Same flow as sendTraceStart, with the command built by createClear.
     */
    public OperateResult sendTraceClear(String projectName, String sessionId) {
        TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
        if (ctx == null || ctx.getProject() == null) {
            return createErrorResult("Project context not available");
        }
        TraceOperateFactory operate = TraceCommandFactory.createClear(ctx.getProject());
        gdbCommand.sendGDBSend(operate, sessionId);
        return gdbCommand.getResult();
    }

    /**
     * Same flow as sendTraceStart, with the command built by createEnable.
     */
    public OperateResult sendTraceEnable(String projectName, String sessionId) {
        TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
        if (ctx == null || ctx.getProject() == null) {
            return createErrorResult("Project context not available");
        }
        TraceOperateFactory operate = TraceCommandFactory.createEnable(ctx.getProject());
        gdbCommand.sendGDBSend(operate, sessionId);
        return gdbCommand.getResult();
    }

    /**
     * Same flow as sendTraceStart, with the command built by createDisable.
     */
    public OperateResult sendTraceDisable(String projectName, String sessionId) {
        TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
        if (ctx == null || ctx.getProject() == null) {
            return createErrorResult("Project context not available");
        }
        TraceOperateFactory operate = TraceCommandFactory.createDisable(ctx.getProject());
        gdbCommand.sendGDBSend(operate, sessionId);
        return gdbCommand.getResult();
    }

    /**
     * Sends the command built by createSetConfig; whatever configuration it carries comes from the
     * project inside the factory, not from a parameter here.
     */
    public OperateResult sendTraceConfig(String projectName, String sessionId) {
        TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
        if (ctx == null || ctx.getProject() == null) {
            return createErrorResult("Project context not available");
        }
        TraceOperateFactory operate = TraceCommandFactory.createSetConfig(ctx.getProject());
        gdbCommand.sendGDBSend(operate, sessionId);
        return gdbCommand.getResult();
    }

    /**
     * Same flow as sendTraceStart, with the command built by createHalt.
     */
    public OperateResult sendTraceHalt(String projectName, String sessionId) {
        TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
        if (ctx == null || ctx.getProject() == null) {
            return createErrorResult("Project context not available");
        }
        TraceOperateFactory operate = TraceCommandFactory.createHalt(ctx.getProject());
        gdbCommand.sendGDBSend(operate, sessionId);
        return gdbCommand.getResult();
    }

    /**
     * Sends the createInfo command and hands back the raw OperateResult; nothing in it is parsed
     * here, unlike detectTraceMode.
     */
    public OperateResult checkCpuSupportsTrace(String projectName, String sessionId) {
        TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
        if (ctx == null || ctx.getProject() == null) {
            return createErrorResult("Project context not available");
        }
        TraceOperateFactory operate = TraceCommandFactory.createInfo(ctx.getProject());
        gdbCommand.sendGDBSend(operate, sessionId);
        return gdbCommand.getResult();
    }

    /**
     * Returns "atb2axi", "bundle" or null, and null means the mode could not be decided. It may
     * also write the data-trace support flag to the preference store as a side effect, whatever
     * mode it returns.
     */
    public String detectTraceMode(String projectName, String sessionId) {
        TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
        // Unlike the sendTrace* methods, a null sessionId is rejected here, and every failure
        // returns null instead of an error result.
        if (ctx == null || ctx.getProject() == null || sessionId == null) {
            Logging.sys("[detectTraceMode] ctx or project or sessionId is null");
            return null;
        }

        Logging.sys("[detectTraceMode] Step 1: Sending GDB command: info reg mcfg_info");

        // A register read of mcfg_info. A failed read or an unparsed value aborts detection,
        // because the ATB2AXI decision below needs it.
        TraceOperateFactory readMcfg = TraceCommandFactory.createReadRegister(ctx.getProject(), "mcfg_info");
        gdbCommand.sendGDBSend(readMcfg, sessionId);
        OperateResult mcfgResult = gdbCommand.getResult();
        
        Logging.sys("[detectTraceMode] mcfg_info result status=" + (mcfgResult != null ? mcfgResult.getStatus() : "null"));

        // Both a null result and a false status count as failure.
        if (mcfgResult == null || !mcfgResult.getStatus()) {
            Logging.sys("[detectTraceMode] mcfg_info read failed, result=" + mcfgResult);
            return null;
        }

        // The cast relies on createReadRegister returning an object that also implements
        // TraceRegisterReader; if it did not, a ClassCastException would be thrown. The parsed
        // value is looked up under the same name passed to the factory.
        Integer mcfgInfo = ((TraceRegisterReader) readMcfg).getRegisterValue("mcfg_info");
        Logging.sys("[detectTraceMode] mcfg_info raw value=0x" + Integer.toHexString(mcfgInfo != null ? mcfgInfo : 0) + " (" + mcfgInfo + ")");
        
        if (mcfgInfo == null) {
            Logging.sys("[detectTraceMode] mcfg_info parsed value is null");
            return null;
        }

        // This flag decides the first branch below, but etrace_info is still read first so the
        // data-trace flag gets stored and can veto the ATB2AXI answer.
        boolean isAtb2axi = TraceCapabilityChecker.isATB2AXITraceSupported(mcfgInfo);
        Logging.sys("[detectTraceMode] mcfg_info bit 20 (ATB2AXI support)=" + isAtb2axi);

        Logging.sys("[detectTraceMode] Reading etrace_info for datatrace support status");
        // The etrace_info address is derived from mirgb_info. If that fails, etraceInfo stays null
        // and detection goes on with mcfg_info alone.
        String etraceAddr = getEtraceInfoAddress(ctx.getProject(), sessionId);
        Integer etraceInfo = null;
        
        if (etraceAddr != null) {
            Logging.sys("[detectTraceMode] Sending GDB command: x /w " + etraceAddr);
            TraceOperateFactory readEtrace = TraceCommandFactory.createReadMemory(ctx.getProject(), "etrace_info", etraceAddr);
            gdbCommand.sendGDBSend(readEtrace, sessionId);
            OperateResult etraceResult = gdbCommand.getResult();
            
            Logging.sys("[detectTraceMode] etrace_info result status=" + (etraceResult != null ? etraceResult.getStatus() : "null"));
            
            // A failed etrace_info read is not fatal: etraceInfo stays null and the branch logic
            // below handles that case.
            if (etraceResult != null && etraceResult.getStatus()) {
                etraceInfo = ((TraceRegisterReader) readEtrace).getRegisterValue("etrace_info");
                Logging.sys("[detectTraceMode] etrace_info raw value=0x" + Integer.toHexString(etraceInfo != null ? etraceInfo : 0) + " (" + etraceInfo + ")");
                
                if (etraceInfo != null) {
                    // Bit 15 of etrace_info, tested by RegisterParser.isBitSet, becomes the
                    // hardware data-trace flag that detectTraceConfig later reads back.
                    boolean datatraceSupported = RegisterParser.isBitSet(etraceInfo, 15);
                    Logging.sys("[detectTraceMode] etrace_info bit 15 (data_trace support)=" + datatraceSupported);
                    
                    // A new store is created on the project and saved at once, so the flag
                    // persists even when this method goes on to return null.
                    TracePreferenceStore prefStore = new TracePreferenceStore(ctx.getProject());
                    prefStore.setTraceHwDatatraceSupportPreferenceStore(datatraceSupported);
                    prefStore.save();
                    Logging.sys("[detectTraceMode] Saved datatrace support status to preference store");
                }
            }
        } else {
            Logging.sys("[detectTraceMode] Failed to get etrace_info address, skipping datatrace support check");
        }

        // Decision table: ATB2AXI from mcfg_info with etrace_info unread returns "atb2axi"; with
        // etrace_info read, isTraceSupported must also hold. Without ATB2AXI, etrace_info is
        // required and its version picks the mode.
        if (isAtb2axi) {
            // An unreadable etrace_info does not block the ATB2AXI answer; only a readable one
            // that fails the support check does.
            if (etraceInfo != null && !TraceCapabilityChecker.isTraceSupported(etraceInfo)) {
                Logging.sys("[detectTraceMode] mcfg_info claims ATB2AXI but etrace_info bit 0 = 0 (no trace support), abandoning");
                return null;
            }
            Logging.sys("[detectTraceMode] Detected ATB2AXI mode from mcfg_info");
            return "atb2axi";
        }

        // Past this point the version is the only remaining source, so a missing etrace_info gives
        // null.
        if (etraceInfo == null) {
            Logging.sys("[detectTraceMode] etrace_info not available for version detection");
            return null;
        }

        // The version is only looked at when the support check passes.
        boolean isSupported = TraceCapabilityChecker.isTraceSupported(etraceInfo);
        Logging.sys("[detectTraceMode] etrace_info bit 0 (trace support)=" + isSupported);

        if (!isSupported) {
            Logging.sys("[detectTraceMode] Trace not supported (etrace_info bit 0 = 0)");
            return null;
        }

        TraceCapabilityChecker.TraceVersion version = TraceCapabilityChecker.getTraceVersion(etraceInfo);
        // The logged field is (etraceInfo >> 1) & 0xFF; for etraceInfo 0x00000105 that is 0x82 >>
        // 0 after the shift, i.e. 0x105 >> 1 = 0x82, masked to 0x82.
        Logging.sys("[detectTraceMode] etrace_info version bits [8:1]=0x" + Integer.toHexString((etraceInfo >> 1) & 0xFF) + " -> " + version);

        // TRACE_2_0 maps to "bundle" and TRACE_1_0 to "atb2axi"; any other version returned by
        // getTraceVersion falls through to null.
        if (version == TraceCapabilityChecker.TraceVersion.TRACE_2_0) {
            Logging.sys("[detectTraceMode] Detected Bundle mode (TRACE_2_0)");
            return "bundle";
        } else if (version == TraceCapabilityChecker.TraceVersion.TRACE_1_0) {
            Logging.sys("[detectTraceMode] Detected ATB2AXI mode (TRACE_1_0)");
            return "atb2axi";
        }

        Logging.sys("[detectTraceMode] Unknown trace version, returning null");
        return null;
    }

    /**
     * Mutable holder filled by detectTraceConfig. Its fields are never null except bundleVersion,
     * because defaults are applied before it is returned.
     */
    public static class TraceConfigResult {
        public int tsSize;
        public int trIndexWidth;
        public int trFunnelDisInput;
        public int coreMask;
        public int contextSize;
        /**
         * Empty string when the bundle version word could not be read.
         */
        public String bundleVersion;
        /**
         * -1 means the version word was not read; detectAndSaveBundleConfig writes the decode mode
         * only when this is 0 or more. toString prints -1 as ffffffff.
         */
        public int bundleDecodeMode;

        @Override
        public String toString() {
            return "TraceConfigResult{tsSize=" + tsSize + ", trIndexWidth=" + trIndexWidth + 
                   ", trFunnelDisInput=0x" + Integer.toHexString(trFunnelDisInput) + 
                   ", coreMask=0x" + Integer.toHexString(coreMask) + 
                   ", contextSize=" + contextSize + 
                   ", bundleVersion=" + bundleVersion +
                   ", bundleDecodeMode=0x" + Integer.toHexString(bundleDecodeMode) + "}";
        }
    }

    /**
     * Reads words at fixed offsets from the stored Trace Config Addr and turns them into a
     * TraceConfigResult with defaults filled in. It returns null when the context, the session or
     * the address is missing, or when none of tsSize, trIndexWidth and coreMask could be read.
     */
    public TraceConfigResult detectTraceConfig(String projectName, String sessionId) {
        TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
        if (ctx == null || ctx.getProject() == null || sessionId == null) {
            Logging.sys("[detectTraceConfig] ctx or project or sessionId is null");
            return null;
        }

        IProject project = ctx.getProject();
        
        // The configuration base address comes from the preference store, not from the target, so
        // it must have been configured before this call.
        TracePreferenceStore prefStore = new TracePreferenceStore(project);
        boolean datatraceSupported = prefStore.getTraceHwDatatraceSupportPreferenceStore();
        Logging.sys("[detectTraceConfig] Hardware datatrace support from preference store (etrace_info bit 15): " + datatraceSupported);
        
        String traceConfigAddr = prefStore.getTraceAddrPreferenceStore();
        Logging.sys("[detectTraceConfig] Trace Config Addr from preference store=" + traceConfigAddr);
        
        // An empty or unset address stops the method before any GDB traffic happens.
        if (traceConfigAddr == null || traceConfigAddr.isEmpty()) {
            Logging.sys("[detectTraceConfig] Trace Config Addr is not configured");
            return null;
        }

        // Surrounding spaces and a leading "0x" or "0X" are stripped. Anything that is not hex
        // makes Long.parseLong throw NumberFormatException, which is not caught here.
        long baseAddr = Long.parseLong(traceConfigAddr.trim().replaceFirst("^0[xX]", ""), 16);
        Logging.sys("[detectTraceConfig] Using Trace Config Addr as base: 0x" + Long.toHexString(baseAddr));

        // Step 1: Read TS Size and Context Size from 0x4E04 (or fallback to 0x4040)
        Logging.sys("[detectTraceConfig] Step 1: Reading TS Size from 0x4E04 offset");
        // Boxed Integers, so "not read" (null) stays distinct from a register field that reads as
        // 0.
        Integer tsSize = null;
        Integer contextSize = null;
        // For a base of 0x10000000 this gives "0x10004e04". %08x sets only a minimum width, so
        // bases above 32 bits print more digits.
        String addr4E04 = String.format("0x%08x", baseAddr + 0x4E04);
        Logging.sys("[detectTraceConfig] Sending GDB command: x /w " + addr4E04 + " (0x4E04 offset from Trace Config Addr base)");
        TraceOperateFactory read4E04 = TraceCommandFactory.createReadMemory(project, "0x4E04", addr4E04);
        gdbCommand.sendGDBSend(read4E04, sessionId);
        OperateResult result4E04 = gdbCommand.getResult();
        Logging.sys("[detectTraceConfig] 0x4E04 result status=" + (result4E04 != null ? result4E04.getStatus() : "null"));
        if (result4E04 != null && result4E04.getStatus()) {
            Integer reg4E04 = ((TraceRegisterReader) read4E04).getRegisterValue("0x4E04");
            Logging.sys("[detectTraceConfig] 0x4E04 raw value=0x" + Integer.toHexString(reg4E04 != null ? reg4E04 : 0) + " (" + reg4E04 + ")");
            if (reg4E04 != null) {
                // getTSSize is given the 0x4E04 word in its first argument and 0 in its second;
                // the fallback below swaps the roles.
                tsSize = TraceCapabilityChecker.getTSSize(reg4E04, 0);
                contextSize = TraceCapabilityChecker.getContextWidth(reg4E04);
                Logging.sys("[detectTraceConfig] 0x4E04 bit[7:0] tsSize=" + tsSize + ", bit[15:8] contextSize(trContextWidth)=" + contextSize);
            }
        }
        
        // A tsSize of 0 is treated the same as an unread value, so a zero field at 0x4E04 triggers
        // the second read at 0x4040.
        if (tsSize == null || tsSize == 0) {
            Logging.sys("[detectTraceConfig] 0x4E04 tsSize is 0 or null, fallback to 0x4040");
            String addr4040 = String.format("0x%08x", baseAddr + 0x4040);
            Logging.sys("[detectTraceConfig] Sending GDB command: x /w " + addr4040 + " (0x4040 offset from Trace Config Addr base)");
            TraceOperateFactory read4040 = TraceCommandFactory.createReadMemory(project, "0x4040", addr4040);
            gdbCommand.sendGDBSend(read4040, sessionId);
            OperateResult result4040 = gdbCommand.getResult();
            Logging.sys("[detectTraceConfig] 0x4040 result status=" + (result4040 != null ? result4040.getStatus() : "null"));
            if (result4040 != null && result4040.getStatus()) {
                Integer reg4040 = ((TraceRegisterReader) read4040).getRegisterValue("0x4040");
                Logging.sys("[detectTraceConfig] 0x4040 raw value=0x" + Integer.toHexString(reg4040 != null ? reg4040 : 0) + " (" + reg4040 + ")");
                if (reg4040 != null) {
                    // Only tsSize is taken from 0x4040; contextSize keeps whatever 0x4E04 gave, or
                    // null.
                    tsSize = TraceCapabilityChecker.getTSSize(0, reg4040);
                    Logging.sys("[detectTraceConfig] 0x4040 bit[29:24] tsSize=" + tsSize);
                }
            }
        }

        // Step 2: Read trIndexWidth from 0x4E00
        Logging.sys("[detectTraceConfig] Step 2: Reading trIndexWidth from 0x4E00 offset");
        // trIndexWidth comes from its own read, independent of the tsSize steps.
        Integer trIndexWidth = null;
        String addr4E00 = String.format("0x%08x", baseAddr + 0x4E00);
        Logging.sys("[detectTraceConfig] Sending GDB command: x /w " + addr4E00 + " (0x4E00 offset from Trace Config Addr base)");
        TraceOperateFactory read4E00 = TraceCommandFactory.createReadMemory(project, "0x4E00", addr4E00);
        gdbCommand.sendGDBSend(read4E00, sessionId);
        OperateResult result4E00 = gdbCommand.getResult();
        Logging.sys("[detectTraceConfig] 0x4E00 result status=" + (result4E00 != null ? result4E00.getStatus() : "null"));
        if (result4E00 != null && result4E00.getStatus()) {
            Integer reg4E00 = ((TraceRegisterReader) read4E00).getRegisterValue("0x4E00");
            Logging.sys("[detectTraceConfig] 0x4E00 raw value=0x" + Integer.toHexString(reg4E00 != null ? reg4E00 : 0) + " (" + reg4E00 + ")");
            if (reg4E00 != null) {
                // The value read here is later stored through setTraceHartDatatracePreferenceStore
                // by detectAndSaveBundleConfig.
                trIndexWidth = TraceCapabilityChecker.getTrIndexWidth(reg4E00);
                Logging.sys("[detectTraceConfig] 0x4E00 bit[31:16] trIndexWidth=" + trIndexWidth);
            }
        }

        // Step 3: Read Core Mask from 0x8 offset (trFunnelDisInput)
        Logging.sys("[detectTraceConfig] Step 3: Reading Core Mask from 0x8 offset (trFunnelDisInput)");
        Integer coreMask = null;
        // Kept apart from coreMask because the result stores both the raw field and the mask
        // derived from it.
        Integer trFunnelDisInputRaw = null;
        String addr08 = String.format("0x%08x", baseAddr + 0x8);
        Logging.sys("[detectTraceConfig] Sending GDB command: x /w " + addr08 + " (0x8 offset from Trace Config Addr base)");
        TraceOperateFactory read08 = TraceCommandFactory.createReadMemory(project, "0x8", addr08);
        gdbCommand.sendGDBSend(read08, sessionId);
        OperateResult result08 = gdbCommand.getResult();
        Logging.sys("[detectTraceConfig] 0x8 result status=" + (result08 != null ? result08.getStatus() : "null"));
        if (result08 != null && result08.getStatus()) {
            Integer reg08 = ((TraceRegisterReader) read08).getRegisterValue("0x8");
            Logging.sys("[detectTraceConfig] 0x8 raw value=0x" + Integer.toHexString(reg08 != null ? reg08 : 0) + " (" + reg08 + ")");
            if (reg08 != null) {
                // Keeps only the low 16 bits; for 0xABCD1234 this gives 0x1234.
                trFunnelDisInputRaw = reg08 & 0xFFFF;
                // The whole word is passed to getCoreMask, not just the masked low half.
                coreMask = TraceCapabilityChecker.getCoreMask(reg08);
                Logging.sys("[detectTraceConfig] 0x8 bit[15:0] trFunnelDisInput=0x" + Integer.toHexString(trFunnelDisInputRaw) + " -> coreMask=0x" + Integer.toHexString(coreMask));
            }
        }

        // Step 4: Read TRTRACEBUNDLEVERSION
        Logging.sys("[detectTraceConfig] Step 4: Reading TRTRACEBUNDLEVERSION from 0xE000 offset");
        // Stored raw, then decoded into a version string and a decode mode only when the result is
        // built.
        Integer bundleVersionReg = null;
        // The address is baseAddr + 0xE00, while the read is labelled "0xE000"; that label is the
        // key used for getRegisterValue below, so the two must match.
        String addrE000 = String.format("0x%08x", baseAddr + TraceCapabilityChecker.TRTRACEBUNDLEVERSION_OFFSET);
        Logging.sys("[detectTraceConfig] Sending GDB command: x /w " + addrE000 + " (0xE000 offset from Trace Config Addr base)");
        TraceOperateFactory readE000 = TraceCommandFactory.createReadMemory(project, "0xE000", addrE000);
        gdbCommand.sendGDBSend(readE000, sessionId);
        OperateResult resultE000 = gdbCommand.getResult();
        Logging.sys("[detectTraceConfig] 0xE000 result status=" + (resultE000 != null ? resultE000.getStatus() : "null"));
        if (resultE000 != null && resultE000.getStatus()) {
            Integer regE000 = ((TraceRegisterReader) readE000).getRegisterValue("0xE000");
            Logging.sys("[detectTraceConfig] 0xE000 raw value=0x" + Integer.toHexString(regE000 != null ? regE000 : 0) + " (" + regE000 + ")");
            if (regE000 != null) {
                bundleVersionReg = regE000;
            }
        }

        // contextSize and the bundle version word do not count here: if they are the only values
        // read, the method still returns null.
        if (tsSize == null && trIndexWidth == null && coreMask == null) {
            Logging.sys("[detectTraceConfig] All values are null, returning null");
            return null;
        }

        TraceConfigResult config = new TraceConfigResult();
        // Defaults to 64 when tsSize is unread, or when it is 0 even after the 0x4040 fallback.
        config.tsSize = (tsSize != null && tsSize > 0) ? tsSize : 64;
        config.trIndexWidth = trIndexWidth != null ? trIndexWidth : 0;
        config.trFunnelDisInput = trFunnelDisInputRaw != null ? trFunnelDisInputRaw : 0;
        // With no core mask read, the default 1 is used; trFunnelDisInput still defaults to 0.
        config.coreMask = coreMask != null ? coreMask : 1;
        config.contextSize = contextSize != null ? contextSize : 0;
        
        // The version string and decode mode are derived from the same raw word, or both get their
        // sentinels.
        if (bundleVersionReg != null) {
            config.bundleVersion = TraceCapabilityChecker.getBundleVersionString(bundleVersionReg);
            config.bundleDecodeMode = TraceCapabilityChecker.getBundleDecodeMode(bundleVersionReg);
        } else {
            config.bundleVersion = "";
            // The sentinel checked by detectAndSaveBundleConfig and by the final log line.
            config.bundleDecodeMode = -1;
        }

        Logging.sys("[detectTraceConfig] Final result: tsSize=" + config.tsSize + ", trIndexWidth=" + config.trIndexWidth + 
            ", trFunnelDisInput=0x" + Integer.toHexString(config.trFunnelDisInput) + 
            ", coreMask=0x" + Integer.toHexString(config.coreMask) + 
            ", contextSize=" + config.contextSize +
            ", bundleVersion=" + config.bundleVersion +
            ", bundleDecodeMode=0x" + (config.bundleDecodeMode >= 0 ? Integer.toHexString(config.bundleDecodeMode) : "unknown"));

        return config;
    }

    /**
     * Persists detected bundle settings, but only when the stored trace mode type is already
     * "bundle"; detectTraceMode's return value is not consulted here, so that type must have been
     * stored earlier.
     */
    public void detectAndSaveBundleConfig(String projectName, String sessionId) {
        TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
        if (ctx == null || ctx.getProject() == null || sessionId == null) {
            return;
        }
        IProject project = ctx.getProject();
        TracePreferenceStore prefStore = new TracePreferenceStore(project);
        // A missing stored mode simply fails the equals check below, because the constant is on
        // the left.
        String traceModeType = prefStore.getTraceModeTypePreferenceStore();
        if (!"bundle".equals(traceModeType)) {
            Logging.sys("[detectAndSaveBundleConfig] not bundle mode, skip.");
            return;
        }
        // detectTraceConfig resolves the context again by name and creates its own preference
        // store, so this store and that one are separate objects.
        TraceConfigResult config = detectTraceConfig(projectName, sessionId);
        if (config == null) {
            Logging.sys("[detectAndSaveBundleConfig] detectTraceConfig returned null, skip.");
            return;
        }
        // These three are written every time, including the defaults (64 and 0) when the hardware
        // read failed.
        prefStore.setTraceTSSizePreferenceStore(config.tsSize);
        prefStore.setTraceHartDatatracePreferenceStore(config.trIndexWidth);
        prefStore.setTraceContextSizePreferenceStore(config.contextSize);
        // The bundle version and decode mode are changed only when the version word was actually
        // read. Otherwise the stored values are left as they were.
        if (config.bundleDecodeMode >= 0) {
            prefStore.setTraceBundleVersionPreferenceStore(config.bundleVersion);
            int decodeMode = prefStore.getTraceDecodeModePreferenceStore();
            // Keep everything above the low byte, replace the low byte with the detected mode
            int featureBits = decodeMode & ~0xFF;
            // For a stored decodeMode of 0x1234 and a detected mode of 0x05: featureBits is 0x1200
            // and the result is 0x1205. The OR does not mask the detected mode, so any of its bits
            // above the low byte would also be set.
            decodeMode = featureBits | config.bundleDecodeMode;
            prefStore.setTraceDecodeModePreferenceStore(decodeMode);
        }
        // A single save at the end commits every field set above together.
        prefStore.save();
        Logging.sys("[detectAndSaveBundleConfig] Saved tsSize=" + config.tsSize
                + ", trIndexWidth=" + config.trIndexWidth
                + ", contextSize=" + config.contextSize
                + ", bundleVersion=" + config.bundleVersion
                + ", bundleDecodeMode=0x" + (config.bundleDecodeMode >= 0 ? Integer.toHexString(config.bundleDecodeMode) : "unknown"));
    }

    /**
     * Reads mirgb_info and returns its value with the low 10 bits cleared, as a "0x%08x" string,
     * or null on any failure. Its only caller is getEtraceInfoAddress.
     */
    private String getIregionBaseAddress(IProject project, String sessionId) {
        Logging.sys("[getIregionBaseAddress] Sending GDB command: info reg mirgb_info");
        
        // Uses the same register-read path as mcfg_info in detectTraceMode, on the same shared GDB
        // command.
        TraceOperateFactory readMirgb = TraceCommandFactory.createReadRegister(project, "mirgb_info");
        gdbCommand.sendGDBSend(readMirgb, sessionId);
        OperateResult mirgbResult = gdbCommand.getResult();
        
        Logging.sys("[getIregionBaseAddress] mirgb_info result status=" + (mirgbResult != null ? mirgbResult.getStatus() : "null"));
        
        // A failed read and an unparsed value both fall through to the null return.
        if (mirgbResult != null && mirgbResult.getStatus()) {
            Integer mirgbInfo = ((TraceRegisterReader) readMirgb).getRegisterValue("mirgb_info");
            Logging.sys("[getIregionBaseAddress] mirgb_info raw value=0x" + Integer.toHexString(mirgbInfo != null ? mirgbInfo : 0) + " (" + mirgbInfo + ")");
            
            if (mirgbInfo != null) {
                // Treat the register as unsigned 32-bit and clear the low 10 bits
                long iregionBase = mirgbInfo & 0xFFFFFC00L;
                Logging.sys("[getIregionBaseAddress] mirgb_info & ~0x3FF = IREGION base=0x" + Long.toHexString(iregionBase));
                // Example: a register value of 0x1C0003FF becomes 0x1C000000. A negative int such
                // as 0x80000123 is sign-extended to long, but the long mask keeps it as
                // 0x80000000.
                return String.format("0x%08x", iregionBase);
            } else {
                Logging.sys("[getIregionBaseAddress] mirgb_info parsed value is null");
            }
        } else {
            Logging.sys("[getIregionBaseAddress] mirgb_info read failed");
        }
        
        return null;
    }

    /**
     * Adds 0x1A4 to the IREGION base; a base of 0x1C000000 gives "0x1c0001a4". It returns null
     * when the base cannot be read.
     */
    private String getEtraceInfoAddress(IProject project, String sessionId) {
        String baseAddr = getIregionBaseAddress(project, sessionId);
        if (baseAddr == null) {
            return null;
        }
        
        // Parses back the string built by getIregionBaseAddress, which always starts with
        // lowercase "0x", so the replace and the parse always match here.
        long iregionBase = Long.parseLong(baseAddr.replace("0x", ""), 16);
        long etraceAddr = iregionBase + 0x1A4L;
        String addrStr = String.format("0x%08x", etraceAddr);
        
        Logging.sys("[getEtraceInfoAddress] etrace_info address = base(0x" + Long.toHexString(iregionBase) + 
                   ") + 0x01a4 = " + addrStr);
        
        return addrStr;
    }

    /**
     * Gives the sendTrace* methods a failed OperateResult in the same shape as a GDB failure, so
     * callers can check getStatus() the same way.
     */
    private OperateResult createErrorResult(String message) {
        OperateResult result = new OperateResult();
        result.setStatus(false);
        // The setter name is used as the OperateResult API spells it.
        result.setMessage(message);
        return result;
    }
}
