/*
 * Runs a trace search in a background workspace job. scheduleJob disables the TabTrace UI and
 * schedules a job that holds the search parameters in final fields. runInWorkspace passes them to
 * TableTrace.searchTrace and hands the result map to TabTrace.searchTraceFinish unless the monitor
 * was canceled, then always re-enables the UI.
 */
package org.talvevan.ide.tools.trace.operate;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.talvevan.ide.tools.trace.ui.TabTrace;
import org.talvevan.ide.tools.trace.ui.TableTrace;

public class TraceSearchJob extends WorkspaceJob {

	private final String searchType;
	private final String projecName;
	private final String coreid;
	private final String keyword;
	private final int rpage;
	private final int rrow;

	public TraceSearchJob(String name, String searchType, String projecName, String coreid, String keyword, int rpage,
			int rrow) {
		super(name);
		this.searchType = searchType;
		this.projecName = projecName;
		this.coreid = coreid;
		this.keyword = keyword;
		this.rpage = rpage;
		this.rrow = rrow;
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws OperationCanceledException {
		// mark progress bar name
		monitor.beginTask("Searching trace...", IProgressMonitor.UNKNOWN); // set progress bar as UNKNOWN style

		// Starts as an empty map, so if searchTrace throws, the finally block still passes a map,
		// not null, to searchTraceFinish.
		Map<String, Object> searchresult = new HashMap<>();

		try {
			TableTrace tableTrace = new TableTrace();

			// search interests position
			searchresult = tableTrace.searchTrace(searchType, projecName, coreid, keyword, rpage, rrow, monitor);

			if (monitor.isCanceled()) {

			}

			// update progress bar
			monitor.worked(100);

		} finally {
			// refresh search result
			if (!monitor.isCanceled() && TabTrace.getInstance() != null) {
				TabTrace.getInstance().searchTraceFinish(searchresult);
			}

			// Re-enabled unconditionally, even when the search throws or is canceled, undoing the
			// disable done in scheduleJob.
			if (TabTrace.getInstance() != null) {
				TabTrace.getInstance().setEnabled(true);
			}

			monitor.done();
		}

		return Status.OK_STATUS;
	}

	/**
	 * Start ScheduleJob RunWorkSpaceJob
	 */
	public static TraceSearchJob scheduleJob(String searchType, String projecName, String coreid, String keyword,
			int rpage, int rrow) {
		// The UI is disabled before the job is scheduled; only the finally block in runInWorkspace
		// enables it again.
		if (TabTrace.getInstance() != null) {
			// disable inteface UI
			TabTrace.getInstance().setEnabled(false);
		}

		TraceSearchJob job = new TraceSearchJob("Trace Search", searchType, projecName, coreid, keyword, rpage, rrow);

		// The workspace root rule serialises this job with other jobs that hold a conflicting
		// workspace rule, such as the CSV export.
		ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRoot();
		job.setRule(rule);// lock the workspace root while the job runs
		job.schedule();

		return job;
	}
}
