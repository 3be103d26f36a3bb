/*
 * Decodes a local trace file described by a LocalTrace in a background workspace job through
 * TraceFileOperate.decodeTraceFile. The TabTrace view stays disabled from scheduling until the job
 * ends.
 */
package org.talvevan.ide.tools.trace.operate;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.talvevan.ide.tools.trace.gdb.setting.LocalTrace;
import org.talvevan.ide.tools.trace.ui.TabTrace;
import org.talvevan.ide.tools.trace.utils.TraceCommon;

public class LocalTraceDecodeJob extends WorkspaceJob {

	public LocalTraceDecodeJob(String name) {
		super(name);
	}
	
	/**
	 * Set by the doTraceDecode call that created this job.
	 */
	LocalTrace localtrace;

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws OperationCanceledException {
		monitor.beginTask("Do the trace decode job", IProgressMonitor.UNKNOWN);

		try {
			TraceFileOperate.decodeTraceFile(localtrace, monitor);
			
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			
			
			monitor.worked(100);
		} finally {
			
			//cleanup
			monitor.done();
			// Runs in finally, so the view is refreshed and re-enabled whether decoding finishes,
			// throws or is canceled.
			if(TabTrace.getInstance() != null) {
				TabTrace.getInstance().doRefreshSurface();
				TabTrace.getInstance().setEnabled(true);
			}
		}
		
		return Status.OK_STATUS;
	}

	public static LocalTraceDecodeJob doTraceDecode(LocalTrace ltrace) {
		// The name taken from the ELF path only labels the job.
		String proname = TraceCommon.getNameFromPath(ltrace.getELFPath());
		
		if(TabTrace.getInstance() != null) {
			TabTrace.getInstance().setEnabled(false);
		}
		
		LocalTraceDecodeJob job = new LocalTraceDecodeJob(proname + " trace is decoding");
		job.localtrace = ltrace;
		//the rule falls back to the whole workspace
		ISchedulingRule rule = null;
		if(rule == null) {
			rule = ResourcesPlugin.getWorkspace().getRoot();
		}
		job.setRule(rule);
		job.schedule();
		
		return job;
	}
}
