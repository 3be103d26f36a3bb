/* Stand-in for GDB + OpenOCD + a Nuclei RISC-V board with a trace module (none can be had here): the GDB control
 * (ICommandControlService) and run control (IRunControl) of a debug session. It keeps the device's state and answers
 * the commands as GDB and OpenOCD print them. The trace it records while the target runs with the trace started is the
 * capture file named by the system property trace.capture (launcher/eclipse.sh: TRACE_CAPTURE=<file>); the board is
 * the one below with an ATB2AXI module, or with the system property trace.board=bundle (TRACE_BOARD=bundle) the one
 * with a trace bundle. */
package org.talvevan.ide.tools.trace.stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIConsoleStreamOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIConst;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResult;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResultRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIStreamRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MITargetStreamOutput;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TraceDevice implements ICommandControlService, IRunControl {

    /*
     * The board's configuration: a Nuclei core with an ATB2AXI E-Trace module (mcfg_info bit 20; etrace_info bit 0 =
     * trace present, bits [8:1] = 0x00 version "atb2axi", bit 15 = data trace) whose registers start at TRACE_BASE,
     * and an IREGION at IREGION_BASE (mirgb_info, etrace_info at +0x1A4).
     */
    static final int HARTS = 2;
    static final int MCFG_INFO = 0x0010_0000 | 0x1;
    static final long IREGION_BASE = 0x1800_0000L;
    static final int MIRGB_INFO = (int) IREGION_BASE | 0x1;
    static final int ETRACE_INFO = 0x1;
    static final long TRACE_BASE = 0x1000_0000L;
    /*
     * The trace-bundle board: the same core with a trace bundle instead (mcfg_info bit 20 clear; etrace_info bits [8:1]
     * = 0x20 version "bundle") whose registers start at TRACE_BASE: etm_configr (+0x4E04: context width 4, timestamp
     * size 13), CPU_TRC_CONFIG (+0x4040: timestamp size 13), CPU_TRC_MODE (+0x4E00: trace index width 0),
     * TrFunnelDisInput (+0x8: the inputs of cores 2-15 disabled) and TRTRACEBUNDLEVERSION (+0xE00: 1.4.0).
     */
    static final int BUNDLE_MCFG_INFO = 0x1;
    static final int BUNDLE_ETRACE_INFO = 0x20 << 1 | 0x1;
    static final Map<Long, Integer> BUNDLE_REGISTERS = Map.of(0x4E04L, 0x040D, 0x4040L, 0x0D00_0000, 0x4E00L, 0x0,
            0x8L, 0xFFFC, 0xE00L, 0x0001_0400);

    private static final String RUNNING_ERROR = "Cannot execute this command while the target is running.\\n"
            + "Use the \\\"interrupt\\\" command to stop the target\\nand then try again.";

    private final ControlContext context;
    private final boolean bundle = "bundle".equals(System.getProperty("trace.board"));
    // GDB's view (all-stop): the harts are suspended or running together
    private boolean suspended = true;
    // OpenOCD examines the target on the first halt
    private boolean examined;
    private boolean configured, enabled, started;
    private long bufferSize;
    private boolean wrap;
    private byte[] buffer = new byte[0];
    private final Map<Long, Integer> memory = new LinkedHashMap<>();
    private final Map<String, Integer> registers = new LinkedHashMap<>();

    public TraceDevice(String sessionId) {
        context = new ControlContext(sessionId);
        registers.put("mcfg_info", bundle ? BUNDLE_MCFG_INFO : MCFG_INFO);
        registers.put("mirgb_info", MIRGB_INFO);
        memory.put(IREGION_BASE + 0x1A4, bundle ? BUNDLE_ETRACE_INFO : ETRACE_INFO);
        if (bundle) {
            BUNDLE_REGISTERS.forEach((offset, value) -> memory.put(TRACE_BASE + offset, value));
        }
    }

    @Override
    public ICommandControlDMContext getContext() {
        return context;
    }

    @Override
    public boolean isSuspended(IExecutionDMContext dmc) {
        return suspended;
    }

    /** GDB resumes or interrupts the target (Debug view Resume/Suspend); a started trace records while it runs. */
    public synchronized void setSuspended(boolean suspended) {
        if (this.suspended && !suspended && examined && configured && (enabled || bundle) && started) {
            record();
        }
        this.suspended = suspended;
    }

    private void record() {
        String capture = System.getProperty("trace.capture");
        if (capture == null || !Files.isReadable(Path.of(capture))) {
            return;
        }
        try {
            byte[] trace = Files.readAllBytes(Path.of(capture));
            int size = (int) Math.min(trace.length, bufferSize);
            buffer = wrap ? Arrays.copyOfRange(trace, trace.length - size, trace.length) : Arrays.copyOf(trace, size);
        } catch (IOException e) {
            buffer = new byte[0];
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <V extends ICommandResult> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm) {
        List<MIOOBRecord> out = new ArrayList<>();
        String error;
        try {
            error = execute(((CLICommand<?>) command).getOperation().trim(), out);
        } catch (NumberFormatException e) {
            error = "Invalid number \\\"" + e.getMessage() + "\\\".";
        }
        MIResultRecord result = new MIResultRecord();
        result.setResultClass(error == null ? MIResultRecord.DONE : MIResultRecord.ERROR);
        if (error != null) {
            result.setMIResults(new MIResult[] { new MIResult("msg", new MIConst(error)) });
            rm.setStatus(new Status(IStatus.ERROR, "org.talvevan.ide.tools.trace.stubs", error));
        }
        rm.setData((V) new MIInfo(new MIOutput(result, out.toArray(new MIOOBRecord[0]))));
        rm.done();
    }

    /** Runs one GDB console command; returns the ^error message (C string) or null for ^done. */
    private String execute(String line, List<MIOOBRecord> out) {
        if (!suspended) {
            return RUNNING_ERROR;
        }
        String[] w = line.split("\\s+");
        if (w[0].equals("monitor")) {
            openocd(Arrays.copyOfRange(w, 1, w.length), out);
            return null;
        }
        if (w[0].equals("info") && w.length > 2 && w[1].equals("reg")) {
            for (int i = 2; i < w.length; i++) {
                Integer value = registers.get(w[i]);
                if (value == null) {
                    return "Invalid register `" + w[i] + "'";
                }
                print(new MIConsoleStreamOutput(), out, String.format("%-15s0x%08x\t%d\n", w[i], value, value & 0xFFFFFFFFL));
            }
            return null;
        }
        if (w[0].equals("x") && w.length == 3 && w[1].equals("/w")) {
            long address = Long.decode(w[2]);
            Integer value = memory.get(address);
            if (value == null) {
                return "Cannot access memory at address 0x" + Long.toHexString(address);
            }
            print(new MIConsoleStreamOutput(), out, String.format("0x%x:\t0x%08x\n", address, value));
            return null;
        }
        return "Undefined command: \\\"" + w[0] + "\\\".  Try \\\"help\\\".";
    }

    /** OpenOCD's monitor commands: OpenOCD answers OK to GDB and prints its errors. */
    private void openocd(String[] w, List<MIOOBRecord> out) {
        String cmd = String.join(" ", w);
        if (cmd.equals("halt")) {
            examined = true;
            return;
        }
        if (cmd.equals("targets")) {
            print(new MITargetStreamOutput(), out, "    TargetName         Type       Endian TapName            State       \n"
                    + "--  ------------------ ---------- ------ ------------------ ------------\n"
                    + String.format(" 0* %-18s %-10s %-6s %-18s %s\n", "riscv.cpu", "riscv", "little", "riscv.cpu",
                            !examined ? "unknown" : suspended ? "halted" : "running"));
            return;
        }
        if (w.length < 3 || !w[0].equals("nuclei") || !(w[1].equals("etrace") || w[1].equals("trace"))) {
            print(new MITargetStreamOutput(), out, "invalid command name \"" + cmd + "\"\n");
            return;
        }
        if (!examined) {
            print(new MITargetStreamOutput(), out, "Target not examined yet\n");
            return;
        }
        if (w[1].equals("trace") != bundle) {
            // the board has the one module: the ATB2AXI one has no trace bundle, the trace bundle no etrace registers
            print(new MITargetStreamOutput(), out, bundle ? "Failed to read trace register\n" : "Unable to read tracebundle\n");
            return;
        }
        // the plug-in sends no enable, disable or clear to the trace bundle
        switch (bundle && w[2].matches("enable|disable|clear") ? "" : w[2]) {
        case "config" -> {
            // etrace: <base> <buffer> <size> <wrap>; trace: the same and <core mask> <timestamp> <data trace>, the mask
            // without the cores whose funnel input is disabled
            if (w.length != (bundle ? 10 : 7) || Long.decode(w[3]) != TRACE_BASE
                    || bundle && (Long.decode(w[7]) & memory.get(TRACE_BASE + 0x8)) != 0) {
                print(new MITargetStreamOutput(), out, "Failed to write trace register\n");
                return;
            }
            bufferSize = Long.decode(w[5]);
            wrap = !w[6].equals("0");
            configured = true;
        }
        case "enable" -> enabled = configured;
        case "disable" -> enabled = false;
        case "start" -> started = configured;
        case "stop" -> started = false;
        case "clear" -> buffer = new byte[0];
        case "dump" -> {
            try {
                Files.write(Path.of(w[3]), buffer);
                print(new MITargetStreamOutput(), out, "dump " + buffer.length + " bytes to " + w[3] + "\n");
            } catch (IOException | IndexOutOfBoundsException e) {
                print(new MITargetStreamOutput(), out, "Failed to read trace register\n");
            }
        }
        default -> print(new MITargetStreamOutput(), out, "invalid command name \"" + cmd + "\"\n");
        }
        if (!configured && !w[2].equals("config")) {
            print(new MITargetStreamOutput(), out, w[1] + " is not configured\n");
        }
    }

    private static void print(MIStreamRecord record, List<MIOOBRecord> out, String text) {
        record.setCString(text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t"));
        out.add(record);
    }

    /** GDB's command-control context of the session. */
    static class ControlContext extends DsfContexts.Context implements ICommandControlDMContext {
        ControlContext(String sessionId) {
            super(sessionId);
        }
    }
}
