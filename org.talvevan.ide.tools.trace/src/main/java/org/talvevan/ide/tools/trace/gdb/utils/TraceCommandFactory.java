/*
 * Builds the operation object for each trace action, choosing between the Bundle and the default
 * implementation from the project's trace mode preference. Every create call constructs a fresh
 * TracePreferenceStore and reads the mode again, so a preference change applies to the next
 * operation created. In Bundle mode, set config, start, stop and dump get Bundle classes, while
 * enable, disable and clear get TraceOperateNoOp. Halt, info, register reads and memory reads
 * ignore the mode. Each call returns a new instance, which matters because an operation keeps its
 * own result and callback flag.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.talvevan.ide.tools.trace.gdb.setting.TracePreferenceStore;

/**
 * Factory class for creating trace command operations.
 * Based on the trace mode preference, returns the appropriate operation.
 *
 */
public class TraceCommandFactory {

    private TraceCommandFactory() {
        // Utility class, prevent instantiation
    }

    /**
     * Check if the current trace mode is Bundle.
     *
     * @param project the project to check preferences for
     * @return true if trace mode is "bundle"
     */
    private static boolean isBundleMode(IProject project) {
        TracePreferenceStore store = new TracePreferenceStore(project);
        String mode = store.getTraceModeTypePreferenceStore();
        // The comparison is exact and case-sensitive, so a null, empty or differently cased mode
        // selects the default classes.
        return "bundle".equals(mode);
    }

    /**
     * Create a halt operation (not affected by trace mode).
     */
    public static TraceOperateFactory createHalt(IProject project) {
        return new TraceOperateHalt(project);
    }

    /**
     * Create a set config operation.
     * Returns bundle version if in bundle mode, otherwise v1 version.
     */
    public static TraceOperateFactory createSetConfig(IProject project) {
        return isBundleMode(project)
                ? new TraceOperateBundleSetConfig(project)
                : new TraceOperateSetConfig(project);
    }

    /**
     * Create a start operation.
     * Returns bundle version if in bundle mode, otherwise v1 version.
     */
    public static TraceOperateFactory createStart(IProject project) {
        return isBundleMode(project)
                ? new TraceOperateBundleStart(project)
                : new TraceOperateStart(project);
    }

    /**
     * Create a stop operation.
     * Returns bundle version if in bundle mode, otherwise v1 version.
     */
    public static TraceOperateFactory createStop(IProject project) {
        return isBundleMode(project)
                ? new TraceOperateBundleStop(project)
                : new TraceOperateStop(project);
    }

    /**
     * Create a dump operation.
     * Returns bundle version if in bundle mode, otherwise v1 version.
     */
    public static TraceOperateFactory createDump(IProject project) {
        return isBundleMode(project)
                ? new TraceOperateBundleDump(project)
                : new TraceOperateDump(project);
    }

    /**
     * Create an info operation (not affected by trace mode).
     */
    public static TraceOperateFactory createInfo(IProject project) {
        // Info maps to TraceOperateCheck, which reads mcfg_info through GDB, rather than to a
        // monitor info command.
        return new TraceOperateCheck(project);
    }

    /**
     * Create an enable operation.
     */
    public static TraceOperateFactory createEnable(IProject project) {
        return isBundleMode(project)
                ? new TraceOperateNoOp(project)
                : new TraceOperateEnable(project);
    }

    /**
     * Create a disable operation.
     */
    public static TraceOperateFactory createDisable(IProject project) {
        return isBundleMode(project)
                ? new TraceOperateNoOp(project)
                : new TraceOperateDisable(project);
    }

    /**
     * Create a clear operation.
     */
    public static TraceOperateFactory createClear(IProject project) {
        return isBundleMode(project)
                ? new TraceOperateNoOp(project)
                : new TraceOperateClear(project);
    }

    /**
     * Create a read register operation.
     *
     * @param project     the project
     * @param registerNames the register names to read
     * @return a TraceOperateReadRegister instance
     */
    public static TraceOperateFactory createReadRegister(IProject project, String... registerNames) {
        // Arrays.asList wraps the varargs array in a fixed-size list; calling with no names gives
        // an empty list.
        return new TraceOperateReadRegister(project, Arrays.asList(registerNames));
    }

    /**
     * Create a read register operation with a list of register names.
     *
     * @param project      the project
     * @param registerNames the list of register names to read
     * @return a TraceOperateReadRegister instance
     */
    public static TraceOperateFactory createReadRegister(IProject project, List<String> registerNames) {
        // The list is handed on as given, with no copy made here.
        return new TraceOperateReadRegister(project, registerNames);
    }

    /**
     * Create a read memory operation.
     *
     * @param project       the project
     * @param registerName  the register name to read memory for
     * @param memoryAddress the memory address to read
     * @return a TraceOperateReadMemory instance
     */
    public static TraceOperateFactory createReadMemory(IProject project, String registerName, String memoryAddress) {
        // Both strings go straight to TraceOperateReadMemory, and nothing is checked here.
        return new TraceOperateReadMemory(project, registerName, memoryAddress);
    }
}
