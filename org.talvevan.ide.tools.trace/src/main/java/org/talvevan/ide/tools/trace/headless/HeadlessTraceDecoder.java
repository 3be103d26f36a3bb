/*
 * Runs the native trace decoder without a GUI, either as an Eclipse application or from Java code.
 * start reads the application arguments, parseArgs fills the option fields, and decode walks every
 * step the native Trace yields, printing source, disassembly and trace-message lines to a
 * PrintStream. The option and display fields are shared state, so parseArgs or the long
 * constructor must set them before decode runs. decode stores the printed-instruction count and
 * the last message timestamp, which start reports under -analytics and the getters expose
 * afterwards.
 */
package org.talvevan.ide.tools.trace.headless;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.bfd.TraceDqr;
import org.talvevan.ide.tools.trace.bfd.Instruction;
import org.talvevan.ide.tools.trace.bfd.SWIGTYPE_p_int;
import org.talvevan.ide.tools.trace.bfd.Source;
import org.talvevan.ide.tools.trace.bfd.Trace;
import org.talvevan.ide.tools.trace.bfd.TraceDecoder;
import org.talvevan.ide.tools.trace.bfd.TraceMessage;
import org.talvevan.ide.tools.trace.bfd.data.NativeLibraryLoader;

/**
 * Headless (no-GUI) trace decoder with a dqr-compatible command line that
 * wraps the same JNI decode engine as the IDE.
 *
 * <p>Usage (run as an Eclipse application):
 * <pre>
 *   -t &lt;tracefile&gt; -e &lt;elffile&gt; [-cutpath &lt;path&gt;] [-od &lt;objdump&gt;]
 *   [-path &lt;unix|windows|raw&gt;]
 *   [-tdasize &lt;n&gt;] [-tssize &lt;n&gt;] [-freq &lt;n&gt;]
 *   [-srcid &lt;n&gt;] [-decodemode &lt;n&gt;] [-datatrace &lt;n&gt;]
 *   [-contextsize &lt;n&gt;] [-o &lt;outfile&gt;] [-analytics] [-rvtrace]
 *   [-nofile] [-nofunc] [-nodasm] [-notrace] [-nobranches]
 *   [-debug] [-v] [-h]
 * </pre>
 *
 * <p>Decoding can also be driven programmatically through
 * {@link #decode(java.io.PrintStream)}.
 */
public class HeadlessTraceDecoder implements IApplication {

	// ===== Options (dqr.exe compatible option names) =====
	private String tracePath;                 // -t  trace message file (.rtd)
	private String elfPath;                   // -e  elf file (.elf)
	private String objdumpPath = "riscv64-unknown-elf-objdump"; // -od objdump_exe
	/**
	 * Passed to the Trace constructor as its hart argument, and written to the log line at the
	 * start of decode.
	 */
	private int hartId = 0;                   // -srcid (对应 IDE 的 Hart ID)
	private int tdaSize = 8;                  // -tdasize trace data alignment size (8,32,64)
	private int tsSize = 13;                  // -tssize  timestamp size
	/**
	 * Parsed with Integer.decode, so it may be given in hex (for example 0x10), and it is logged
	 * in hex.
	 */
	private int decodeMode = 0;               // -decodemode decodemode[7:0]+[31:8]
	private int datatrace = 0;                // -datatrace index_width
	private int contextSize = 0;              // -contextsize context size
	private long freq = 0;                    // -freq timestamp freq (用于 -analytics 计数)
	/**
	 * Handed to Source.sourceFileToString on every source step, before the -path style is applied;
	 * the empty default is passed as is.
	 */
	private String cutPath = "";              // 源码路径针对(剥离)
	/**
	 * Only a case-insensitive match on "windows" changes output; any other value, including
	 * unknown ones, leaves paths as the engine returns them.
	 */
	private String pathStyle = "unix";        // -path unix|windows|raw

	// ===== Display flags (no-XXX semantics, like dqr.exe) =====
	private boolean fileFlag = true;          // 是否显示源码文件信息
	private boolean funcFlag = true;          // 是否显示函数/地址标签
	private boolean dasmFlag = true;          // 是否显示反汇编
	private boolean srcFlag  = true;          // 是否显示源码行
	private boolean traceFlag = true;         // 是否显示 trace 信息

	/**
	 * Only affects lines already printed by the disassembly branch, so it has no effect under
	 * -nodasm.
	 */
	private boolean annotateBranches = true;  // 是否为条件分支标注 taken/not taken
	private boolean analytics = false;        // -analytics 解码结束后统计
	/**
	 * Never changes the decode output; start only prints a note on stderr when it is set.
	 */
	private boolean rvtrace = false;          // -rvtrace (Nuclei 扩展，headless 下仅作提示)

	private boolean debugFlag = false;        // -debug

	// ===== Output =====
	private String outFile = null;         // -o: when set, output goes to this file instead of stdout
	/**
	 * Set only at the end of decode, to the number of instructions actually printed, so it stays 0
	 * before the first decode and under -nodasm.
	 */
	private int decodedCount;
	/**
	 * Full time of the last trace message printed in the last decode run; 0 if no message was
	 * printed.
	 */
	private long lastTics;
	/**
	 * Replaced by a buffered, non-autoflushing file stream when -o is given; start closes it only
	 * in that case.
	 */
	private PrintStream out = System.out; // metadata & output sink (stdout or file)

	/**
	 * Leaves every option at its field default; parseArgs or the setters in start must supply the
	 * trace and ELF paths.
	 */
	public HeadlessTraceDecoder() {
	}

	/**
	 * Convenience constructor with explicit decode parameters.
	 */
	public HeadlessTraceDecoder(String tracePath, String elfPath, String objdumpPath,
			int hartId, int tdaSize, int tsSize, int decodeMode, int datatrace,
			int contextSize, long freq, boolean fileFlag, boolean funcFlag,
			boolean dasmFlag, boolean srcFlag, boolean traceFlag,
			boolean annotateBranches, boolean analytics, boolean rvtrace) {
		this.tracePath = tracePath;
		this.elfPath = elfPath;
		// A null objdump path keeps the default tool name rather than clearing it. cutPath,
		// pathStyle, outFile and debugFlag have no constructor argument and keep their defaults.
		this.objdumpPath = (objdumpPath != null) ? objdumpPath : this.objdumpPath;
		this.hartId = hartId;
		this.tdaSize = tdaSize;
		this.tsSize = tsSize;
		this.decodeMode = decodeMode;
		this.datatrace = datatrace;
		this.contextSize = contextSize;
		this.freq = freq;
		this.fileFlag = fileFlag;
		this.funcFlag = funcFlag;
		this.dasmFlag = dasmFlag;
		this.srcFlag = srcFlag;
		this.traceFlag = traceFlag;
		this.annotateBranches = annotateBranches;
		this.analytics = analytics;
		this.rvtrace = rvtrace;
	}

	/**
	 * Every exit path, including bad options, missing files and an unopenable output file, returns
	 * EXIT_OK; errors are reported only as text on stderr.
	 */
	@Override
	public Object start(IApplicationContext context) throws Exception {
		Object rawArgs = context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// Any argument object that is not a String array is treated as no arguments, which then
		// fails the trace-file check below.
		String[] argv = (rawArgs instanceof String[]) ? (String[]) rawArgs : new String[0];
		// false means -v, -h or an unknown option was handled and printed already, so nothing is
		// decoded.
		if (!parseArgs(argv)) {
			return IApplication.EXIT_OK;
		}
		if (tracePath == null) {
			System.err.println("Error: No trace file specified");
			printUsage();
			return IApplication.EXIT_OK;
		}
		if (elfPath == null) {
			System.err.println("Error: No elf file specified");
			printUsage();
			return IApplication.EXIT_OK;
		}

		// Route output.
		// When -o is given, decoding results and analytics are written to a file,
		// otherwise they go to stdout.
		if (outFile != null) {
			// The stream is opened with autoflush off, so text reaches the file only through the
			// flush and close at the end of start.
			try {
				out = new PrintStream(new BufferedOutputStream(
						new FileOutputStream(outFile)), false);
			} catch (Exception e) {
				System.err.println("Error: cannot open output file: " + outFile);
				return IApplication.EXIT_OK;
			}
		}

		// The native library must be loaded before any Trace or TraceDecoder call, including the
		// global debug switch just below.
		NativeLibraryLoader.loadDqrLibrary();
		if (debugFlag) {
			TraceDecoder.setGlobalDebugFlag(1);
		}

		// The field out is passed explicitly; decode writes only to its parameter. An -o file is
		// closed, with what was written, when decode throws.
		int count;
		try {
			count = decode(out);
		} catch (Exception e) {
			if (out != System.out) {
				out.close();
			}
			throw e;
		}

		if (analytics) {
			out.println();
			out.println("--- Trace Analytics ---");
			out.println("Total instructions decoded: " + count);
			out.println("Last timestamp (tics): " + lastTics);
			// Elapsed time is lastTics divided by freq, for example 2,000,000 tics at 1,000,000 Hz
			// prints 2.000000 s; it is skipped when either value is 0.
			if (freq > 0 && lastTics > 0) {
				out.printf("Approx elapsed time: %.6f s (tics/freq)%n", (double) lastTics / freq);
			}
		}
		if (rvtrace) {
			System.err.println("Note: -rvtrace output is not available in headless text mode.");
		}
		if (out != System.out) {
			out.flush();
			out.close();
		}
		return IApplication.EXIT_OK;
	}

	/**
	 * Core decoding routine.
	 *
	 * @param out output stream for decoded trace text
	 * @return number of decoded instructions
	 */
	public int decode(PrintStream out) throws Exception {
		// Guards programmatic callers who built the object with the no-argument constructor and
		// never set the paths.
		if (tracePath == null || elfPath == null) {
			throw new IllegalStateException("tracePath and elfPath must be set before decode()");
		}

		Logging.logInfo(String.format(
				"[Headless] Starting decode: trace=%s, elf=%s, objdump=%s, tdaSize=%d, tsSize=%d, decodeMode=0x%x, datatrace=%d, hartId=%d, contextSize=%d",
				tracePath, elfPath, objdumpPath, tdaSize, tsSize, decodeMode, datatrace, hartId, contextSize));

		// Args: messageFileName, elfFileName, trace_data_alignment_size, ts_size,
		// decodeMode, index_size(datatrace), hartId, objdumpPath, 0L, contextSize
		Trace trace = new Trace(tracePath, elfPath, tdaSize, tsSize,
				decodeMode, datatrace, hartId, objdumpPath, 0L, contextSize);
		trace.clearTics();
		if (trace == null) {
			throw new IllegalStateException("An error occurred while instantiating trace!");
		}
		// A Trace whose status is not OK is not used; it is released before the exception leaves.
		TraceDqr.DQErr status = trace.getStatus();
		if (status != TraceDqr.DQErr.DQERR_OK) {
			trace.cleanUp();
			trace.delete();
			throw new IllegalStateException("Trace decoder status is not OK: " + status);
		}

		Instruction instInfo = new Instruction();
		TraceMessage msgInfo = new TraceMessage();
		Source srcInfo = new Source();
		// Native int cell that NextInstruction fills with a bit mask describing what this step
		// produced; it is reset to 0 before each call.
		SWIGTYPE_p_int flags = TraceDecoder.new_intp();

		// Detail levels handed to instructionToString and messageToString.
		int instLevel = 1;
		int msgLevel = 2;

		// Previous printed address and its size; together they decide whether the next instruction
		// continues straight-line code or needs a label.
		long lastAddress = 0;
		int lastInstSize = 0;
		String lastSrcFile = "";
		String lastSrcLine = "";
		int lastSrcLineNum = 0;
		boolean firstPrint = true;
		// With decodeFrom at 1 and decodeTo at Integer.MAX_VALUE, the loop ends in practice only
		// on a non-OK engine status or the no-progress guard.
		int decodeFrom = 1;
		int decodeTo = Integer.MAX_VALUE;
		int i = 1;
		long latestTics = 0;
		int noProgressGuard = 0;

		TraceDqr.DQErr ec = TraceDqr.DQErr.DQERR_OK;
		// i starts at 1 and is raised once per printed instruction, so after the loop i - 1 is the
		// printed count.
		while (ec == TraceDqr.DQErr.DQERR_OK && decodeFrom <= i && i < decodeTo) {
			TraceDecoder.intp_assign(flags, 0);
			ec = trace.NextInstruction(instInfo, msgInfo, srcInfo, flags);
			// In this loop bit 0x80000000 marks a tolerated error, 4 new source info, 1 an
			// instruction and 8 a trace message; several may be set together.
			int flagVal = TraceDecoder.intp_value(flags);

			// 错误标志位：仅做错误提示
			if ((flagVal & TraceDqr.TRACE_ERROR) != 0) {
				out.print("Errors encountered in trace file. Tollerating\n");
			}
			// A non-OK status ends the loop through the while condition; continue skips printing
			// anything for that step.
			if (ec != TraceDqr.DQErr.DQERR_OK) {
				continue;
			}

			// 源码信息 (path_style 应用)
			if ((flagVal & TraceDqr.TRACE_HAVE_SRCINFO) != 0) {
				// The prefix cut is applied first, then the separator style.
				String sourceFile = applyPathStyle(srcInfo.sourceFileToString(cutPath));
				String sourceLine = srcInfo.sourceLineToString();
				int sourceLineNum = (int) srcInfo.getSourceLineNum();
				// Source lines are printed only when file, text or line number differ from the
				// last ones seen, so consecutive instructions from the same line share one header.
				if (!lastSrcFile.equals(sourceFile) || !lastSrcLine.equals(sourceLine) || lastSrcLineNum != sourceLineNum) {
					lastSrcFile = sourceFile;
					lastSrcLine = sourceLine;
					lastSrcLineNum = sourceLineNum;
					// When any header line is printed, a blank line goes before the File line
					// unless nothing has been printed yet.
					if (fileFlag && sourceFile != null && !sourceFile.isEmpty()) {
						if (!firstPrint) {
							out.print("\n");
						}
						out.print("File: " + sourceFile + ":" + sourceLineNum + "\n");
						firstPrint = false;
					}
					if (srcFlag && sourceLine != null && !sourceLine.isEmpty()) {
						out.print("Source: " + sourceLine + "\n");
						firstPrint = false;
					}
				}
			}

			// 反汇编 + 地址标签
			if (dasmFlag && (flagVal & TraceDqr.TRACE_HAVE_INSTINFO) != 0) {
				long address = instInfo.getAddress().longValue();
				StringBuilder sb = new StringBuilder();
				if (funcFlag) {
					// lastInstSize is divided by 8 to give the byte step. For example, after 0x100
					// with size 32 the expected next address is 0x104; any other address, such as
					// after a jump, prints the label.
					if (address != (lastAddress + (lastInstSize / 8))) {
						String addressLabel = instInfo.addressLabelToString();
						if (addressLabel != null && !addressLabel.isEmpty()) {
							sb.append("<").append(addressLabel);
							if (instInfo.getAddressLabelOffset() != 0) {
								sb.append(String.format("+%x", instInfo.getAddressLabelOffset()));
							}
							sb.append(">\n");
						}
					}
					// The last address and size are tracked only while function labels are on.
					lastAddress = address;
					lastInstSize = instInfo.getInstSize();
				}
				// Each instruction is built into one StringBuilder and printed with a single print
				// call.
				sb.append(String.format("    %s:", instInfo.addressToString(0)));
				sb.append("  ").append(instInfo.instructionToString(instLevel));
				if (annotateBranches) {
					int brFlag = instInfo.getBrFlags();
					// Branch flags are compared with the SWIG enum values; any other flag value
					// adds no suffix.
					if (brFlag == TraceDqr.BranchFlags.BRFLAG_taken.swigValue()) {
						sb.append(" [t]");
					} else if (brFlag == TraceDqr.BranchFlags.BRFLAG_notTaken.swigValue()) {
						sb.append(" [nt]");
					} else if (brFlag == TraceDqr.BranchFlags.BRFLAG_unknown.swigValue()) {
						sb.append(" [u]");
					}
				}
				sb.append("\n");
				out.print(sb);
				firstPrint = false;
				// Only printed instructions count, and only they reset the no-progress guard.
				i++;
				noProgressGuard = 0;
			}

			// trace 消息
			if (traceFlag && (flagVal & TraceDqr.TRACE_HAVE_MSGINFO) != 0) {
				// A message also gets a blank line before it unless it is the first output.
				String msgStr = msgInfo.messageToString(msgLevel);
				if (!firstPrint) {
					out.print("\n");
				}
				out.print("Trace: " + msgStr + "\n");
				firstPrint = false;
				// Each printed message overwrites the running time, so only the last one reaches
				// lastTics.
				latestTics = msgInfo.getTime().longValue();
			}

			// 防止 flags 长期不含指令/消息时陷入死循环
			if ((flagVal & (1 | 8)) == 0) {
				// Steps with neither an instruction nor a message add to the guard. After more
				// than 1,000,000 of them, the loop stops and still falls through to cleanup.
				if (++noProgressGuard > 1000000) {
					System.err.println("Warning: no progress for 1,000,000 iterations, aborting.");
					break;
				}
			}
		}

		// cleanUp and then delete release the native trace; after this the Trace must not be used.
		trace.cleanUp();
		trace.delete();
		TraceDecoder.delete_intp(flags);
		decodedCount = i - 1;
		lastTics = latestTics;
		return decodedCount;
	}

	/**
	 * Valid only after decode has returned.
	 */
	public int getDecodedCount() {
		return decodedCount;
	}

	public long getLastTics() {
		return lastTics;
	}

	/** 根据 -path 风格在源码路径上做后处理。 */
	private String applyPathStyle(String path) {
		// null source paths pass through unchanged, so callers still see null.
		if (path == null) {
			return null;
		}
		// Example: with -path windows, src/main.c becomes src\main.c.
		if ("windows".equalsIgnoreCase(pathStyle)) {
			return path.replace('/', '\\');
		}
		// unix / raw：保持原样
		return path;
	}

	/**
	 * Options are read left to right, so a later repeat wins. Number values go through parseInt,
	 * parseLong or decode, so a malformed number throws NumberFormatException out to start.
	 */
	boolean parseArgs(String[] argv) {
		// The index is held in a one-element array so that consumeValue and eqValue can advance it
		// past a value they take.
		for (int[] i = new int[] { 0 }; i[0] < argv.length; i[0]++) {
			String arg = argv[i[0]];
			if (arg.equals("-t")) {
				tracePath = consumeValue(argv, i);
			} else if (arg.equals("-e")) {
				elfPath = consumeValue(argv, i);
			} else if (arg.equals("-od")) {
				objdumpPath = consumeValue(argv, i);
			} else if (arg.equals("-cutpath")) {
				cutPath = consumeValue(argv, i);
			} else if (arg.equals("-path")) {
				pathStyle = consumeValue(argv, i);
			} else if (arg.equals("-tdasize")) {
				String v = consumeValue(argv, i);
				if (v != null) tdaSize = Integer.parseInt(v);
			} else if (arg.equals("-tssize")) {
				String v = consumeValue(argv, i);
				if (v != null) tsSize = Integer.parseInt(v);
			} else if (arg.equals("-freq")) {
				String v = consumeValue(argv, i);
				if (v != null) freq = Long.parseLong(v);
			} else if (arg.equals("-srcid")) {
				String v = consumeValue(argv, i);
				if (v != null) hartId = Integer.parseInt(v);
			} else if (arg.equals("-decodemode")) {
				String v = consumeValue(argv, i);
				if (v != null) decodeMode = Integer.decode(v);
			} else if (arg.equals("-datatrace")) {
				String v = consumeValue(argv, i);
				if (v != null) datatrace = Integer.parseInt(v);
			} else if (arg.equals("-contextsize")) {
				String v = consumeValue(argv, i);
				if (v != null) contextSize = Integer.parseInt(v);
			} else if (arg.equals("-o")) {
				outFile = consumeValue(argv, i);
			} else if (arg.startsWith("-cutpath=")) {
				// The key=value forms accept an empty value followed by a separate argument, for
				// example "-tdasize= 32" sets 32.
				String v = eqValue(arg, 9, argv, i);
				if (v != null) cutPath = v;
			} else if (arg.startsWith("-path=")) {
				String v = eqValue(arg, 6, argv, i);
				if (v != null) pathStyle = v;
			} else if (arg.startsWith("-tdasize=")) {
				String v = eqValue(arg, 10, argv, i);
				if (v != null) tdaSize = Integer.parseInt(v);
			} else if (arg.startsWith("-tssize=")) {
				String v = eqValue(arg, 9, argv, i);
				if (v != null) tsSize = Integer.parseInt(v);
			} else if (arg.startsWith("-freq=")) {
				String v = eqValue(arg, 6, argv, i);
				if (v != null) freq = Long.parseLong(v);
			} else if (arg.startsWith("-srcid=")) {
				String v = eqValue(arg, 7, argv, i);
				if (v != null) hartId = Integer.parseInt(v);
			} else if (arg.startsWith("-decodemode=")) {
				String v = eqValue(arg, 12, argv, i);
				if (v != null) decodeMode = Integer.decode(v);
			} else if (arg.startsWith("-datatrace=")) {
				String v = eqValue(arg, 11, argv, i);
				if (v != null) datatrace = Integer.parseInt(v);
			} else if (arg.startsWith("-contextsize=")) {
				String v = eqValue(arg, 13, argv, i);
				if (v != null) contextSize = Integer.parseInt(v);
			} else if (arg.equals("-nofile")) {
				fileFlag = false;
			} else if (arg.equals("-nofunc")) {
				funcFlag = false;
			} else if (arg.equals("-nodasm")) {
				dasmFlag = false;
			} else if (arg.equals("-notrace")) {
				traceFlag = false;
			} else if (arg.equals("-nobranches")) {
				annotateBranches = false;
			} else if (arg.equals("-rvtrace")) {
				rvtrace = true;
			} else if (arg.equals("-analytics")) {
				analytics = true;
			} else if (arg.equals("-debug")) {
				debugFlag = true;
			} else if (arg.equals("-v")) {
				// -v and -h stop parsing at once, so options after them are ignored and start
				// decodes nothing.
				printVersion();
				return false;
			} else if (arg.equals("-h") || arg.equals("--help")) {
				printUsage();
				return false;
			} else {
				// Any unrecognised word, including a stray value, ends parsing with usage text.
				System.err.println("Unknown option: " + arg);
				printUsage();
				return false;
			}
		}
		return true;
	}

	/**
	 * The next argument is taken only if it exists and does not start with "-". Otherwise the
	 * result is null and the option keeps its previous value, so a negative number cannot be given
	 * as a separate value.
	 */
	private static String consumeValue(String[] argv, int[] i) {
		if (i[0] + 1 < argv.length && !argv[i[0] + 1].startsWith("-")) {
			return argv[++i[0]];
		}
		return null;
	}

	/**
	 * The value is everything after the first '=' in the argument.
	 */
	private static String eqValue(String arg, int prefixLen, String[] argv, int[] i) {
		int eq = arg.indexOf('=');
		if (eq < 0) {
			return null;
		}
		String v = arg.substring(eq + 1);
		// An empty value after '=' falls back to reading the next argument with the same rules as
		// the space-separated form.
		if (v.isEmpty()) {
			return consumeValue(argv, i);
		}
		return v;
	}

	/**
	 * Always printed on stdout, even when -o was given, since the output file is not opened until
	 * parsing has finished.
	 */
	private void printVersion() {
		System.out.println("HeadlessTraceDecoder (NucleiStudio trace engine), dqr-compatible CLI");
		System.out.println("Wraps the same JNI decode engine as the IDE's LoadTraceForAll / dqr.exe");
	}

	/**
	 * Goes to stdout while the accompanying error messages go to stderr.
	 */
	private void printUsage() {
		System.out.println("Usage: <eclipse> -nosplash -application org.talvevan.ide.tools.trace.headless");
		System.out.println("           -t tracefile -e elffile [-od objdump]");
		System.out.println("           [-nofile] [-nofunc] [-nodasm] [-notrace] [-nobranches]");
		System.out.println("           [-cutpath=path] [-path=unix|windows|raw]");
		System.out.println("           [-tdasize=n] [-tssize=n] [-freq=n] [-srcid=n] [-decodemode=n] [-datatrace=n]");
		System.out.println("           [-contextsize=n] [-o outfile] [-rvtrace] [-analytics] [-debug] [-v] [-h]");
		System.out.println();
		System.out.println("  -t tracefile   Nuclei trace 消息文件，需带扩展名（如 .rtd）");
		System.out.println("  -e elffile     可执行 ELF 文件，需带扩展名（如 .elf）");
		System.out.println("  -od objdump    objdump 可执行文件路径，默认 riscv64-unknown-elf-objdump");
		System.out.println("  -nofile        不显示源码文件信息");
		System.out.println("  -nofunc        不显示函数/地址标签信息");
		System.out.println("  -nodasm        不显示反汇编代码");
		System.out.println("  -notrace       不显示 trace 信息");
		System.out.println("  -nobranches    不为条件分支标注 taken/not taken");
		System.out.println("  -cutpath=path  显示源码路径时剥除指定前缀");
		System.out.println("  -path=style    文件路径分隔符风格：unix(默认) | windows | raw");
		System.out.println("  -tdasize=n     trace 数据对齐位宽 [8,32,64]，默认 8");
		System.out.println("  -tssize=n      时间戳计数器位宽，默认 13");
		System.out.println("  -freq=n        时间戳时钟频率(Hz)，用于 -analytics 计算耗时");
		System.out.println("  -srcid=n       解码 srcid（对应 IDE Hart ID），默认 0");
		System.out.println("  -decodemode=n  解码模式[7:0] 与特性位[31:8]，默认 0");
		System.out.println("  -datatrace=n   硬件是否支持 data-trace（index_width），默认 0");
		System.out.println("  -contextsize=n context 位宽，默认 0");
		System.out.println("  -o outfile     将解码结果写入文件（额外支持，dqr.exe 无此选项）");
		System.out.println("  -analytics     解码结束后输出统计信息");
		System.out.println("  -rvtrace       显示 Nuclei rvtrace 信息（无头文本模式暂不支持）");
		System.out.println("  -debug         打开解码引擎调试输出");
		System.out.println("  -v / -h        版本 / 帮助");
	}

	/**
	 * Returns without cancelling a decode that is running; start ends only when its decode
	 * finishes.
	 */
	@Override
	public void stop() {
		// no-op
	}
}
