/*
 * Drives the paged trace table: it loads one page of TraceEntity rows into a TableViewer, steps
 * the selection across page boundaries, and searches the whole cached trace of a core. Navigation
 * keeps its state in static fields (page, core ID, project name, binary, viewer), which
 * createPartControl, gotoUpLine and gotoDownLine overwrite. getPageEntries reads those fields to
 * fetch the current page from TraceFileOperate. The searches instead read TraceRecord objects from
 * TraceDataCache by absolute record number and return a map naming the hit page and row, without
 * touching the table.
 */
package org.talvevan.ide.tools.trace.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.Common;
import org.talvevan.ide.tools.trace.bfd.data.CacheManagerSingleton;
import org.talvevan.ide.tools.trace.bfd.data.TraceDataCache;
import org.talvevan.ide.tools.trace.bfd.data.TraceEntity;
import org.talvevan.ide.tools.trace.bfd.data.TraceRecord;
import org.talvevan.ide.tools.trace.operate.TraceFileOperate;
import org.talvevan.ide.tools.trace.utils.TraceCommon;

public class TableTrace {

	public TableTrace() {
	}

	/**
	 * Zero-based index of the page last requested from TraceFileOperate; gotoUpLine and
	 * gotoDownLine take it from the page combo and then change it by one.
	 */
	private static int page = 0;

	/**
	 * Set only by createPartControl and gotoDownLine; gotoUpLine reuses whatever value those left.
	 */
	private static String coreid;

	private static String projectName;

	private static IBinaryParser.IBinaryObject binary;

	private static TableViewer tableviewer;
	static List<TraceEntity> baseObject = new ArrayList<TraceEntity>();


	/**
	 * searchtype:searchDownLine  searchUpLine  searchInterrupt
	 * spage: start page
	 * srow: start row
	 * rpage: select page
	 * rrow: select row
	 * searched: finish
	 * */
	public Map<String, Object> searchTrace(String searchType, String projectName, String coreid, String keyword, int rpage, int rrow, IProgressMonitor monitor) {
		// 1) 根据遍历方向确定页的序列（向下：rpage → allpage → 0 → rpage；向上：rpage → 0 → allpage → rpage）
		// 2) 先从起点页的“起点行”遍历到终点行，再在后续页继续；若无结果再从另一端绕回到起点页
		switch (searchType) {
		case "searchInterrupt":
			return searchInterrupt(projectName, coreid, rpage, rrow, monitor, searchType);
		case "searchUpLine":
			return searchUpLine(projectName, coreid, keyword, rpage, rrow, monitor, searchType);
		// Any other search type, including an unknown string, runs the downward keyword search.
		case "searchDownLine":
		default:
			return searchDownLine(projectName, coreid, keyword, rpage, rrow, monitor, searchType);
		}
	}

	/**
	 * Finds the next record flagged as an exception after the selected row, scanning forward to
	 * the last page and then wrapping from record 0 back to the selected row. The map always holds
	 * searchtype, spage, srow, rpage, rrow and searched. These defaults are put first, so an early
	 * return reports searched false together with the caller's own rpage and rrow.
	 */
	public Map<String, Object> searchInterrupt(String projectName, String coreid, int rpage, int rrow, IProgressMonitor monitor, String searchType) {
		int pagesize = TraceFileOperate.pagesize;
		int totalTraces = CacheManagerSingleton.getOline(projectName, coreid);
		double totalPagesDouble = (double) totalTraces / (double) pagesize;
		// Rounds up so that a partial last page counts; 250 records with a page size of 100 give 3
		// pages.
		int allpage = (int) Math.ceil(totalPagesDouble);
		int spage = 0;
		int srow = 0;
		boolean searched = false;
		Map<String, Object> result = new HashMap<>();
		result.put("searchtype", searchType);
		result.put("spage", spage);
		result.put("srow", srow);
		result.put("rpage", rpage);
		result.put("rrow", rrow);
		result.put("searched", searched);
		if (projectName == null || coreid == null) {
			return result;
		}

		// With no record map for this project and core there is nothing cached to scan, so the
		// default result is returned.
		if (TraceDataCache.getInstance().getTraceRecordMap(projectName, coreid) == null) {
			return result;
		}

		// 1) pages rpage -> allpage, starting after the selected row on rpage
		for (int p = rpage; p <= allpage; p++) {
			// This outer check is needed because the inner break only leaves the row loop;
			// cancellation is polled both per page and per record.
			if (searched || monitor.isCanceled()) {
				break;
			}
			// Record numbers here are absolute across pages. On the selected page the scan starts
			// past the selected row: with page size 100, rpage 2 and rrow 5, startrow is 206 and
			// the inner loop tests records 207 to 300. A later page p tests p*100+1 to (p+1)*100.
			int startrow = (p == rpage) ? (rpage * pagesize + (rrow + 1)) : (p * pagesize);
			int endrow = (p + 1) * pagesize;
			for (int r = startrow + 1; r <= endrow; r++) {
				if (monitor.isCanceled()) {
					break;
				}
				TraceRecord record = TraceDataCache.getInstance().getTraceRecord(projectName, coreid, r);
				if (record != null && record.getException()) {
					spage = p;
					// Converts the absolute record back to a row within its page; record 207 with
					// page size 100 gives 7 - 1 = 6.
					srow = (r - 1) % pagesize;
					searched = true;
					break;
				}
			}
		}

		if (!searched) {
			// 2) wrap around: pages 0..rpage, ascending, stopping before the selected row on rpage
			for (int p = 0; p <= rpage; p++) {
				if (searched || monitor.isCanceled()) {
					break;
				}
				int startrow = p * pagesize + 1;
				// The wrap pass covers pages 0 to rpage in ascending order and ends at the selected
				// row, so a lone match is found there. With page size 100, rpage 2 and rrow 5 it
				// tests records 1 to 100, then 101 to 200, then 201 to 206.
				int endrow = (p == rpage) ? (rpage * pagesize + rrow + 1) : ((p + 1) * pagesize);
				for (int r = startrow; r <= endrow; r++) {
					if (monitor.isCanceled()) {
						break;
					}
					TraceRecord record = TraceDataCache.getInstance().getTraceRecord(projectName, coreid, r);
					if (record != null && record.getException()) {
						spage = p;
						srow = (r - 1) % pagesize;
						searched = true;
						break;
					}
				}
			}
		}

		result.put("spage", spage);
		result.put("srow", srow);
		result.put("rpage", rpage);
		result.put("rrow", rrow);
		result.put("searched", searched);
		return result;
	}

	/**
	 * Uses the same page walk and result map as searchInterrupt. Here a record matches when its
	 * address, converted by Common.hexToAddress, contains the keyword as a plain case-sensitive
	 * substring.
	 */
	public Map<String, Object> searchDownLine(String projectName, String coreid, String keyword, int rpage, int rrow, IProgressMonitor monitor, String searchType) {
		int pagesize = TraceFileOperate.pagesize;
		int totalTraces = CacheManagerSingleton.getOline(projectName, coreid);
		double totalPagesDouble = (double) totalTraces / (double) pagesize;
		int allpage = (int) Math.ceil(totalPagesDouble);
		int spage = 0;
		int srow = 0;
		boolean searched = false;
		Map<String, Object> result = new HashMap<>();
		result.put("searchtype", searchType);
		result.put("spage", spage);
		result.put("srow", srow);
		result.put("rpage", rpage);
		result.put("rrow", rrow);
		result.put("searched", searched);
		if (projectName == null || coreid == null) {
			return result;
		}

		if (TraceDataCache.getInstance().getTraceRecordMap(projectName, coreid) == null) {
			return result;
		}

		for (int p = rpage; p <= allpage; p++) {
			if (searched || monitor.isCanceled()) {
				break;
			}
			int startrow = (p == rpage) ? (rpage * pagesize + (rrow + 1)) : (p * pagesize);
			int endrow = (p + 1) * pagesize;
			for (int r = startrow + 1; r <= endrow; r++) {
				if (monitor.isCanceled()) {
					break;
				}
				TraceRecord record = TraceDataCache.getInstance().getTraceRecord(projectName, coreid, r);
				if (record != null) {
					// A record missing from the cache, or whose address converts to null, is
					// skipped and the scan continues.
					String addr = Common.hexToAddress(record.getAddr());
					if (addr != null && addr.contains(keyword)) {
						spage = p;
						srow = (r - 1) % pagesize;
						searched = true;
						break;
					}
				}
			}
		}

		if (!searched) {
			// Wrap around: pages 0..rpage, ascending, stopping before the selected row on rpage
			for (int p = 0; p <= rpage; p++) {
				if (searched || monitor.isCanceled()) {
					break;
				}
				int startrow = p * pagesize + 1;
				int endrow = (p == rpage) ? (rpage * pagesize + rrow + 1) : ((p + 1) * pagesize);
				for (int r = startrow; r <= endrow; r++) {
					if (monitor.isCanceled()) {
						break;
					}
					TraceRecord record = TraceDataCache.getInstance().getTraceRecord(projectName, coreid, r);
					if (record != null) {
						String addr = Common.hexToAddress(record.getAddr());
						if (addr != null && addr.contains(keyword)) {
							spage = p;
							srow = (r - 1) % pagesize;
							searched = true;
							break;
						}
					}
				}
			}
		}

		result.put("spage", spage);
		result.put("srow", srow);
		result.put("rpage", rpage);
		result.put("rrow", rrow);
		result.put("searched", searched);
		return result;
	}

	/**
	 * Keyword search in the upward direction: it walks from the selected row down to page 0, then
	 * wraps from the last page back down to the selected page, filling the same result map as the
	 * other searches.
	 */
	public Map<String, Object> searchUpLine(String projectName, String coreid, String keyword, int rpage, int rrow, IProgressMonitor monitor, String searchType) {
		int pagesize = TraceFileOperate.pagesize;
		int totalTraces = CacheManagerSingleton.getOline(projectName, coreid);
		double totalPagesDouble = (double) totalTraces / (double) pagesize;
		int allpage = (int) Math.ceil(totalPagesDouble);
		int spage = 0;
		int srow = 0;
		boolean searched = false;
		Map<String, Object> result = new HashMap<>();
		result.put("searchtype", searchType);
		result.put("spage", spage);
		result.put("srow", srow);
		result.put("rpage", rpage);
		result.put("rrow", rrow);
		result.put("searched", searched);
		if (projectName == null || coreid == null) {
			return result;
		}

		if (TraceDataCache.getInstance().getTraceRecordMap(projectName, coreid) == null) {
			return result;
		}

		// 1) pages rpage -> 0, descending, starting at the selected row on rpage
		for (int p = rpage; p >= 0; p--) {
			if (searched || monitor.isCanceled()) {
				break;
			}
			// On the selected page the scan starts at the selected row and descends to the page's
			// first record; rpage 2, rrow 5 and page size 100 test records 205 down to 201. An
			// earlier page p tests p*100+100 down to p*100+1.
			int startrow = (p == rpage) ? (p * pagesize + rrow) : (p * pagesize + pagesize);
			int endrow = p * pagesize + 1;
			for (int r = startrow; r >= endrow; r--) {
				if (monitor.isCanceled()) {
					break;
				}
				TraceRecord record = TraceDataCache.getInstance().getTraceRecord(projectName, coreid, r);
				if (record != null) {
					String addr = Common.hexToAddress(record.getAddr());
					if (addr != null && addr.contains(keyword)) {
						spage = p;
						srow = (r - 1) % pagesize;
						searched = true;
						break;
					}
				}
			}
		}

		if (!searched) {
			// 2) wrap around: pages allpage..rpage, descending, from startrow-1 down to endrow
			for (int p = allpage; p >= rpage; p--) {
				if (searched || monitor.isCanceled()) {
					break;
				}
				int startrow = p * pagesize + pagesize;
				// The wrap pass starts at allpage and descends to rpage. On the selected page it
				// ends at the selected row's record, so with rpage 2, rrow 5 and page size 100 it
				// tests records 300 down to 206.
				int endrow = (p == rpage) ? (p * pagesize + rrow + 1) : (p * pagesize + 1);
				for (int r = startrow; r >= endrow; r--) {
					if (monitor.isCanceled()) {
						break;
					}
					TraceRecord record = TraceDataCache.getInstance().getTraceRecord(projectName, coreid, r);
					if (record != null) {
						String addr = Common.hexToAddress(record.getAddr());
						if (addr != null && addr.contains(keyword)) {
							spage = p;
							srow = (r - 1) % pagesize;
							searched = true;
							break;
						}
					}
				}
			}
		}

		result.put("spage", spage);
		result.put("srow", srow);
		result.put("rpage", rpage);
		result.put("rrow", rrow);
		result.put("searched", searched);
		return result;
	}

	/**
	 * Moves the selection one row up. If the selection is already at row 0 of a page after the
	 * first, it reads the page from the combo, steps back one page, loads that page into the viewer
	 * and selects its last row, pagesize - 1; row 0 of the first page stays selected. The core ID is not updated here, so the page is
	 * loaded for the core stored by an earlier call.
	 */
	public void gotoUpLine(String pname, IBinaryParser.IBinaryObject cbinary, TableViewer viewer, int selectionIndex, Combo combo) {
		int pagesize = TraceFileOperate.pagesize;
		if (pname != null) {
			projectName = pname;
		}
		binary = cbinary;
		tableviewer = viewer;
		int newIndex = selectionIndex - 1;
		if (newIndex < 0 && combo.getSelectionIndex() > 0) {
			page = combo.getSelectionIndex() > 0 ? combo.getSelectionIndex() : 0;
			page--;
			tableviewer.setInput(getPageEntries());
			newIndex = pagesize - 1;
		}
		if (TabTrace.getInstance() != null) {
			TabTrace.getInstance().setTableSelection(newIndex);
		}
		// The combo is synced to page on every call. When no page change happened, page still
		// holds the value from the previous navigation call.
		combo.select(page);
	}

	/**
	 * Moves the selection one row down, and stepping past the last row of a page loads the next
	 * page. For example, with page size 100 and selection 99, newIndex becomes 100, page becomes the
	 * combo index plus 1, and the new page opens at row 0. On the last page the selection stays.
	 */
	public void gotoDownLine(String pname, IBinaryParser.IBinaryObject cbinary, TableViewer viewer, String icoreid, int selectionIndex, Combo combo) {
		int pagesize = TraceFileOperate.pagesize;
		coreid = icoreid;
		tableviewer = viewer;
		if (pname != null) {
			projectName = pname;
		}
		binary = cbinary;
		int newIndex = selectionIndex + 1;
		if (newIndex >= pagesize && combo.getSelectionIndex() < combo.getItemCount() - 1) {
			page = combo.getSelectionIndex() > 0 ? combo.getSelectionIndex() : 0;
			page++;
			tableviewer.setInput(getPageEntries());
			newIndex = 0;
		}
		if (TabTrace.getInstance() != null) {
			TabTrace.getInstance().setTableSelection(newIndex);
		}
		combo.select(page);
	}

	/**
	 * Stores project, binary, viewer, core and page in the shared static fields before loadData
	 * reads them; a null project name keeps the previous one.
	 */
	public void createPartControl(String pname, IBinaryParser.IBinaryObject cbinary, TableViewer viewer, String icoreid, int ipage) {
		if (pname != null) {
			projectName = pname;
		}
		binary = cbinary;
		tableviewer = viewer;
		coreid = icoreid;
		page = ipage;
		loadData();
	}

	/**
	 * syncExec runs the update on the UI thread and returns only after the viewer has the list and
	 * row 0 is selected, so this can be called from a non-UI thread.
	 */
	public void append(final List<TraceEntity> entries) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				tableviewer.setInput(entries);
				if (TabTrace.getInstance() != null) {
					TabTrace.getInstance().setTableSelection(0);
				}
			}
		});
	}

	private void loadData() {
		// An empty cache only raises a warning dialog; the page is still requested and shown
		// whenever the result is not null.
		if (CacheManagerSingleton.getOline(projectName, coreid) <= 0) {
			TraceCommon.tMessageDialog("The trace record is empty. Please check if there are any exceptions in the trace file!", null);
		}
		List<TraceEntity> traceEntity;
		traceEntity = getPageEntries();
		if (traceEntity != null) {
			append(traceEntity);
		}
	}

	/**
	 * Reads the static page, project, binary and core fields, and returns null when no project
	 * name has been stored yet.
	 */
	private static List<TraceEntity> getPageEntries() {
		if (projectName != null) {
			return TraceFileOperate.getTraceListByPage(projectName, binary, coreid, page);
		}
		return null;
	}

	/**
	 * Runs the runnable asynchronously on the UI thread and logs any exception it throws.
	 */
	public void runAsync(final Runnable runnable) {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				// Exceptions are caught inside the queued task because asyncExec returns before
				// the task runs, so the caller could never catch them; they are logged instead.
				try {
					runnable.run();
				} catch (Exception e) {
					Logging.logError("Exception occurred", e, "");
				}
			}
		});
	}

}
