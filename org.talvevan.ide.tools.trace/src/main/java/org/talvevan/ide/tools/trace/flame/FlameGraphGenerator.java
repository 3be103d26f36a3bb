/*
 * Turns a list of call frames into a Chrome Tracing JSON file made of complete ("X") events, one
 * per frame. generate removes any old output, loads the ELF symbols, resolves each frame's address
 * to a name, and may move main-thread handler frames onto interrupt tracks. It then builds event
 * maps, sorts them, and serializes the whole list with Gson. Times are cycles divided by cpuHz,
 * expressed in microseconds. Every failure is logged and reported by returning false rather than
 * by throwing.
 */
package org.talvevan.ide.tools.trace.flame;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.runtime.Path;
import org.eclipse.linuxtools.binutils.utils.RVGNUElfBinaryObject;
import org.eclipse.linuxtools.binutils.utils.STSymbolManager;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.Common;

/**
 * The Class FlameGraphGenerator. Render the flame graph (.json) for the
 * Chrome Tracing Format.
 */
public class FlameGraphGenerator {

    /**
     * Process id written to every event, and thread identifiers for the main
     * thread and the machine / supervisor interrupt handlers
     */
    private static final int DEFAULT_PID = 0;
    /**
     * Thread ids 1 and 2 are only produced by the re-tagging in generate; any other tid a frame
     * carries is written unchanged.
     */
    private static final int TID_MAIN = 0;
    private static final int TID_MIRQ = 1;
    private static final int TID_SIRQ = 2;

    /** case-insensitive substrings that identify interrupt/trap handler symbols */
    private static final String[] INTERRUPT_HANDLER_NAME_HINTS = { "handler", "_isr", "isr_", "_irq", "irq_" };

    /**
     * Generate.
     *
     * @param callFrameList the call frame list
     * @param elfPath       the ELF file used to resolve symbol names
     * @param outputLogPath the output log path
     * @param cpuHz         the CPU frequency used to convert cycles to time
     * @return true, if successful
     */
    public static boolean generate(List<CallFrame> callFrameList, String elfPath, String outputLogPath, long cpuHz) {

        File outputLogFile = new File(outputLogPath);
        // An old file that exists but cannot be removed stops the run before any ELF loading or
        // writing.
        if (outputLogFile.exists() && !outputLogFile.delete()) {
            Logging.logError("Failed to remove existing log file: " + outputLogPath, "org.talvevan.ide.tools.trace");
            return false;
        }

        // A null result means the ELF could not be loaded, and no output is produced.
        IBinaryParser.IBinaryObject binobject = STSymbolManager.sharedInstance.getBinaryObject(new Path(elfPath));
        if (binobject == null) {
            Logging.logError("Failed to load binary object from ELF: " + elfPath, "org.talvevan.ide.tools.trace");
            return false;
        }

        IAddressFactory addrFactory = binobject.getAddressFactory();
        IBinaryParser binaryParser = binobject.getBinaryParser();
        // resolveFunctionName binary-searches this symbol array, so lookups are only meaningful if
        // it is ordered by address.
        RVGNUElfBinaryObject rvelfobject = new RVGNUElfBinaryObject(binaryParser, new Path(elfPath), 16);
        IBinaryParser.ISymbol[] symbols = rvelfobject.getSymbols();
        double microTime = System.currentTimeMillis() * 1000;
        try (FileWriter logWriter = new FileWriter(outputLogFile)) {
            // Build one Chrome Event object per call frame, then serialize whole list at once
            List<Map<String, Object>> traceEvents = new ArrayList<>();
            // Input order does not matter, because the events are sorted after they are built.
            for (CallFrame frame : callFrameList) {
                /* Resolve the routine name from the function address */
                String functionNameFormatted = resolveFunctionName(
                        frame.getFuncAddress(), addrFactory, symbols, binobject);
                // Main-thread frames that resumed after a return are tagged as MIRQ/SIRQ
                // only when their symbol name looks like an interrupt or trap handler
                int tid = frame.tid;
                // Example: a tid 0 frame resumed after a return, resolved to "Timer_IRQ_Handler"
                // and with retType SRET, goes to tid 2; with any other retType it goes to tid 1.
                // The same frame named "main_loop" stays on tid 0.
                if (tid == TID_MAIN && frame.isResumedAfterReturn()
                        && isInterruptHandlerName(functionNameFormatted)) {
                    tid = (frame.getRetType() == InstructionParser.RetType.SRET) ? TID_SIRQ : TID_MIRQ;
                }
                Map<String, Object> event = createEventMap(
                        frame, functionNameFormatted, microTime, cpuHz, tid);
                traceEvents.add(event);
            }
            // sort to avoid 'crossing events' on the same tid
            traceEvents.sort((a, b) -> {
                // Grouping by tid first keeps each track's events together.
                int t = Integer.compare(tidOf(a), tidOf(b));
                if (t != 0)
                    return t;
                t = Double.compare(numOf(a, "ts"), numOf(b, "ts"));
                if (t != 0)
                    return t;
                // At equal start times the longer event comes first, so an enclosing call is
                // listed before the calls nested inside it.
                return Double.compare(numOf(b, "dur"), numOf(a, "dur")); // longer first at same ts
            });
            // For numbers this serializer sees, integers become their decimal text, and other
            // values go through BigDecimal.toPlainString so that no exponent appears (1.5E-7
            // becomes 0.00000015).
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Number.class, new JsonSerializer<Number>() {
                        @Override
                        public JsonElement serialize(Number src, Type typeOfSrc, JsonSerializationContext context) {
                            if (src instanceof Long || src instanceof Integer) {
                                return new JsonPrimitive(src.toString());
                            } else {
                                BigDecimal bd = new BigDecimal(src.toString());
                                return new JsonPrimitive(bd.toPlainString());
                            }
                        }
                    })
                    .create();
            String jsonResult = gson.toJson(traceEvents);
            // The event array is wrapped in the top-level object the format expects. Event times
            // stay in microseconds; displayTimeUnit only sets how they are shown.
            logWriter.write("{\"traceEvents\": " + jsonResult + ",\"displayTimeUnit\": \"ms\"}\n");
        } catch (IOException ioe) {
            Logging.logError("Error writing flame graph to file: " + outputLogPath,
                    "org.talvevan.ide.tools.trace");
            Logging.logError("Exception occurred", ioe, "");
            // The try-with-resources block has already closed the writer, so the partly written
            // file is left behind and the call returns false.
            return false;
        }
        return true;
    }

    /** Returns true when a symbol name looks like an interrupt or trap handler. */
    private static boolean isInterruptHandlerName(String funcName) {
        // A null or empty name never counts as a handler, so unresolved frames stay on their own
        // tid.
        if (funcName == null || funcName.isEmpty())
            return false;
        // Matching ignores case: "Timer_IRQ" lowers to "timer_irq", which contains "_irq". Any
        // name that contains "handler" anywhere also matches.
        String lower = funcName.toLowerCase();
        for (String hint : INTERRUPT_HANDLER_NAME_HINTS) {
            if (lower.contains(hint))
                return true;
        }
        return false;
    }

    /** Helper: read the "tid" field of an event map. */
    private static int tidOf(Map<String, Object> e) {
        Object v = e.get("tid");
        // An event without a numeric tid sorts as if it were on the main thread.
        return v instanceof Number ? ((Number) v).intValue() : TID_MAIN;
    }

    /** Helper: read a numeric field (ts / dur) of an event map. */
    private static double numOf(Map<String, Object> e, String key) {
        Object v = e.get(key);
        // A missing or non-numeric ts or dur sorts as 0.
        return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
    }

    private static String toHex(long pc) {
        // Lowercase hex without padding: 255 becomes "0xff".
        return String.format("0x%x", pc);
    }

    /** Returns the symbol name for pc, or the hex string if not found. */
    private static String resolveFunctionName(long pc, IAddressFactory addrFactory,
            IBinaryParser.ISymbol[] symbols, IBinaryParser.IBinaryObject binobject) {
        // The same string is used both as the lookup key and as the fallback name.
        String hex = Common.hexToAddress(pc);
        IAddress addr = addrFactory.createAddress(hex);
        // This returns the index of an exact match, or minus the insertion point minus one when
        // the address falls between symbols.
        int pos = Arrays.binarySearch(symbols, addr);
        if (pos >= 0) {
            return symbols[pos].getName();
        }
        // -1 means insertion point 0, so no symbol starts at or below this address.
        if (pos == -1) {
            return hex; // address precedes first symbol
        }
        // no exact hit: check whether addr falls inside the preceding symbol's range
        int ins = -pos - 1;
        IBinaryParser.ISymbol prev = symbols[ins - 1];
        // A symbol with no size claims every address up to the next symbol's start.
        if (prev.getSize() <= 0) {
            return prev.getName(); // zero-size symbol matches any later address up to the next one
        }
        // Example: prev at 0x100 with size 0x20 covers 0x11f, but 0x120 falls through to the hex
        // string.
        if (addr.compareTo(prev.getAddress().add(prev.getSize())) < 0) {
            return prev.getName();
        }
        return hex;
    }

    /** Builds the Chrome Tracing Event Format map for a single call frame. */
    private static Map<String, Object> createEventMap(CallFrame frame, String funcName,
            double microTime, long cpuHz, int tid) {
        Map<String, Object> e = new LinkedHashMap<>();
        // cpuHz must be positive. Example: startCycle 2000 at 1,000,000 Hz gives ts 2000 µs;
        // endCycle 2500 then gives dur 500 µs.
        double ts = frame.startCycle / cpuHz * 1e6;
        double dur = ((frame.endCycle - frame.startCycle) / cpuHz) * 1e6;
        // Duration is negative when the frame was never ended (endCycle still 0) or ended before
        // it began.
        if (dur < 0)
            dur = 0;
        e.put("name", funcName);
        e.put("ph", "X");
        // ts goes in as a BigDecimal while dur stays a double.
        e.put("ts", BigDecimal.valueOf(ts));
        e.put("dur", dur);
        e.put("pid", DEFAULT_PID);
        e.put("tid", tid);
        Map<String, Object> args = new LinkedHashMap<>();
        // The raw core id, program counters and cycle counts are kept in args next to the
        // converted times.
        args.put("core", frame.coreId);
        args.put("start_pc", toHex(frame.startPC));
        args.put("end_pc", toHex(frame.endPC));
        args.put("start_cyc", frame.startCycle);
        args.put("end_cyc", frame.endCycle);
        e.put("args", args);
        return e;
    }

    public static double calculateDifference(double startCycle, double endCycle) {
        // The argument order does not matter: 100 and 40 give 60, and so do 40 and 100.
        return Math.abs(endCycle - startCycle);
    }
}
