/*
 * Decodes a project's trace data for one thread in a background workspace job via
 * TraceFileOperate.decodeTraceFile. The TabTrace view stays disabled from doJob until the job
 * ends, and is then refreshed.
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
 * TraceDecodeJob which is used to decode and show surface data.
 */
public class TraceDecodeJob extends WorkspaceJob {

	public TraceDecodeJob(String name) {
		super(name);
	}

	/**
	 * The project and thread id of the doJob call that created this job.
	 */
	IProject project;
	String tprojectThreadID;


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
			TraceFileOperate.decodeTraceFile(getProject(), tprojectThreadID, monitor);

			// Checked after decoding returns; throwing makes runInWorkspace end without returning
			// OK_STATUS, while finally still restores the view.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			monitor.worked(100);

		} finally {

			// cleanup
			monitor.done();
			if (TabTrace.getInstance() != null) {
				TabTrace.getInstance().doRefreshSurface();
				TabTrace.getInstance().setEnabled(true);
			}
		}

		return Status.OK_STATUS;
	}

	public static TraceDecodeJob doJob(IProject project, String iprojectThreadID) {
		if (TabTrace.getInstance() != null) {
			TabTrace.getInstance().setEnabled(false);
		}

		TraceDecodeJob job = new TraceDecodeJob(project.getName() + " trace is decoding");
		job.tprojectThreadID = iprojectThreadID;
		job.setProject(project);
		// the rule falls back to the whole workspace
		ISchedulingRule rule = null;
		if (rule == null) {
			rule = ResourcesPlugin.getWorkspace().getRoot();
		}
		// The rule is always the workspace root, so the job runs only when no other job holds a
		// conflicting workspace rule.
		job.setRule(rule);
		job.schedule();

		return job;
	}
}
