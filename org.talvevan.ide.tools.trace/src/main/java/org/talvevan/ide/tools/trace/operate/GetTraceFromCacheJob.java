/*
 * Runs TraceFileOperate.getTraceFromCache for a project and thread in a background workspace job.
 * The TabTrace view is disabled while the job runs, then refreshed and re-enabled afterwards.
 */
package org.talvevan.ide.tools.trace.operate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.talvevan.ide.tools.trace.ui.TabTrace;

/**
 * The WorkspaceJob, which is used to get trace data from cache file.
 */
public class GetTraceFromCacheJob extends WorkspaceJob {

	public GetTraceFromCacheJob(String name) {
		super(name);
	}

	/**
	 * The project and thread id of the getTraceFromCache call that created this job.
	 */
	IProject project;
	String projectThreadID;

	/**
	 * @param iproject the project to set
	 */
	public void setProject(IProject iproject) {
		project = iproject;
	}

	/**
	 * @return the project
	 */
	public IProject getProject() {
		return project;
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws OperationCanceledException {
		monitor.beginTask("Do the trace decode job", IProgressMonitor.UNKNOWN);

		try {
			TraceFileOperate.getTraceFromCache(getProject(), projectThreadID, monitor);

			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			monitor.worked(100);

		} finally {

			// cleanup
			monitor.done();
			// Runs in finally, so the view is refreshed and re-enabled even when decoding throws
			// or the job is canceled.
			if (TabTrace.getInstance() != null) {
				TabTrace.getInstance().doRefreshSurface();
				TabTrace.getInstance().setEnabled(true);
			}
		}

		return Status.OK_STATUS;
	}

	public static GetTraceFromCacheJob getTraceFromCache(IProject project, String iprojectThreadID) {
		if (TabTrace.getInstance() != null) {
			TabTrace.getInstance().setEnabled(false);
		}

		GetTraceFromCacheJob job = new GetTraceFromCacheJob(project.getName() + " trace is decoding");
		job.projectThreadID = iprojectThreadID;
		job.setProject(project);
		// the rule falls back to the whole workspace
		ISchedulingRule rule = null;
		if (rule == null) {
			rule = ResourcesPlugin.getWorkspace().getRoot();
		}
		// The rule always ends as the workspace root, which conflicts with every resource rule, so
		// this job waits for, and blocks, other jobs holding any workspace resource rule.
		job.setRule(rule);
		job.schedule();

		return job;
	}
}
