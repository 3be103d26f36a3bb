/*
 * Decodes a trace with the native decoder and turns it into a time-ordered list of flame-chart
 * instructions, one per decoded instruction. doLoadTrace first checks the configuration and builds
 * DecodeParams from it, then opens a Trace and steps through it until an error, the configured
 * record limit or cancellation. Records wait in a queue until one arrives with a positive clock
 * difference, and then the whole queue gets evenly spaced cycle values. Disassembly for each
 * address is also gathered and handed to AnalyzeBinaryFile for the project.
 */
package org.talvevan.ide.tools.trace.flame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.bfd.TraceDqr;
import org.talvevan.ide.tools.trace.bfd.Instruction;
import org.talvevan.ide.tools.trace.bfd.SWIGTYPE_p_int;
import org.talvevan.ide.tools.trace.bfd.Source;
import org.talvevan.ide.tools.trace.bfd.Trace;
import org.talvevan.ide.tools.trace.bfd.TraceDecoder;
import org.talvevan.ide.tools.trace.bfd.TraceMessage;
import org.talvevan.ide.tools.trace.bfd.data.NativeLibraryLoader;
import org.talvevan.ide.tools.trace.bfd.data.TraceRecord;
import org.talvevan.ide.tools.trace.gdb.setting.LocalTrace;
import org.talvevan.ide.tools.trace.utils.AnalyzeBinaryFile;
import org.talvevan.ide.tools.trace.utils.BinaryEntity;
import org.talvevan.ide.tools.trace.utils.TraceCommon;

public class LoadTraceForFlame {

	/**
	 * Matches an instruction encoding at the start of the disassembly text: eight hex digits, four
	 * hex digits, or four space-separated two-digit hex bytes.
	 */
	private static String regex = "^(([0-9A-Fa-f]{8})|([0-9A-Fa-f]{4})|(([0-9A-Fa-f]{2}\\s){3}[0-9A-Fa-f]{2}))";

	static {
		// Runs once when the class is initialized, so the native library is loaded before any
		// Trace is built.
		NativeLibraryLoader.loadDqrLibrary();
	}

	/**
	 * Run trace decoder and parse trace file for timeline flame chart.
	 * Also collects the disassembly of each decoded address into binary entities for the project.
	 */
	public static List<PCTraceInstruction> doLoadTrace(String projectName, LocalTrace traceconfig, IProgressMonitor monitor) {
		List<PCTraceInstruction> instructions = new ArrayList<PCTraceInstruction>();
		// Keyed by address, so when the same address is decoded again its entry is overwritten and
		// each address is kept once.
		Map<Long, BinaryEntity> proBinaryMaps = new HashMap<>();
		long startTime = System.currentTimeMillis();

		if (!validateConfig(traceconfig)) {
			return null;
		}

		DecodeParams params = DecodeParams.from(traceconfig);

		Logging.logInfo("[Flame] trace=" + params.tracePath + ", elf=" + params.elfPath
				+ ", hart=" + params.hartId + ", mode=0x" + Integer.toHexString(params.decodeMode)
				+ ", tssize=" + params.tsSize + ", datatrace=" + params.datatrace
				+ ", contextsize=" + params.contextSize);

		if (params.elfPath == null && params.tracePath == null) {
			return null;
		}

		Trace t = new Trace(
			params.tracePath,
			params.elfPath,
			params.tdaSize,
			params.tsSize,
			params.decodeMode,
			params.datatrace,
			params.hartId,
			params.objdumpPath,
			0,
			params.contextSize);
		// The decoder's status is checked below; when it is not DQERR_OK, it is released and null
		// is returned without decoding.
		t.clearTics();

		if (t == null) {
			Logging.logInfo("[Flame] Error: failed to instantiate trace decoder");
			showErrorDialog("Error: An error occurred while instantiating trace!");
			return null;
		}

		TraceDqr.DQErr status = t.getStatus();
		if (status != TraceDqr.DQErr.DQERR_OK) {
			Logging.logInfo("[Flame] Error: trace decoder status is not OK: " + status);
			showErrorDialog("Error: Trace decoder status is not OK: " + status);
			t.cleanUp();
			t.delete();
			return null;
		}

		Instruction instInfo = new Instruction();
		TraceMessage msgInfo = new TraceMessage();
		Source srcInfo = new Source();

		TraceDqr.DQErr ec = TraceDqr.DQErr.DQERR_OK;
		SWIGTYPE_p_int flags = TraceDecoder.new_intp();
		int instLevel = 1;
		int msgLevel = 2;

		// Counts accepted records from 1; those below decodeFrom are skipped, and the loop stops
		// once the count reaches decodeTo.
		int i = 1;
		int coreId = 0;
		int oldCpuClock = 0;
		double cpuClock = 0;
		boolean trace_flag = true;
		ConcurrentLinkedQueue<TraceRecord> queue = new ConcurrentLinkedQueue<TraceRecord>();
		TraceRecord te;
		TraceRecord queuefirst = null;
		int clockDiff = 0;
		int queueLen = 0;
		double cycsize = 0;
		double cycle = 0;
		int emptyRecordCount = 0;

		// When the monitor is cancelled, the loop ends and the instructions built so far are still
		// returned after cleanup.
		while (ec == TraceDqr.DQErr.DQERR_OK
				&& i < params.decodeTo
				&& !monitor.isCanceled()) {

			TraceDecoder.intp_assign(flags, 0);
			ec = t.NextInstruction(instInfo, msgInfo, srcInfo, flags);
			te = new TraceRecord();

			// A record is filled in only when bit 0 of flags is set after NextInstruction.
			if ((TraceDecoder.intp_value(flags) & TraceDqr.TRACE_HAVE_INSTINFO) != 0) {
				te.setRecord(i);

				String addrStr = instInfo.addressToString(0);
				te.setAddr(addressToHex(addrStr));

				String instructionText = instInfo.instructionToString(instLevel);
				Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(instructionText.trim());
				// Because of the leading ^ and no MULTILINE flag, this loop runs at most once for
				// each instruction.
				while (matcher.find()) {
					String instruction = null;
					String explain = null;
					String inscode = matcher.group(1);
					// Removes the encoding from the text and splits what remains at '#' into the
					// instruction and an explanatory comment; tabs become eight spaces.
					String sparts = instructionText.replaceAll(inscode, "").trim().replace("\t", "        ");
					String[] instructionParts = sparts.split("#");
					if (instructionParts.length > 0) {
						instruction = instructionParts[0].trim().replace("\t", "        ");
					}
					if (instructionParts.length > 1) {
						explain = "# " + instructionParts[1].trim().replace("\t", "        ");
					}
					long addr = addressToHex(instInfo.addressToString(0));
					proBinaryMaps.put(addr, new BinaryEntity(addr, inscode, instruction, explain));
				}

				coreId = msgInfo.getCoreId();
				te.setCoreId(coreId);
				te.setClockDiff(0);

				msgInfo.messageToString(msgLevel);

				if (trace_flag) {
					// The full time is cut down to int here and in oldCpuClock. A difference is
					// kept only when both the previous and current times are positive; for
					// example, 1000 then 1030 gives a difference of 30.
					long msgTime = msgInfo.getTime().longValue();
					te.setCPUClock((int) msgTime);

					if (oldCpuClock > 0 && msgTime > 0) {
						clockDiff = (int) (msgTime - oldCpuClock);
						te.setClockDiff(clockDiff);
					}

					if (msgTime > 0) {
						oldCpuClock = (int) msgTime;
					}

					// Exception and privilege are set only for messages with format 3 and
					// subformat 1, so other records keep the TraceRecord defaults.
					if (msgInfo.getFcode() == TraceDqr.Fcode.FCODE_FORMAT3
							&& msgInfo.getSfcode() == TraceDqr.Sfcode.SFCODE_FORMAT3_SUB1) {

						te.setException(msgInfo.getSfcode().swigValue() == 1);
						te.setPrivilege(msgInfo.getPrivilege());
					}
				}
			}

			// An address that fails to parse comes back as 0, so a numbered record at address 0 is
			// counted as empty and dropped.
			boolean isValidRecord = te.getRecord() > 0 && te.getAddr() > 0;
			if (te.getRecord() > 0 && !isValidRecord) {
				emptyRecordCount++;
			}

			if (isValidRecord && i++ >= params.decodeFrom) {
				if (queueLen == 0) {
					queuefirst = te;
				}
				queue.add(te);
				queueLen++;

				// Spreads the clock difference evenly over the queued records, starting at the
				// first record's clock. For example, if three records are queued, the first has
				// clock 100 and the difference is 30, then cycsize is 10 and the cycles are 100,
				// 110 and 120.
				if (te.getClockDiff() > 0) {
					cycsize = (double) te.getClockDiff() / queueLen;
					cycle = queuefirst.getCPUClock();

					while (!queue.isEmpty()) {
						TraceRecord tr = queue.poll();
						cpuClock = round3(cycle);

						cycle += cycsize;
						if (tr.getAddr() > 0 && tr.getRecord() > 0) {
							PCTraceInstruction inst = new PCTraceInstruction(
								tr.getCoreId(), cpuClock, tr.getAddr(), tr.getException(), tr.getPrivilege());
							instructions.add(inst);
						}
					}
					queueLen = 0;
				}
			}
		}

		// Frees the native decoder and the flags cell; t must not be used after these calls.
		t.cleanUp();
		t.delete();
		TraceDecoder.delete_intp(flags);

		long endTime = System.currentTimeMillis();
		long elapsedTime = endTime - startTime;
		long seconds = (elapsedTime / 1000) % 60;
		long minutes = elapsedTime / (60 * 1000);
		Logging.logInfo("[Flame] decode completed in " + minutes + "m " + seconds
				+ "s, instructions=" + instructions.size()
				+ ", empty records skipped=" + emptyRecordCount);

		AnalyzeBinaryFile.putBinaryMaps(projectName, proBinaryMaps);
		return instructions;
	}

	/**
	 * Rounds to the nearest whole number, e.g. 2.5 gives 3.0.
	 */
	public static double format(double value) {
		return Math.round(value);
	}

	/**
	 * Rounds to three decimal places, e.g. 12.34567 becomes 12346.7, which rounds to 12347 and
	 * gives 12.347.
	 */
	public static double round3(double value) {
		return (double) Math.round(value * 1000) / 1000;
	}

	/**
	 * Shows an error dialog asynchronously on the UI thread.
	 */
	private static void showErrorDialog(String message) {
		// asyncExec queues the dialog on the UI thread, so this can be called from the background
		// decode thread; the dialog uses the active window's shell as its parent.
		Display.getDefault().asyncExec(() ->
			TraceCommon.tMessageDialog(message,
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()));
	}

	/**
	 * Parses the address as hex, e.g. "80000010" gives 2147483648 + 16 = 2147483664; text that is
	 * not hex gives 0.
	 */
	private static long addressToHex(String addrStr) {
		try {
			return Long.parseLong(addrStr.trim(), 16);
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/**
	 * All five settings must be non-null. Otherwise the error is logged, a dialog is shown and
	 * doLoadTrace returns null.
	 */
	private static boolean validateConfig(LocalTrace config) {
		if (config.getObjdumpPath() == null || config.getELFPath() == null
				|| config.getTracePath() == null || config.getTraceTDASize() == null
				|| config.getTraceHart() == null) {
			Logging.logInfo("[Flame] Error: trace config is invalid");
			showErrorDialog("Error: Trace decoder configuration is invalid!");
			return false;
		}
		return true;
	}

	private static class DecodeParams {
		final String objdumpPath;
		final int hartId;
		final int tdaSize;
		final String elfPath;
		final String tracePath;
		final int decodeMode;
		final int decodeFrom;
		final int decodeTo;
		final int tsSize;
		final int datatrace;
		final int contextSize;

		DecodeParams(String objdumpPath, int hartId, int tdaSize, String elfPath, String tracePath,
				int decodeMode, int decodeFrom, int decodeTo, int tsSize,
				int datatrace, int contextSize) {
			this.objdumpPath = objdumpPath;
			this.hartId = hartId;
			this.tdaSize = tdaSize;
			this.elfPath = elfPath;
			this.tracePath = tracePath;
			this.decodeMode = decodeMode;
			this.decodeFrom = decodeFrom;
			this.decodeTo = decodeTo;
			this.tsSize = tsSize;
			this.datatrace = datatrace;
			this.contextSize = contextSize;
		}

		static DecodeParams from(LocalTrace config) {
			// A hart or TDA size that is not numeric makes Integer.valueOf throw
			// NumberFormatException.
			int hartId = Integer.valueOf(config.getTraceHart());
			int decodeMode = config.getDecodeMode();
			int mode = decodeMode & 0xff;
			boolean isBundle = (mode >= 0x10 && mode <= 0x12);
			boolean hasSrcId = ((decodeMode >> 8) & 0x01) == 0x01;
			// When the low byte of the mode is 0x10 to 0x12 and bit 8 is clear, the hart is forced
			// to 0; e.g. 0x011 forces 0, while 0x111 keeps the configured hart.
			if (isBundle && !hasSrcId) {
				hartId = 0;
			}

			int datatrace = config.getDatatrace();
			boolean hasDataTraceFeature = ((decodeMode >> 10) & 0x01) == 0x01
					|| ((decodeMode >> 11) & 0x01) == 0x01
					|| ((decodeMode >> 15) & 0x01) == 0x01
					|| ((decodeMode >> 16) & 0x01) == 0x01;
			// datatrace is kept only when bit 10, 11, 15 or 16 of the mode is set, e.g. mode
			// 0x400; otherwise it is 0.
			if (!hasDataTraceFeature) {
				datatrace = 0;
			}

			return new DecodeParams(
				config.getObjdumpPath(),
				hartId,
				Integer.valueOf(config.getTraceTDASize()),
				config.getELFPath(),
				config.getTracePath(),
				config.getDecodeMode(),
				config.getDecodeFrom(),
				config.getDecodeTo(),
				config.getTSSize(),
				datatrace,
				config.getContextSize());
		}
	}
}
