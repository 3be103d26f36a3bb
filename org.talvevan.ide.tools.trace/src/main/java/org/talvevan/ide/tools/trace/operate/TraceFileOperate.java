/*
 * Decodes a trace dump into a shared cache and serves its records to the UI in fixed-size pages.
 * decodeTraceFile builds a TraceConfig from either a LocalTrace or the project's preference store,
 * checks that the ELF, trace and objdump files exist, and runs LoadTraceForAll.doLoadTrace. It
 * reports success only if CacheManagerSingleton then holds records for that name and hart.
 * getTraceFromCache skips decoding when records are already cached. The page helpers derive their
 * counts from the cached total, getTraceListByPage turns one page of TraceRecords into TraceEntity
 * rows with source and instruction details, and the rest open editors or the trace view.
 */
package org.talvevan.ide.tools.trace.operate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.linuxtools.binutils.utils.RVAddr2line;
import org.eclipse.linuxtools.binutils.utils.STBinutilsFactoryManager;
import org.eclipse.linuxtools.binutils.utils.STSymbolManager;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.Common;
import org.talvevan.ide.tools.trace.bfd.data.CacheManagerSingleton;
import org.talvevan.ide.tools.trace.bfd.data.LoadTraceForAll;
import org.talvevan.ide.tools.trace.bfd.data.TraceDataCache;
import org.talvevan.ide.tools.trace.bfd.data.TraceEntity;
import org.talvevan.ide.tools.trace.bfd.data.TraceRecord;
import org.talvevan.ide.tools.trace.gdb.setting.LocalTrace;
import org.talvevan.ide.tools.trace.gdb.setting.TraceConfig;
import org.talvevan.ide.tools.trace.gdb.setting.TracePreferenceStore;
import org.talvevan.ide.tools.trace.gdb.utils.TraceCommandFactory;
import org.talvevan.ide.tools.trace.gdb.utils.TraceOperateFactory;
import org.talvevan.ide.tools.trace.utils.AnalyzeBinaryFile;
import org.talvevan.ide.tools.trace.utils.BinaryEntity;
import org.talvevan.ide.tools.trace.utils.GCCBinutilsFactory;
import org.talvevan.ide.tools.trace.utils.STAddr2Assembly;
import org.talvevan.ide.tools.trace.utils.TraceCommon;

/**
 * All members are static; the page helpers and getTraceListByPage share pagesize, so changing it
 * changes how many pages there are and which record numbers each page holds.
 */
public class TraceFileOperate {
	// receiver trace data record size per page
	public static int pagesize = 5000; 

	/**
	 * Captured once, when the class is first initialised, so it holds whichever window was active
	 * at that moment, and initialising the class needs a running workbench.
	 */
	public static IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

	/**
	 * Number of trace records, taken from the trace data cache or, if empty,
	 * from the cache manager
	 * 
	 * @param sproject
	 * @param coreid   core ID
	 * @return
	 */
	private static int resolveRecordCount(String sproject, String coreid) {
		int ret = 0;
		// TraceDataCache is asked first; a zero or negative count falls back to
		// CacheManagerSingleton, so the result is 0 or less only when neither holds records for
		// this project and core.
		ret = TraceDataCache.getInstance().getOline(sproject, coreid);
		if (ret <= 0) {
			ret = CacheManagerSingleton.getOline(sproject, coreid);
		}

		return ret;
	}

	/**
	 * Builds the list of page labels, one per pagesize records
	 * 
	 * @param sproject
	 * @return
	 */
	public static String[] getTracePageList(String sproject, String coreid) {
		String[] pageList;
		if (sproject != null && resolveRecordCount(sproject, coreid) > 0) {
			// Worked example: 12001 records / 5000 = 2.4002, and ceil gives 3 pages labelled Page
			// 1 to Page 3; exactly 10000 records give 2 pages.
			double result = (double) resolveRecordCount(sproject, coreid) / pagesize;
			// Returns the smallest integer greater than or equal to this decimal value
			int allpage = (int) Math.ceil(result);
			pageList = new String[allpage];
			for (int i = 0; i < allpage; i++) {
				pageList[i] = "Page " + (i + 1);
			}
		} else {
			// A null project or no records yields an empty array rather than null, so callers can
			// loop over the result without a check.
			pageList = new String[0];
		}

		return pageList;
	}

	/**
	 * Gives the same count as the length of the getTracePageList array, and 0 when the project is
	 * null or nothing is cached.
	 */
	public static int getTraceTotalPage(String sproject, String coreid) {
		int totalpage;
		if (sproject != null && resolveRecordCount(sproject, coreid) > 0) {
			double result = (double) resolveRecordCount(sproject, coreid) / pagesize;
			// Returns the smallest integer greater than or equal to this decimal value
			totalpage = (int) Math.ceil(result);
		} else {
			totalpage = 0;
		}

		return totalpage;
	}

	/**
	 * Returns the resolved record count, or 0 for a null project or a non-positive count, so the
	 * result is never negative.
	 */
	public static int getTraceTotalRecords(String sproject, String coreid) {
		int totalrecords;
		if (sproject != null && resolveRecordCount(sproject, coreid) > 0) {
			totalrecords = resolveRecordCount(sproject, coreid);
		} else {
			totalrecords = 0;
		}

		return totalrecords;
	}

	/**
	 * Load data according to the number of pages
	 * 
	 * @param sproject
	 * @param binary
	 * @param page
	 * @return
	 */
	public static List<TraceEntity> getTraceListByPage(String sproject, IBinaryParser.IBinaryObject binary,
			String coreid, int page) {
		List<TraceEntity> traceEntityList = new ArrayList<>();
		long startTime = System.currentTimeMillis();

		// gcc-*-addr2line --  tool for translate addresses into file names and line
		// numbers
		RVAddr2line addr2line = null;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IProject project = root.getProject(sproject);

		// if no binary object is given, get the project's default binary
		if (binary == null) {
			// Falls back to the project's default binary; if none is found, binary stays null and
			// the method returns an empty list.
			String binaryPath = Common.getDefaultBinary(project);
			if (binaryPath != null) {
				binary = STSymbolManager.sharedInstance.getBinaryObject(new Path(binaryPath));
			}
		}
		// If the project exists, addr2line is created for the project's toolchain
		if (binary != null && project.exists()) {
			try {
				addr2line = STBinutilsFactoryManager.getAddr2line(binary.getCPU(), binary.getPath().toOSString(),
						project);
			} catch (IOException e) {
				Logging.logError("Exception occurred", e, "");
			}
		} else if (binary != null) {
			// If the project does not exist, a generic GCC addr2line is used
			GCCBinutilsFactory gccFactory = new GCCBinutilsFactory();
			try {
				addr2line = gccFactory.getAddr2line(binary.getPath().toOSString());
			} catch (IOException e) {
				Logging.logError("Exception occurred", e, "");
			}
		}

		// Rows are produced only when CacheManagerSingleton reports records for this project and
		// core, but the records themselves are read from TraceDataCache.
		if (CacheManagerSingleton.getOline(sproject, coreid) > 0 && binary != null) {
			// assignment var keys form param page
			int start = page * pagesize + 1;
			List<Integer> keys = new ArrayList<>();

			// read pages from table start to end
			for (int j = start; j < start + pagesize; j++) {
				keys.add(j);
				// Sets the trace relation data to the traceEntity property
				TraceRecord traceRecord = TraceDataCache.getInstance().getTraceRecord(sproject, coreid, j);

				// A null record is skipped rather than added as an empty row, so a page can return
				// fewer than pagesize entries.
				if (traceRecord != null) {
					// The address is passed to the address converter to load the relevant
					// information
					String addr = Common.hexToAddress(traceRecord.getAddr());

					// traceEntity is table line data
					TraceEntity traceEntity = new TraceEntity();
					traceEntity.setRecord(traceRecord.getRecord());
					traceEntity.setCoreId(traceRecord.getCoreId());
					traceEntity.setAddr(Common.hexToAddress(traceRecord.getAddr()));
					traceEntity.setCPUClock(traceRecord.getCPUClock());
					traceEntity.setClockDiff(traceRecord.getClockDiff());

					// Sets the line and file information of the trace
					addr = addr.startsWith("0x") ? addr : "0x" + addr;
					IAddress parentAddress = binary.getAddressFactory().createAddress(addr);
					if (parentAddress != null && addr2line != null) {
						try {
							String fileName = addr2line.getFileName(parentAddress);
							int lineNum = addr2line.getLineNumber(parentAddress);
							traceEntity.setFilePath(fileName);
							traceEntity.setSourceLineNum(lineNum);
						} catch (IOException e) {
							Logging.logError("Exception occurred", e, "");
						}
					}

					// The instruction information is set according to the address position
					if (addr != null && !addr.equals("0x")) {
						BinaryEntity binaryEntity = null;
						try {
							binaryEntity = AnalyzeBinaryFile.readBinaryFile(project, binary.getPath().toString(), addr);
						} catch (CoreException e) {
							Logging.logError("Exception occurred", e, "");
						}
						if (binaryEntity != null) {
							traceEntity.setInstructionCode(binaryEntity.getInstructionCode());
							traceEntity.setInstruction(binaryEntity.getInstruction());
						}
					}
					traceEntityList.add(traceEntity);
				}
			}

			// The addr2line helper is disposed once per page, after every row has been resolved,
			// rather than once per record.
			if (addr2line != null) {
				addr2line.dispose();
			}

			// clear address information
			STSymbolManager.sharedInstance.reset();
			Logging.logDebug("STSymbolManager.sharedInstance.reset()", "org.talvevan.ide.tools.trace");

		} else if (addr2line != null) {
			// No records to resolve: the helper opened above is released all the same.
			addr2line.dispose();
		}

		// timing
		long endTime = System.currentTimeMillis();
		long elapsedTime = endTime - startTime;
		// Example: 125000 ms gives minutes 2 and seconds 5; seconds wrap at 60 because the minutes
		// carry the rest.
		long seconds = elapsedTime / 1000 % 60;
		long minutes = elapsedTime / (1000 * 60);
		Logging.sys("[LOG] " + page + "， 程序运行时间： " + minutes + "分 " + seconds + "秒");

		return traceEntityList;
	}

	
	/**
	 * decodeTraceFile
	 * 
	 * @param ltrace
	 * @param monitor
	 * @return
	 */
	public static boolean decodeTraceFile(LocalTrace ltrace, IProgressMonitor monitor) {
		boolean ret = false;
		// Decode settings come from the LocalTrace; only the mode type is read from the project's
		// preference store.
		TraceConfig traceconfig = new TraceConfig();
		traceconfig.setTraceHartID(ltrace.getTraceHart());
		traceconfig.setTraceTDASize(ltrace.getTraceTDASize());
		traceconfig.setDecodeMode(ltrace.getDecodeMode());
		traceconfig.setDecodeFrom(ltrace.getDecodeFrom());
		traceconfig.setDecodeTo(ltrace.getDecodeTo());
		
		// Without a project, the mode type stays atb2axi, which takes the non-bundle branch below.
		String modeTypeLocal = "atb2axi";
		if (ltrace.getProject() != null) {
			TracePreferenceStore tScopedStore = new TracePreferenceStore(ltrace.getProject());
		
			modeTypeLocal = tScopedStore.getTraceModeTypePreferenceStore();
		}
		// Only bundle mode takes the TS size, data trace and context size from the input; every
		// other mode uses the fixed values 13, 0 and 0.
		if ("bundle".equals(modeTypeLocal)) {
			traceconfig.setTSSize(ltrace.getTSSize());
			traceconfig.setDatatrace(ltrace.getDatatrace());
			traceconfig.setContextSize(ltrace.getContextSize());
		} else {
			traceconfig.setTSSize(13);
			traceconfig.setDatatrace(0);
			traceconfig.setContextSize(0);
		}
		
		String elfFile = ltrace.getELFPath();
		String traceFile = ltrace.getTracePath();
		String objdumpPath = ltrace.getObjdumpPath();
		// If any of the ELF, trace or objdump files is missing, the method returns false before
		// anything is decoded or cached.
		if (!new File(elfFile).exists()) {
			return false;
		}
		if (!new File(traceFile).exists()) {
			return false;
		}
		if (!new File(objdumpPath).exists()) {
			return false;
		}

		// get trace unique name
		String proname = TraceCommon.getNameFromPath(elfFile);
		// get the initial name of trace
		String tracetxtFile = TraceCommon.getTraceNameFromPath(traceFile, ltrace.getTraceHart());

		if (new File(elfFile).exists() && new File(traceFile).exists() && new File(objdumpPath).exists()) {
			// An empty hart ID returns false without decoding.
			if (traceconfig.getTraceHartID().length() > 0) {
				traceconfig.setELFPath(elfFile);
				traceconfig.setRTDPath(traceFile);
				traceconfig.setDumpPath(objdumpPath);
				traceconfig.setTraceTxtPath(tracetxtFile);
				// Records of an earlier decode are dropped first, so a load that fails leaves none.
				CacheManagerSingleton.clearCacheByProjectCoreId(proname, traceconfig.getTraceHartID());
				TraceDataCache.getInstance().clear(proname, traceconfig.getTraceHartID());
				try {
					// Exceptions are logged, not rethrown; the cached record count alone decides
					// the result, so a load that throws after caching records still returns true.
					LoadTraceForAll.doLoadTrace(proname, traceconfig, monitor);
				} catch (Exception e1) {
					Logging.logError("Exception occurred", e1, "");
				}
				if (CacheManagerSingleton.getOline(proname, traceconfig.getTraceHartID()) > 0) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				ret = false;
			}

		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * decodeTraceFile
	 * 
	 * @param project
	 * @return
	 */
	public static boolean decodeTraceFile(IProject project,String projectThreadID, IProgressMonitor monitor) {
		boolean ret = false;
		
		// get Scoped Scope TracePreferenceStore
		TracePreferenceStore tScopedStore = new TracePreferenceStore(project);
		// The thread ID is set on the store before any of its getters are called below.
		tScopedStore.setThreadID(projectThreadID);
		// get trace hart id
		String hartID = String.valueOf(tScopedStore.getTraceHartIDPreferenceStore());
		
		// clear save in cache
		if (hartID.length() > 0) {
			// Clearing this hart's old records first means the count checked after decoding
			// reflects only this run, not an earlier decode.
			CacheManagerSingleton.clearCacheByProjectCoreId(project.getName(), hartID);
		}
		
		
		final TraceConfig traceconfig = new TraceConfig();
		traceconfig.setTraceHartID(hartID);
		traceconfig.setTraceTDASize(tScopedStore.getTraceTDASizePreferenceStore());
		traceconfig.setDecodeMode(tScopedStore.getTraceDecodeModePreferenceStore());
		traceconfig.setDecodeFrom(tScopedStore.getTraceDecodeFromPreferenceStore());
		traceconfig.setDecodeTo(tScopedStore.getTraceDecodeToPreferenceStore());

		// The same bundle rule as the LocalTrace variant applies, with the values read from the
		// preference store.
		String modeType = tScopedStore.getTraceModeTypePreferenceStore();
		if ("bundle".equals(modeType)) {
			traceconfig.setTSSize(tScopedStore.getTraceTSSizePreferenceStore());
			traceconfig.setDatatrace(tScopedStore.getTraceHartDatatracePreferenceStore());
			traceconfig.setContextSize(tScopedStore.getTraceContextSizePreferenceStore());
		} else {
			traceconfig.setTSSize(13);
			traceconfig.setDatatrace(0);
			traceconfig.setContextSize(0);
		}
		// prepare for analyze trace started
		String elfFile = TraceCommon.getElfFile(project);
		
		// The raw trace file and the per-hart text output path both come from the project's dump
		// operation.
		TraceOperateFactory traceOperateDump = TraceCommandFactory.createDump(project);
		String traceFile = traceOperateDump.getDumpFile();
		String tracetxtFile = traceOperateDump.getTraceTxtFile(hartID);
		
		String objdumpPath = TraceCommon.getToolChainGCCBinPath(project, "objdump");
		if (!new File(elfFile).exists()) {
			return false;
		}
		if (!new File(traceFile).exists()) {
			return false;
		}
		if (!new File(objdumpPath).exists()) {
			return false;
		}

		if (new File(elfFile).exists() && new File(traceFile).exists() && new File(objdumpPath).exists()) {
			if (traceconfig.getTraceHartID().length() > 0) {
				traceconfig.setELFPath(elfFile);
				traceconfig.setRTDPath(traceFile);
				traceconfig.setDumpPath(objdumpPath);
				traceconfig.setTraceTxtPath(tracetxtFile);
				CacheManagerSingleton.clearCacheByProjectCoreId(project.getName(), traceconfig.getTraceHartID());
				TraceDataCache.getInstance().clear(project.getName(), traceconfig.getTraceHartID());
				try {
					LoadTraceForAll.doLoadTrace(project.getName(), traceconfig, monitor);
				} catch (Exception e1) {
					Logging.logError("Exception occurred", e1, "");
				}
				// Success means doLoadTrace left records for this project name and hart in
				// CacheManagerSingleton.
				if (CacheManagerSingleton.getOline(project.getName(), traceconfig.getTraceHartID()) > 0) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				ret = false;
			}

		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * getTraceFromCache
	 * 
	 * @param project
	 * @return
	 */
	public static boolean getTraceFromCache(IProject project,String projectThreadID, IProgressMonitor monitor) {
		boolean ret = false;
		// get Scoped Scope TracePreferenceStore
		TracePreferenceStore tScopedStore = new TracePreferenceStore(project);
		tScopedStore.setThreadID(projectThreadID);
		// get trace hart id
		String hartID = String.valueOf(tScopedStore.getTraceHartIDPreferenceStore());

		// Cached records make this return true without touching any files; otherwise a full decode
		// runs, which first clears this hart's cache.
		if (CacheManagerSingleton.getOline(project.getName(), hartID) > 0) {
			ret = true;
		} else {
			ret = decodeTraceFile(project, projectThreadID, monitor);
		}
		return ret;
	}

	/**
	 * setAttrbute By Line selection
	 * 
	 * @param project
	 * @param selection
	 */
	public static void setAttributeByLine(IProject project, IStructuredSelection selection) {
		// The first selected element must be a TraceEntity; if it is null, the method returns
		// without doing anything.
		TraceEntity p = (TraceEntity) selection.getFirstElement();
		if (p == null) {
			return;
		}
		int lineNumber = p.getSourceLineNum();
		String filePath = Common.formatPathBySystem(p.getFilePath());
		if (filePath != null && !filePath.isEmpty()) {
			try {
				// build an IFile object for the file path
				File pfile = new File(filePath);
				// getFileForLocation maps only paths inside the workspace, so a source file
				// outside it gives null and nothing is opened.
				IFile file = ResourcesPlugin.getWorkspace().getRoot()
						.getFileForLocation(new Path(pfile.getAbsolutePath()));

				// check if the file exists
				if (file != null && file.exists()) {
					// create a marker to hold the line number attribute
					IMarker marker = file.createMarker("org.eclipse.core.resources.textmarker");
					// set the line number attribute of the marker
					marker.setAttribute("lineNumber", lineNumber);

					// open the file at the marker
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					// openEditor with a marker opens the file and moves to the marker's
					// lineNumber; the marker is deleted right after, so it exists only for this
					// jump.
					IDE.openEditor(page, marker);
					marker.delete();
				}
			} catch (CoreException e) {
				Logging.logError("Exception occurred", e, "");
			}
		}
	}

	/**
	 * Open the assembly file of the link
	 * 
	 * @param project
	 * @param selection
	 */
	public static void openAssemblyFile(IProject project, IStructuredSelection selection) {
		TraceEntity p = (TraceEntity) selection.getFirstElement();
		if (p == null) {
			return;
		}
		// set lst path for opening the link file
		IPath fileIPath = project.getLocation().append("Debug")
				.append(project.getName() + ".lst");
		// fileIPath is the project's folder, then Debug/<project name>.lst; only this full path
		// is passed to STAddr2Assembly.
		String filePath = fileIPath.toString();

		// delete Absolution path head
		String baseProjectFileString = project.getWorkspace().getRoot().getLocation().append(project.getFullPath())
				.toString();
		if (filePath.contains(baseProjectFileString)) {
			// Stripping the project prefix leaves a string such as /Debug/demo.lst, which is only
			// checked for emptiness below.
			filePath = filePath.replace(baseProjectFileString, "");
		}

		// Is the file opened according to the path of the row
		if (filePath != null && !filePath.isEmpty()
				&& filePath != null && !filePath.isEmpty()) {
			// The selected row's address chooses the location to open in the listing file.
			STAddr2Assembly.openSourceFileAtLocation(project, fileIPath, p.getAddr());
		}
	}

	/**
	 * openFileByDefaultTextEditor
	 * 
	 * @param project
	 * @param filePath
	 */
	public static void openFileByDefaultTextEditor(IProject project, String filePath) {
		// build an IFile object for the file path
		File pfile = new File(filePath);
		// As in setAttributeByLine, a path outside the workspace yields null, and the file is not
		// opened.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(pfile.getAbsolutePath()));

		// Open a file based on the specified path
		if (file != null && file.exists()) {
			// The editor work is posted to the display thread with asyncExec, so this method
			// returns before the file opens and can be called from a non-UI thread.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// Marker to lock trace line
						IMarker marker = file.createMarker("org.eclipse.core.resources.textmarker");
						// The marker's lineNumber is 0, so gotoMarker lands at the top of the
						// file.
						marker.setAttribute("lineNumber", 0);
						// Pick up the system page
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
								.getActivePart().getSite().getPage();
						IEditorInput input = new FileEditorInput(file);
						String editorId = "org.eclipse.ui.DefaultTextEditor";
						IEditorPart editor = page.findEditor(input);
						// The file is opened with the default text editor id, so it opens as plain
						// text whatever its type.
						IDE.openEditor(page, file, editorId);
						IDE.gotoMarker(editor, marker);
					} catch (CoreException e) {
						Logging.logError("Exception occurred", e, "");
					}
				}
			});
		}
	}

	/**
	 * Opens or activates the trace view by its view id; a failure to create the view is logged,
	 * not thrown.
	 */
	public static void openTraceView() {
		// show the trace view in the active page
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			String id = "org.talvevan.ide.tools.trace.ui.TabTrace";
			page.showView(id);
		} catch (CoreException e) {
			Logging.logError("Exception occurred", e, "");
		}
	}

	
}
