/*
 * Decodes a processor trace for one hart through the native DQR decoder and turns each decoded
 * step into two outputs: a readable text listing in the configured trace text file, and
 * TraceRecord objects numbered by line and passed to TraceDataCache. doLoadTrace runs the whole
 * process. It validates the config, builds DecodeParams, clears earlier cache state for the
 * project and hart, then calls NextInstruction in a loop until the decoder stops, the record limit
 * is reached or the monitor is cancelled. Text and records are first held in static buffers and
 * flushed in batches, with a final zero-threshold flush after the loop. Exceptions go to the
 * project's TraceException and machine code goes to AnalyzeBinaryFile; because the buffers are
 * static and unsynchronized, concurrent runs would share and interleave them.
 */
package org.talvevan.ide.tools.trace.bfd.data;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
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
import org.talvevan.ide.tools.trace.bfd.data.exception.ExceptionEntry;
import org.talvevan.ide.tools.trace.bfd.data.exception.TraceException;
import org.talvevan.ide.tools.trace.bfd.data.exception.TraceExceptionManager;
import org.talvevan.ide.tools.trace.gdb.setting.TraceConfig;
import org.talvevan.ide.tools.trace.utils.AnalyzeBinaryFile;
import org.talvevan.ide.tools.trace.utils.BinaryEntity;
import org.talvevan.ide.tools.trace.utils.TraceCommon;

@SuppressWarnings({"restriction","all"})
public class LoadTraceForAll {
	
	// Flush threshold shared by both buffers: 100 TraceRecords per core map, and 100 characters
	// for the text buffer, since flushTextCache compares it with the StringBuilder length.
	private static final int BUFFER_SIZE = 100;
	// Matches the leading machine code of a disassembly line in one of three forms: eight hex
	// digits, four hex digits, or four space-separated byte pairs. Alternatives are tried left to
	// right, so an eight-digit code is taken whole rather than as its first four digits. Because
	// it is anchored with ^ and not MULTILINE, it matches at most once per string.
	private static final Pattern INSTRUCTION_PATTERN  = Pattern.compile(
            "^(([0-9A-Fa-f]{8})|([0-9A-Fa-f]{4})|(([0-9A-Fa-f]{2}\\s){3}[0-9A-Fa-f]{2}))",
            Pattern.CASE_INSENSITIVE);
	// Per project-and-hart counter of the last line number given out by cacheObjectTrace; it lives
	// across runs and is reset to 0 at the start of doLoadTrace.
	private static Map<String, Integer> oline;
	// Records not yet handed to TraceDataCache, keyed by core id string and then by line number;
	// inner maps are emptied on each flush.
	private static Map<String, Map<Integer, TraceRecord>> mainmap;
	// Pending listing text, appended by cacheTextTrace and written out once it reaches BUFFER_SIZE
	// characters.
	private static StringBuilder textCacheBuilder;
	private static BufferedWriter writer;
	// Hart of the current run, copied from DecodeParams; the static helpers use it as the core
	// part of every cache key.
	private static int hartid;

	// Runs once when the class is first used, so the native libraries are loaded before any Trace
	// is created.
	static
	{
		oline = new HashMap<>();
		mainmap = new HashMap<>();
		textCacheBuilder = new StringBuilder();
		hartid = 0;
		NativeLibraryLoader.loadDqrLibrary();
	}

	// Decodes on the calling thread and reports failure through a dialog and the log rather than
	// by exception. The monitor is only polled for cancellation and receives no progress.
	public static void doLoadTrace(String projectName, TraceConfig traceconfig, IProgressMonitor monitor) {
		//Validate configuration before proceeding
		if (!validateConfig(traceconfig)) {
			return;
		}

		// Address to machine code, instruction and explanation for every decoded instruction; a
		// repeated address keeps its last entry.
		Map<Long, BinaryEntity> proBinaryMaps = new HashMap<>();
        long startTime = System.currentTimeMillis();
        // Some values are derived here, e.g. the hart is forced to 0 for bundle modes without a
        // source id.
        DecodeParams params = DecodeParams.from(traceconfig);
        hartid = params.hartId;

        Logging.logInfo("[TraceAll] trace=" + params.tracePath
                + ", elf=" + params.elfPath
                + ", hart=" + params.hartId
                + ", mode=0x" + Integer.toHexString(params.decodeMode)
                + ", tssize=" + params.tsSize
                + ", datatrace=" + params.datatrace
                + ", contextsize=" + params.contextSize);
		// Opens the native decoder on the trace and ELF files; it is released with cleanUp and
		// delete after the loop.
		final Trace t = new Trace(params.tracePath, params.elfPath, params.tdaSize, params.tsSize, params.decodeMode, params.datatrace, params.hartId, params.objdumpPath, 0L, params.contextSize);
		t.clearTics();
        if(t==null) {
        	Logging.logInfo("[TraceAll] Error: failed to instantiate trace decoder");
        	
        	showErrorDialog("Error: An error occurred while instantiating trace!");
        	return;
        }
        TraceDqr.DQErr status = t.getStatus();
        // A decoder that could not open or parse its inputs reports a non-OK status; it is
        // released and decoding stops before any cache is touched.
        if(status!=TraceDqr.DQErr.DQERR_OK) {
        	Logging.logInfo("[TraceAll] Error: trace decoder status is not OK: " + status);
			
			showErrorDialog("Error: Trace decoder status is not OK: " + status);
			t.cleanUp();
			t.delete();
			return;
        }
        Instruction instInfo = new Instruction();
        TraceMessage msgInfo = new TraceMessage();
        Source srcInfo = new Source();
        TraceDqr.DQErr ec = TraceDqr.DQErr.DQERR_OK;
        // Native int that NextInstruction fills with bit flags saying which of instInfo, msgInfo
        // and srcInfo hold data for this step.
        SWIGTYPE_p_int flags = TraceDecoder.new_intp();
        
        int instLevel = 1;
        int msgLevel = 2;
        String stripPath = "foo";
        int srcBits = 0;
        boolean trace_flag = true;
        // Record number for the next TraceRecord; it starts at 1 and grows only for a record that
        // is not dropped, so decodeFrom and decodeTo count records, not decoder steps.
        int i = 1;
        boolean func_flag = true;
        boolean file_flag = true;
        boolean dasm_flag = true;
        boolean src_flag = true;
        // Address and size of the previously printed instruction, used to detect jumps that need a
        // label line.
        long lastAddress = 0L;
        int lastInstSize = 0;
        String lastSrcFile = new String();
        String lastSrcLine = new String();
        int lastSrcLineNum = 0;
        boolean firstPrint = true;
        int coreId = 0;
        int oldCpuClock = 0;
        String slineString = "";
      //Track last valid address for deduplication
        long lastValidAddress = 0L;
      	//Counter for duplicate records (for statistics)
        int duplicateCount = 0;
      	//Counter for empty records (invalid instructions - no address/record)
        int emptyRecordCount = 0;
		
        // Clear (reset to 0) cache data for this record ID to avoid re-decoding errors
        // Clear values in oline map
        String olineKey = CacheManagerSingleton.getOlineCacheName(projectName, String.valueOf(hartid));
        if (olineKey != null && oline.containsKey(olineKey)) {
        	oline.put(olineKey, 0);
        }
        // Clear values in mainmap
        String mainMapKey = String.valueOf(hartid);
        // Drops records buffered by an earlier run so they are not flushed into the fresh cache.
        if (mainmap.containsKey(mainMapKey)) {
        	mainmap.get(mainMapKey).clear();
        }
        // Clear all cache items with matching projectName (or name) for this coreID (Cache) to avoid re-decoding errors
        CacheManagerSingleton.clearCacheByProjectCoreId(projectName, String.valueOf(hartid));
        // Clear trace records cached for this core
        TraceDataCache.getInstance().clear(projectName, String.valueOf(hartid));

        // open TraceTxt path
		try {
			// FileWriter truncates an existing file; an IOException is only logged and decoding
			// continues.
			writer = new BufferedWriter(new FileWriter(params.traceTxtPath));
		} catch (IOException e) {
			Logging.logError("Exception occurred", e, "");  
		}
        
		
	    // Exceptions found in this run replace whatever the project's TraceException held before.
	    TraceException traceException = TraceExceptionManager.getTraceException(projectName);
	    traceException.clear();

		Logging.logInfo("[TraceAll] Starting decode: decodeFrom=" + params.decodeFrom
				+ ", decodeTo=" + params.decodeTo + ", tdaSize=" + params.tdaSize
				+ ", decodeMode=0x" + Integer.toHexString(params.decodeMode)
				+ ", tsSize=" + params.tsSize + ", datatrace=" + params.datatrace
				+ ", hartId=" + params.hartId + ", trace=" + params.tracePath);

        // Ends when the decoder returns anything other than DQERR_OK, when i reaches decodeTo, or
        // on cancellation. Example: decodeFrom 1 and decodeTo 1001 stop after 1000 stored records;
        // records numbered below decodeFrom are decoded but not stored.
        while (ec == TraceDqr.DQErr.DQERR_OK && i < params.decodeTo && !monitor.isCanceled()) {
			// Flags are cleared before each call so bits from the previous step cannot carry into
			// this one.
			TraceDecoder.intp_assign(flags, 0);
            ec = t.NextInstruction(instInfo, msgInfo, srcInfo, flags);
        	//Get errors encountered in trace file.
            if((TraceDecoder.intp_value(flags) & TraceDqr.TRACE_ERROR) != 0) {
            	// The high bit marks a tolerated error in the trace data; a note goes into the
            	// listing and decoding continues.
            	cacheTextTrace("Errors encountered in trace file. Tollerating\n");
            }
            
            // Only this listing part depends on ec; the TraceRecord part below runs on every
            // iteration and depends on flag bit 1 alone.
            if(ec == TraceDqr.DQErr.DQERR_OK) {
                // source information
                if((TraceDecoder.intp_value(flags) & TraceDqr.TRACE_HAVE_SRCINFO) != 0) {
                    // Flag bit 4 means this step carries source information.
                    String sourceFile = srcInfo.sourceFileToString(stripPath);
                    String sourceLine = srcInfo.sourceLineToString();
                    int sourceLineNum = (int)srcInfo.getSourceLineNum();
                    boolean sourceFileNotNull = file_flag && sourceFile != null && sourceFile.length() != 0;
                    boolean sourceLineNotNull = src_flag && sourceLine != null && sourceLine.length() != 0;
                    // File and source lines are printed only when the file, text or line number
                    // differs from the previous step, so a run of instructions from one source
                    // line shows it once.
                    if (lastSrcFile.compareTo(sourceFile) != 0 || lastSrcLine.compareTo(sourceLine) != 0 || lastSrcLineNum != sourceLineNum) {
                    	lastSrcFile = sourceFile;
                    	lastSrcLine = sourceLine;
                    	lastSrcLineNum = sourceLineNum;
                    	
                    	if(sourceFileNotNull) {
	                    	if(!firstPrint)
	                    	{
	                    		// A blank line separates each new source group from earlier
	                    		// output, but not at the start of the file.
	                    		cacheTextTrace(String.format("%n"));
	                    	}
	                    	// process print file source file
	                    	if(srcBits > 0) { // 多核
	                    		slineString = String.format("[%d] File: %s:%d\n", msgInfo.getCoreId(), sourceFile, sourceLineNum);
		                    	cacheTextTrace(slineString);
	                    	}
	                    	else { //单核
	                    		slineString = String.format("File: %s:%d\n", sourceFile, sourceLineNum);
		                    	cacheTextTrace(slineString);
	                    	}
	                    	
		                    firstPrint = false;
					    }
	                    if(sourceLineNotNull){
	                    	// process print source line
	                    	if(srcBits > 0) {
	                    		slineString = String.format("[%d] Source: %s\n", msgInfo.getCoreId(), sourceLine);
		                    	cacheTextTrace(slineString);
	                    	
	                    	}else {
	                    		slineString = String.format("Source: %s\n", sourceLine);
		                    	cacheTextTrace(slineString);
	                    	}
	                    	
		                    firstPrint = false;
					    }
                    }
                }                             

            	slineString = "";
                if(dasm_flag && ((TraceDecoder.intp_value(flags) & TraceDqr.TRACE_HAVE_INSTINFO) != 0)) {
                    // Flag bit 1 means an instruction was decoded.
                    long address = instInfo.getAddress().longValue();
                    if(func_flag) {
                    	if(srcBits > 0) { // 多核
                    		slineString += String.format("[%d] ", msgInfo.getCoreId());
                    	}

                        // A label line is printed only when execution did not fall through. The
                        // expected address is the last address plus its size, which is kept in
                        // bits. Example: last 0x80000100 with size 32 expects 0x80000104; any
                        // other address gets a line such as <main+1a>.
                        if(address != lastAddress + lastInstSize / 8) {
                            String addressLabel = instInfo.addressLabelToString();
                            if (addressLabel != null && addressLabel.length() != 0)
					        {
					            slineString += String.format("<%s", addressLabel);
					            if (instInfo.getAddressLabelOffset() != 0)
					            {
					            	slineString += String.format("+%x", instInfo.getAddressLabelOffset());
					            }
					            slineString += String.format(">%n");
                            }
                        }
                        lastAddress = address;
                        lastInstSize = instInfo.getInstSize();
                    }

                    if(srcBits > 0) { // 多核
                    	slineString += String.format("[%d] ", msgInfo.getCoreId());
                    }
                    String dst = String.format("    %s:", instInfo.addressToString(0));
					
                    slineString += String.format(dst);
					int nwhite = 0;
					if (20 - dst.length() > 0)
					{
						nwhite = 20 - dst.length();
					}
                    
                    dst = instInfo.instructionToString(instLevel);
                    slineString += String.format("  %s", dst);
                    
                    
                    // Branch outcome suffix: [t] taken, [nt] not taken, [u] unknown; other values
                    // add nothing.
                    int brFlag = instInfo.getBrFlags();
					if (brFlag == TraceDqr.BranchFlags.BRFLAG_taken.swigValue()) 
					{
						slineString += String.format(" [t]");
					} 
					else if(brFlag == TraceDqr.BranchFlags.BRFLAG_notTaken.swigValue())
					{
						slineString += String.format(" [nt]");
					}
					else if(brFlag == TraceDqr.BranchFlags.BRFLAG_unknown.swigValue())
					{ 
						slineString += String.format(" [u]");
					}
					slineString += String.format("%n");
					cacheTextTrace(slineString);
                    firstPrint = false;
                }
                
                slineString = "";
                // Flag bit 8 means a trace message was decoded; it gets its own Trace: line.
                if (trace_flag && ((TraceDecoder.intp_value(flags) & TraceDqr.TRACE_HAVE_MSGINFO) != 0))
                {
                    String msgStr = msgInfo.messageToString(msgLevel);
                    int core = msgInfo.getCoreId();
                    // print trace data
                    if(trace_flag)
                    {
                        if(!firstPrint)
                    	{
                    		slineString = String.format("%n");
                        	cacheTextTrace(slineString);
                    	}
                        if(srcBits > 0) {
                        	slineString += String.format("[%d] ", core); 
                        }                     
                        
                        slineString += String.format("Trace: %s", msgStr);
                        
                        slineString += String.format("%n");
                        cacheTextTrace(slineString);
                        firstPrint = false;
                    }
                }	
                slineString = "";                                                                                 
			}
			// *****************************
            // Create TraceRecord entries
            TraceRecord te = new TraceRecord();
            
			// Set only for instruction steps; steps with only a message or only source information
			// produce no record.
			boolean hasValidData = false;
            if ((TraceDecoder.intp_value(flags) & TraceDqr.TRACE_HAVE_INSTINFO) != 0)
            {
            	// The number is assigned before the duplicate check; if the record is dropped, i
            	// stays the same and the next stored record reuses it.
            	te.setRecord(i);
            	
            	String addrStr = instInfo.addressToString(0);
            	String dst = String.format("%s:", addrStr);
            	// An address that is not valid hex becomes 0, which makes the record invalid
            	// below.
            	long parsedAddr = addressToHex(addrStr);
            	te.setAddr(parsedAddr);
            	
            	String instructionText = instInfo.instructionToString(instLevel);
            	// Because the pattern is anchored, this loop body runs at most once per
            	// instruction.
            	Matcher matcher = INSTRUCTION_PATTERN.matcher(instructionText.trim());
            	// 获取指令代码，有3种格式：2字节、4字节、4组空格分隔的1字节（都是用16进制显示的）
            	while(matcher.find()) {
            		String instraction = null;
            		String explain = "";
                	// find instraction string 
                    // group 0 : full instruction字符串
                	// group 1 : ^(([0-9A-Fa-f]{8})|([0-9A-Fa-f]{4})|(([0-9A-Fa-f]{2}\s){3}[0-9A-Fa-f]{2}))
                	// group 2 : ^(([0-9A-Fa-f]{8}))
                	// group 3 : ^(([0-9A-Fa-f]{4}))
                	// group 4 : ^((([0-9A-Fa-f]{2}\s){3}[0-9A-Fa-f]{2}))
            		String inscode = matcher.group(1);
            		// Strips the machine code and splits the rest at '#'. Example: "1141 addi
            		// sp,sp,-16 # note" gives code 1141, instruction "addi sp,sp,-16" and
            		// explanation "# note"; tabs become eight spaces.
            		String sparts = instructionText.replaceAll(inscode, "").trim().replace("\t", "        ");
                	//按照#分割指令和解释
                	String[] instractions = sparts.split("#");
                	//根据长度判断是否有指令
                	if(instractions.length > 0) {
                		instraction = instractions[0].trim().replace("\t", "        ");
                	}
                	//根据长度判断是否有解释
                	if(instractions.length > 1) {
                		explain += "# " + instractions[1].trim().replace("\t", "        ");
                	}
                	//从字符串地址转化成十六进制地址数值
                	long addr = Long.parseLong(instInfo.addressToString(0).trim(), 16);
                	//将指令信息存储到proBinaryMaps中
                	proBinaryMaps.put(addr, new BinaryEntity(addr, inscode, instraction, explain));
                }
                // The record is tagged with the core that sent the message, and that core id also
                // picks its mainmap buffer in cacheObjectTrace.
                coreId = msgInfo.getCoreId();
                te.setCoreId(coreId);
                te.setClockDiff(0);
                hasValidData = true;
                
                // print trace information
                String msgStr = msgInfo.messageToString(msgLevel);
                if (trace_flag)
                {
                	// intValue keeps only the low 32 bits of the full time. The diff is taken
                	// against the last nonzero timestamp. Example: old 1000 and new 1042 give 42;
                	// a zero timestamp leaves the diff at 0 and keeps the old value for later.
                	int newCpuClock = msgInfo.getTime().intValue();
                	te.setCPUClock(newCpuClock);
                    if (oldCpuClock > 0 && newCpuClock > 0)
                    {
						te.setClockDiff(newCpuClock - oldCpuClock);
                    }
                	if (newCpuClock > 0)
					{
						oldCpuClock = newCpuClock;
					}
                	
                	// Only a format 3, subformat 1 message counts as an exception; its fields are
                	// stored in TraceException under the record number.
                	if(params.decodeFrom <= i && msgInfo.getFcode() == TraceDqr.Fcode.FCODE_FORMAT3 && msgInfo.getSfcode() == TraceDqr.Sfcode.SFCODE_FORMAT3_SUB1) {
                		te.setException(msgInfo.getSfcode().swigValue() == 1);//发现异常
                        if(msgInfo.getSfcode().swigValue() == 1)
                        {
                        	ExceptionEntry exceptionEntry = new ExceptionEntry();
                        	exceptionEntry.record = te.getRecord();
        	                exceptionEntry.exception = msgInfo.getSfcode().swigValue();
        	                exceptionEntry.branch = msgInfo.getBranch();
        	                exceptionEntry.privilege = msgInfo.getPrivilege();
        	                exceptionEntry.context = msgInfo.getContext();
        	                exceptionEntry.ecause = msgInfo.getEcause();
        	                exceptionEntry.interrupt = msgInfo.getInterrupt();
        	                exceptionEntry.address = msgInfo.getAddress();
        	                exceptionEntry.tvalepc = msgInfo.getTvalepc();
                        	
                        	traceException.set(te.getRecord(), exceptionEntry);
                        }
                	}
                	
                }
            } else {
            	TraceDecoder.intp_value(flags);
			}
            // *****************************
            // Add to cache if it has valid non-empty data
            // 过滤掉无效和重复记录，防止重复trace阻断正常进行
            // 1. 空记录过滤：record>0 表示有效指令索引，uaddr>0 表示有效地址
            boolean isValidRecord = hasValidData && 
                                   te.getRecord() > 0 && 
                                   te.getAddr() > 0;
            
            // 统计空记录（用于日志）
            if (hasValidData && te.getRecord() > 0 && !isValidRecord) {
                // Since i is at least 1, this counts instruction records whose address parsed to
                // 0.
                emptyRecordCount++;
            }
            
            if (isValidRecord) {
                // 2. 重复记录过滤：与上一条有效记录地址相同视为重复
                long currentAddr = te.getAddr();
                // Consecutive steps at the same address are stored once. Example: 0x80000200,
                // 0x80000200, 0x80000204 stores two records, numbered 1 and 2.
                if (currentAddr == lastValidAddress && currentAddr > 0) {
                    // 相同地址，视为重复，跳过
                    duplicateCount++;
				} else {
					// 不是重复记录，正常处理
                    lastValidAddress = currentAddr;
                    // 重置连续重复计数（如果不是重复记录）
                    if (duplicateCount > 0) {
                        duplicateCount = 0;
                    }
                    
                    // Only records that are not duplicates advance i; those below decodeFrom are
                    // not stored.
                    if (params.decodeFrom <= i) {
                    	cacheObjectTrace(projectName, te);
                    }
                    i++;
				}
            }

            // Flush buffers periodically
            flushMainMap(projectName, BUFFER_SIZE);
            // Both buffers are checked on every iteration and flushed once they reach 100 records
            // or 100 characters.
            flushTextCache(params.traceTxtPath, BUFFER_SIZE);
        }

        // END WHILE LOOPs
        String summaryMsg = String.format(
                "[TraceAll] Decode loop finished: total instructions=%d, empty records skipped=%d, last ec=%s",
                i, emptyRecordCount, ec);

        Logging.logInfo(summaryMsg);
        
        // Releases the native decoder and the flags cell; t must not be used after delete. The
        // flushes below use only Java buffers.
        t.cleanUp();
        t.delete();
        TraceDecoder.delete_intp(flags);
        
        // Finalize
        flushMainMap(projectName, 0);
        // A threshold of 0 writes out whatever is left in both buffers before the writer is
        // closed.
        flushTextCache(params.traceTxtPath, 0);
        closeWriter();
        
        // Publishes the final line counts so readers know how many lines were stored for this
        // project and hart.
        CacheManagerSingleton.getCountCache().putAll(oline);
        if (olineKey != null) {
        	Integer currentOline = oline.get(olineKey);
        	if (currentOline != null) {
        		TraceDataCache.getInstance().setOline(projectName, String.valueOf(hartid), currentOline);
        	}
        }
        AnalyzeBinaryFile.putBinaryMaps(projectName, proBinaryMaps);
        long endTime = System.currentTimeMillis();
        long elapsedTime = endTime - startTime;
        // 将时间计算为分钟和秒钟
        long seconds = (elapsedTime / 1000) % 60;
        // Example: 125000 ms gives 2m 5s.
        long minutes = (elapsedTime / (1000 * 60));

        Logging.logInfo("[TraceAll] decode completed in " + minutes + "m " + seconds + "s");
	}

	// ----------------- Buffer operations -----------------
	
	private static void cacheObjectTrace(String projectName, TraceRecord te) 
    {
    	String keyString = String.valueOf(te.getCoreId());		
        String olineKey = CacheManagerSingleton.getOlineCacheName(projectName, String.valueOf(hartid));
        if (olineKey != null) {
        	int line = 0; 
        	if(!oline.containsKey(olineKey)) {
        		oline.put(olineKey, 0);
        	}
        	if (oline.containsKey(olineKey)) {
        		line = oline.get(olineKey) + 1;
        	}
        	if (mainmap.containsKey(keyString)) {
        		mainmap.get(keyString).put(line, te);
        	} else {
        		Map<Integer, TraceRecord> innerMap = new HashMap<>();
        		innerMap.put(line, te);
        		mainmap.put(keyString, innerMap);
        	}
        	
        	oline.put(olineKey, line);
        }
    }
	
	// Only buffers the text; nothing reaches the file until flushTextCache.
	private static void cacheTextTrace(String string) {
        textCacheBuilder.append(string);
    }
	
	/**
	 * scan mainMap if reach max buffer number write to cache
	 * @param projectName
	 * @param bufferSize
	 */
    private static void flushMainMap(String projectName, int bufferSize) {
    	// Each core's buffer is handed whole to TraceDataCache under the run's hart and then
    	// emptied. With bufferSize 0, every buffer is passed on, including empty ones.
    	for (Map.Entry<String, Map<Integer, TraceRecord>> outerEntry : mainmap.entrySet()) {
            Map<Integer, TraceRecord> innerMap = outerEntry.getValue();
            if (innerMap.size() >= bufferSize) {
            	TraceDataCache.getInstance().putAllTraceRecords(projectName, String.valueOf(hartid), innerMap);
            	innerMap.clear();
            }
        }    	
    }

	private static void flushTextCache(String filePath, int bufferSize) {
		// The threshold counts characters, not lines.
		if (textCacheBuilder.length() >= bufferSize) {
			writeTraceToTxt(filePath, textCacheBuilder.toString());
			textCacheBuilder.setLength(0);
		}
	}
	
	/**
	 * write trace info to txt file
	 * @param filePath
	 * @param string
	 */
	private static void writeTraceToTxt(String filePath, String string) {
		// Writes are skipped silently when no writer exists; BufferedWriter output reaches the
		// file only when its own buffer fills or on close.
		if (writer == null) {
			return;
		}
		try {
            writer.write(string);
        } catch (IOException e) {
        	Logging.logError("Exception occurred", e, ""); 
        }
    }
	
	private static void closeWriter() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				Logging.logError("Exception occurred", e, ""); 
			}
		}
	}

	// --------------- Utility methods ---------------

	
	private static void showErrorDialog(String message) {
		// asyncExec runs the dialog on the UI thread and returns at once, so this can be called
		// from the decoding thread.
		Display.getDefault().asyncExec(()->{
			TraceCommon.tMessageDialog(message, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		});
	}

	// Parses a hex address such as "80000100" to 0x80000100 after trimming spaces; anything
	// unparseable gives 0.
	private static long addressToHex(String addrStr) {
		try {
			return Long.parseLong(addrStr.trim(), 16);
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	
	// Checks only that the six required settings are non-null; numeric contents are parsed later
	// in DecodeParams.from.
	private static boolean validateConfig(TraceConfig config) {
		if (config.getDumpPath() == null ||
				config.getELFPath() == null ||
				config.getRTDPath() == null ||
				config.getTraceHartID() == null ||
				config.getTraceTDASize() == null ||
				config.getTraceTxtPath() == null) {
			Logging.logInfo("[TraceAll] Error: trace config is invalid");
			showErrorDialog("Error: Trace decoder configuration is invalid!");
			return false;
		}
		return true;
	}

	/**
	 * Holds all parameters needed for trace decoding, extracted from TraceConfig.
	 */
	private static class DecodeParams {
		final String objdumpPath, traceTxtPath, elfPath, tracePath;
		final int hartId, tdaSize, decodeMode, decodeFrom, decodeTo, tsSize, datatrace, contextSize;

		DecodeParams(String objdumpPath, String traceTxtPath, int hartId,
				     int tdaSize, String elfPath, String tracePath,
				     int decodeMode, int decodeFrom, int decodeTo,
				     int tsSize, int datatrace, int contextSize) {
			this.objdumpPath = objdumpPath;
			this.traceTxtPath = traceTxtPath;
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

		/**
		 * Adjusts two parameters from decodeMode bits but passes the full decodeMode on unchanged.
		 * Integer.valueOf throws NumberFormatException for a non-numeric hart id or TDA size.
		 */
		static DecodeParams from(TraceConfig config) {
			int hartId = Integer.valueOf(config.getTraceHartID());
			int decodeMode = config.getDecodeMode();
			int mode = decodeMode & 0xFF;

			// Bundle mode (0x10-0x12) without source ID: use hart 0
			boolean isBundle = (mode >= 0x10 && mode <= 0x12);
			boolean hasSrcId = ((decodeMode >> 8) & 0x1) == 1;
			if (isBundle && !hasSrcId) {
				hartId = 0;
			}

			int datatrace = config.getDatatrace();
			// Check if decode mode requires data trace (bits 10, 11, 15, 16)
			boolean hasDataTraceFeature =
				((decodeMode >> 10) & 0x1) == 1 ||
				((decodeMode >> 11) & 0x1) == 1 ||
				((decodeMode >> 15) & 0x1) == 1 ||
				((decodeMode >> 16) & 0x1) == 1;

			// Example: decodeMode 0x011 sets none of these bits, so datatrace becomes 0; 0x400
			// sets bit 10 and keeps the configured value.
			if (!hasDataTraceFeature) {
				datatrace = 0;
			}

			return new DecodeParams(
					config.getDumpPath(),
					config.getTraceTxtPath(),
					hartId,
					Integer.valueOf(config.getTraceTDASize()),
					config.getELFPath(),
					config.getRTDPath(),
					config.getDecodeMode(),
					config.getDecodeFrom(),
					config.getDecodeTo(),
					config.getTSSize(),
					datatrace,
					config.getContextSize()
			);
		}
	}
}
