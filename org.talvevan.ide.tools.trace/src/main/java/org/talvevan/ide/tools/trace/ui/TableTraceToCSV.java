/*
 * Exports every cached trace record of one core to a CSV file, adding disassembly and source
 * location from the project's binary. The binary comes from the decode object's ELF path or else
 * the project's default binary, and an addr2line helper is opened for it. Records are then read
 * one by one from TraceDataCache, each is turned into a TraceEntity, and its columns are formatted
 * with TableViewerLabelProvider so the file matches the table's text. Finally the writer, the
 * addr2line helper and STSymbolManager's shared state are released, whether the loop finished or
 * was cancelled.
 */
package org.talvevan.ide.tools.trace.ui;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.linuxtools.binutils.utils.RVAddr2line;
import org.eclipse.linuxtools.binutils.utils.STBinutilsFactoryManager;
import org.eclipse.linuxtools.binutils.utils.STSymbolManager;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.Common;
import org.talvevan.ide.tools.trace.bfd.data.CacheManagerSingleton;
import org.talvevan.ide.tools.trace.bfd.data.TraceDataCache;
import org.talvevan.ide.tools.trace.bfd.data.TraceEntity;
import org.talvevan.ide.tools.trace.bfd.data.TraceRecord;
import org.talvevan.ide.tools.trace.utils.AnalyzeBinaryFile;
import org.talvevan.ide.tools.trace.utils.BinaryEntity;

public class TableTraceToCSV {

	public TableTraceToCSV() {
	}

	/**
	 * Writes all cached trace records of the given core to a CSV file; false when the file could
	 * not be opened or written.
	 */
    public static boolean saveTableToCSV(TraceDecodeObject traceDecodeObject, TableViewer viewer,String coreid,String csvpath, IProgressMonitor monitor) {
        // Returns before any file is created when the cache holds no records for this project and
        // core.
        if(CacheManagerSingleton.getOline(traceDecodeObject.getProname(),coreid) <= 0)
            return true;
        File file  = new File(csvpath);
        FileWriter fileWriter = null;
        boolean saved = true;
        try {
        	fileWriter = new FileWriter(file);
        } catch (IOException e) {
        	Logging.logError("Exception occurred", e, "");
        	return false;
        }
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
        // There are ten headers, and each data row asks the label provider for columns 0 to 9, so
        // this order must stay aligned with the provider's column indices.
        String[]  headers = new String[]{"Record","CoreId","Address","CPU Clock","Clock Diff","Instruction Code","Instruction","File","File Line","Exception"};
        try {
        	bufferedWriter.write(String.join(",",headers)+"\n");
        } catch (IOException e) {
        	Logging.logError("Exception occurred", e, "");
        	saved = false;
        }
        RVAddr2line addr2line = null;
        IBinaryParser.IBinaryObject binary = null;
        String binaryPath = null;
        // An explicit ELF path takes precedence over the project's default binary. When neither
        // yields a path, binary and addr2line stay null and the file and line columns are left
        // unset.
        if(traceDecodeObject.getElfPath() != null) {
        	binaryPath = traceDecodeObject.getElfPath();
        }else {
        	binaryPath = Common.getDefaultBinary(traceDecodeObject.getProject());
        }
		if(binaryPath != null) {
			binary = STSymbolManager.sharedInstance.getBinaryObject(new Path(binaryPath));
			if(binary !=null){
				try {
					// addr2line is created only when the symbol manager returns a binary object.
					// An IOException leaves it null, which later skips the file and line lookup.
					addr2line = STBinutilsFactoryManager.getAddr2line(binary.getCPU(), binary.getPath().toOSString(),traceDecodeObject.getProject());
				} catch (IOException e) {
					Logging.logError("Exception occurred", e, "");
				}
			}
		}
        TableViewerLabelProvider labelProvider = new TableViewerLabelProvider(traceDecodeObject.getProject().getName());
        // The pre-increment in the condition makes line run from 1 to all inclusive, matching the
        // 1-based record numbers of the cache; with 3 records it reads 1, 2 and 3.
        for (int line = 0,all = CacheManagerSingleton.getOline(traceDecodeObject.getProname(),coreid); ++line <= all; ) {
			if (monitor.isCanceled()) {
				break;
			}
            TraceRecord value = TraceDataCache.getInstance().getTraceRecord(traceDecodeObject.getProname(),coreid,line);
			if(value != null){
				String addr = Common.hexToAddress(value.getAddr());
				// Ensures a 0x prefix, so "80000100" becomes "0x80000100"; both the disassembly
				// lookup and createAddress receive this string.
				addr = addr.startsWith("0x") ? addr : ("0x" + addr);
				TraceEntity entity = new TraceEntity();
				entity.setRecord(value.getRecord());
				entity.setCoreId(value.getCoreId());
				entity.setAddr(addr);
				// An address that was empty before prefixing is now just "0x" and skips the
				// disassembly lookup. A failed lookup is logged and leaves the instruction columns
				// empty.
				if (addr != null && !addr.equals("0x")) {
					BinaryEntity binaryEntity = null;
					try {
						binaryEntity = AnalyzeBinaryFile.readBinaryFile(traceDecodeObject.getProject(),binaryPath, addr);
					} catch (CoreException e) {
						Logging.logError("Exception occurred", e, "");
					}
					if (binaryEntity != null) {
						entity.setInstructionCode("0x" + binaryEntity.getInstructionCode());
						entity.setInstruction(binaryEntity.getInstruction());
					}
				}
				entity.setCPUClock(value.getCPUClock());
				entity.setClockDiff(value.getClockDiff());
				// The file path and line number come from STSymbolManager, and are filled only
				// when both the binary's address factory and the addr2line helper are available and
				// the record has an address.
				IAddress parentAddress = binary != null && !addr.equals("0x") ? binary.getAddressFactory().createAddress(addr) : null;
				if(parentAddress != null && addr2line != null) {
					String fileName = STSymbolManager.sharedInstance.getFileName(binary, parentAddress, traceDecodeObject.getProject());
					int lineNum = STSymbolManager.sharedInstance.getLineNumber(binary, parentAddress, traceDecodeObject.getProject());
					entity.setFilePath(fileName);
					entity.setSourceLineNum(lineNum);
				}
				entity.setException(value.getException());
			    String[] cells = new String[headers.length];
			    for(int i = 0 ; i < headers.length; i++ ){
			    	// Each cell is wrapped in double quotes so that commas inside instruction text
			    	// or paths stay within one CSV column.
			    	cells[i] = "\"" + labelProvider.getColumnText(entity,i) + "\"";
			    }
			    try {
					// A failed write is logged and makes the export fail; the loop moves on to the
					// next record.
					bufferedWriter.write(String.join(",",cells)+"\n");
				} catch (IOException e) {
					Logging.logError("Exception occurred", e, "");
					saved = false;
				}
			}
        }
	    try {
	    	// The buffered writer is closed first so its pending data is flushed into the file
	    	// writer before that writer is closed.
	    	bufferedWriter.close();
	    	fileWriter.close();
        } catch (IOException e) {
        	Logging.logError("Exception occurred", e, "");
        	saved = false;
        }
		if(addr2line != null) {
			addr2line.dispose();
		}
		// Clears the shared STSymbolManager state after all rows are written. This also runs after
		// cancellation, because the loop only breaks out on cancel.
		STSymbolManager.sharedInstance.reset();
		return saved;
	}
}
