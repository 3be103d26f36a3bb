/*
 * Builds a flame graph for one hart of a project's trace. It first tries to rebuild timed PC
 * records from TraceDataCache through getInstructions, and falls back to LoadTraceForFlame when
 * the cache has no lines. Each PC is then looked up in the project binary's disassembly map to
 * fill its opcode, length and text, and the instructions are fed to InstructionParser. The parser
 * writes a .gtef file into the Debug folder, after which the project is refreshed. When isDebug is
 * set, or when generation fails or throws, every disassembled instruction is also written line by
 * line to a .log file beside it.
 */
package org.talvevan.ide.tools.trace.flame;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.linuxtools.binutils.utils.STSymbolManager;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.Common;
import org.talvevan.ide.tools.trace.bfd.data.TraceDataCache;
import org.talvevan.ide.tools.trace.bfd.data.TraceRecord;
import org.talvevan.ide.tools.trace.gdb.setting.LocalTrace;
import org.talvevan.ide.tools.trace.utils.AnalyzeBinaryFile;
import org.talvevan.ide.tools.trace.utils.BinaryEntity;

public class TraceToFlame {
  /**
   * Removes spaces and tabs from an instruction code so the joined digits can go through
   * Common.addressToHex.
   */
  private static final Pattern WHITESPACE = Pattern.compile("\\s+");
  /**
   * When true, the per-instruction .log dump is written even after a successful flame graph.
   */
  private static boolean isDebug = false;

  /**
   * Does nothing unless the project exists. All outcomes are reported through Logging and no
   * exception leaves this method; only the dump's target path is fixed before decoding starts.
   */
  public static void doDecode(String projectName, LocalTrace traceconfig, IProgressMonitor monitor) {
    IProject project = getProjectByName(projectName);
    if (project == null || !project.exists()) {
      Logging.logError("Project does not exist: " + projectName, "org.talvevan.ide.tools.trace");
      return;
    }
	IFolder debugFolder =  project.getFolder("Debug");
	String dumpPath = debugFolder.getLocation().append(project.getName() + ".log").toString();
    String elfPath = traceconfig.getELFPath();
    String elfHart = traceconfig.getTraceHart();

    long tStart = System.currentTimeMillis();
    Logging.sys("[Flame] ===== 开始生成火焰图: project=" + projectName + ", hart=" + elfHart + ", elf=" + elfPath);
    // 先尝试读取缓存，没有读取到，则进行实时译码数据的读取
    List<PCTraceInstruction> instructions = null;
    // A positive line count makes getInstructions return a list, possibly empty, so the loader
    // fallback runs only when the cache holds no lines.
    int cachedLines = TraceDataCache.getInstance().getOline(project.getName(), elfHart);
    String source = "decode";
    if (cachedLines > 0) {
      source = "cache";
      instructions = getInstructions(projectName, elfHart, monitor);
    }
    if (instructions == null) {
      instructions = LoadTraceForFlame.doLoadTrace(projectName, traceconfig, monitor);
    }
    int instructionCount = (instructions == null) ? 0 : instructions.size();
    Logging.sys("[Flame] 取指令完成: 来源=" + source + ", 缓存行数=" + cachedLines 
      + ", 指令数=" + instructionCount + ", 耗时=" + (System.currentTimeMillis() - tStart) + "ms");
    // With no instructions, neither the .gtef file nor the .log dump is written.
    if (instructions == null || instructions.isEmpty()) {
      Logging.sys("[Flame] 指令为空，终止: project=" + projectName);
      return;
    }
    InstructionParser parser = new InstructionParser();

    boolean isfinish = false;
    int processed = 0;
    boolean dump = isDebug;
    long startTime = System.currentTimeMillis();
	IBinaryParser.IBinaryObject binary = getBinary(project);
    long tBinary = System.currentTimeMillis();
    Map<Long, BinaryEntity> instrMap = null;
	if (binary != null) {
      String binaryPath = binary.getPath().toString();
      AnalyzeBinaryFile.refreshIfChanged(project, binaryPath);
      try {
        // If analysis throws, instrMap stays null, no instruction gains disassembly text, and
        // every instruction is skipped below.
        instrMap = AnalyzeBinaryFile.getProBinaryMaps(project, binaryPath);
      } catch (CoreException e) {
        Logging.logError("Failed to analyze binary: " + binaryPath, e, "org.talvevan.ide.tools.trace");
      }
      Logging.sys("[Flame] 反汇编表: path=" + binaryPath + ", 条目数=" 
        + (instrMap == null ? -1 : instrMap.size()) + ", 耗时=" + (System.currentTimeMillis() - tBinary) + "ms");
	} else {
      Logging.sys("[Flame] 未取到工程二进制，反汇编表为空");
    }
	
    long tDecode = System.currentTimeMillis();
    try {
      for(PCTraceInstruction e : instructions) {
        /* Get instruction from ELF */
    	if(e.pc > 0) {
    	  if(instrMap != null) {
    	    BinaryEntity binaryEntity = instrMap.get(e.pc);
			if(binaryEntity != null) {
    		  String inscode  = binaryEntity.getInstructionCode();
              // Whitespace is stripped only when present, so a code split into spaced byte groups
              // is joined into one digit string.
              if(inscode != null && (inscode.indexOf(' ') >= 0 || inscode.indexOf('\t') >= 0)) {
                inscode = WHITESPACE.matcher(inscode).replaceAll("");
              }
              e.opcode = Common.addressToHex(inscode);
              e.disassemble = binaryEntity.getInstruction();
    		}
		  }
        }
    	// Instructions without disassembly, whether from a missing map entry or a non-positive PC,
    	// are neither parsed nor counted in processed.
    	if(e.disassemble == null) {
          continue;
		}
    	e.length = getInstLength(e.opcode);
        parser.instFrame(e.coreId, e.cycle, e.pc, e.opcode, e.length, e.disassemble, e.isIrq, e.priv);
        // Set once at least one instruction has reached the parser; the flame graph is generated
        // only if this is still true after the loop.
        isfinish = true;

        // Cancelling clears isfinish, so no .gtef is written, although a debug dump may still
        // follow.
        if (monitor != null && monitor.isCanceled()) {
          Logging.logInfo("[LOG] User canceled the operation.", "");
          isfinish = false;
          break;
        }
        processed++;
        // Progress is reported in steps of 50000 parsed instructions, so a remainder below 50000
        // is never reported.
        if (processed % 50000 == 0 && monitor != null) {
          monitor.worked(50000);
        }
      }
      Logging.sys("[Flame] 解码循环结束: 处理=" + processed + "/" + instructionCount 
        + ", 耗时=" + (System.currentTimeMillis() - tDecode) + "ms");
      if(isfinish) {
        long cpuHz = traceconfig.getCpuHz();
        // The output is named after the project and hart, for example proj_0.gtef, and is
        // overwritten on each run.
        String outputPath = debugFolder.getLocation().append(project.getName() + "_" + elfHart + ".gtef").toString();
        long tGen = System.currentTimeMillis();
        boolean success = parser.generateFlameGraph(elfHart, elfPath, outputPath, cpuHz);
        Logging.sys("[Flame] 火焰图生成" + (success ? "成功" : "失败") + ": 输出=" + outputPath 
          + ", 耗时=" + (System.currentTimeMillis() - tGen) + "ms");
        if (success) {
          refreshProject(project);
        } else {
          // A failed generation forces the dump so the decoded input can be inspected.
          dump = true; // Ensure fallback dump is executed
          Logging.logError("Failed to generate flame graph file: " + outputPath, "org.talvevan.ide.tools.trace");
        }
      }
    } catch (Exception e) {
      // Any exception from parsing or generation also forces the dump, which reuses the same
      // instruction list.
      dump = true; // Ensure fallback dump is executed
      isfinish=false;
      Logging.logError("Exception occurred while decoding trace / generating flame graph for project: " + projectName, e, "org.talvevan.ide.tools.trace");
    }
    if(dump) {
      long tDump = System.currentTimeMillis();
      Logging.sys("[Flame] 开始落盘逐条指令: " + dumpPath);
      // Each line holds the core id, the cycle with one decimal and a literal d (12.5 is written
      // as 12.5d), the hex PC, the hex opcode, the trimmed disassembly, and 1 or 0 for IRQ.
      try (BufferedWriter writer = new BufferedWriter(new FileWriter(dumpPath))) {
        for(PCTraceInstruction e : instructions) {
          if(e.disassemble == null) {
            continue;
          }
          int coreid = e.coreId;
          Double currentCycle = e.cycle;
          String pc = Common.hexToAddress(e.pc);
          String opcode = Common.hexToAddress(e.opcode);
          String disassemble = e.disassemble.trim();
          String isIrq = e.isIrq ? "1":"0";
          writer.write(String.format("%d,%.1fd,%s,%s,%s,%s%n", coreid, currentCycle, pc, opcode, disassemble, isIrq));
          // Cancelling stops the dump early; the lines already written are kept when
          // try-with-resources closes the writer.
          if (monitor != null && monitor.isCanceled()) {
            break;
          }
        }
      } catch (IOException e) {
        Logging.logError("Failed to write debug trace log: " + dumpPath, e, "org.talvevan.ide.tools.trace");
      }
      Logging.sys("[Flame] 落盘结束: 耗时=" + (System.currentTimeMillis() - tDump) + "ms");
    }
    long endTime = System.currentTimeMillis();
    long elapsedTime = endTime - startTime;
    // startTime is taken after the instructions are fetched, so fetching is not included. For
    // example, 125000 ms is logged as 2 minutes 5 seconds.
    long seconds = (elapsedTime / 1000) % 60;
    long minutes = elapsedTime / (1000 * 60);
    Logging.sys("[LOG] 程序运行时间： " + minutes + "分 " + seconds + "秒"); 
	return;
  }

  private static IProject getProjectByName(String projectName) {
    // Obtain the workspace
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    // Obtain the project
    return workspace.getRoot().getProject(projectName);
  }

  /**
   * Returns null when the project has no default binary path.
   */
  private static IBinaryParser.IBinaryObject getBinary(IProject project) {
    String binaryPath = Common.getDefaultBinary(project);
    return (binaryPath != null) ? STSymbolManager.sharedInstance.getBinaryObject(new Path(binaryPath)) : null;
  }

  /**
   * Refreshing lets the workspace see the newly written .gtef file.
   */
  private static void refreshProject(IProject project) {
    // Check if the project exists
    if (project.exists()) {
        try {
          project.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
          Logging.logError("Exception occurred", e, "");
        }
    }
  }
  
  /**
   * Derives the byte length from the low opcode bits. 0x4501 gives 2, because its low two bits are
   * not both set. 0x13 gives 4, because bits 0 to 4 are not all set. 0x1F gives 6, and 0x3F gives
   * 8. 0x7F gives 4.
   */
  public static int getInstLength(long opcode) {
	if((opcode & 3) < 3) {
      return 2;
	}
    if((opcode & 31) < 31) {
      return 4;
    }
    if((opcode & 63) < 63) {
      return 6;
    }
    if((opcode & 127) == 127) {
      return 4;
    }
    return 8;
  }
  
  public static List<PCTraceInstruction> getInstructions(String projectName, String coreid, IProgressMonitor monitor) {
	int oline = TraceDataCache.getInstance().getOline(projectName, coreid);
    if(oline <= 0) {
      return null;
    }
    List<PCTraceInstruction> instructions = new ArrayList<PCTraceInstruction>();
    ConcurrentLinkedQueue<TraceRecord> queue = new ConcurrentLinkedQueue<TraceRecord>();
    int queueLen = 0;
    TraceRecord queuefirst = null;
	int all = TraceDataCache.getInstance().getOline(projectName, coreid);
    for(int line = 0; (line < all && (monitor == null || !monitor.isCanceled())); line++) {
      if (monitor != null && (line+1) % 50000 == 0) {
        monitor.worked(50000);
			}
      TraceRecord te = TraceDataCache.getInstance().getTraceRecord(projectName, coreid, line+1);
      if (te == null) {
        continue;
      }
      // Records with a non-positive address or record value are dropped before they are queued, so
      // they never receive a share of the cycles.
      if(te.getAddr() <= 0 || te.getRecord() <= 0) {
        continue;
	  }
      // The first queued record's CPU clock is the starting cycle for the whole group.
      if(queueLen == 0) {
        queuefirst = te;
      }
      queue.add(te);
      queueLen++;
      // A positive clock difference closes the group and spreads the difference evenly over the
      // queued records, this one included. For example, 4 records, a diff of 10 and a start of 100
      // give cycles 100, 102.5, 105 and 107.5. Records still queued at the end of input are
      // discarded.
      if(te.getClockDiff() > 0) {
        double cycsize = (double) te.getClockDiff() / queueLen;
        double cycle = queuefirst.getCPUClock();
        double cpuClock = 0;
        while(queue.isEmpty() == false) {
          TraceRecord tr = queue.poll();
      	  // The cycle is rounded to three decimals before use, while the unrounded running value
      	  // keeps accumulating, so rounding errors do not build up.
      	  cpuClock = round3(cycle);
      	  cycle += cycsize;
          if(tr.getAddr() <= 0 || tr.getRecord() <= 0) {
      	    continue;
      	  }
          PCTraceInstruction inst = new PCTraceInstruction(tr.getCoreId(), cpuClock, tr.getAddr(), tr.getException(), tr.getPrivilege());
          instructions.add(inst);
        }
		queueLen = 0;
      }
    }
    return instructions;
  }
  
  /**
   * Rounds to one decimal; 2.46 becomes Math.round(24.6) / 10.0, which is 2.5.
   */
  public static double format(double value) {
    return Math.round(value * 10) / 10.0;
  }

  /**
   * Rounds to three decimals; 102.5004 becomes 102.5.
   */
  public static double round3(double value) {
    return Math.round(value * 1000) / 1000.0;
  }

}
