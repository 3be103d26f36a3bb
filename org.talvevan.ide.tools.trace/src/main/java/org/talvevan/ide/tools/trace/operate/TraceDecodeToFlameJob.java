/*
 * Turns a local trace into a flame graph in a background workspace job through
 * TraceToFlame.doDecode, disabling the TabTrace view while it runs. Unlike the other decode jobs
 * it does not refresh the view. Instead it notifies the view through decodeTraceToFlameFinish when
 * the job ends without being canceled.
 */
package org.talvevan.ide.tools.trace.operate;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.talvevan.ide.tools.trace.flame.TraceToFlame;
import org.talvevan.ide.tools.trace.gdb.setting.LocalTrace;
import org.talvevan.ide.tools.trace.ui.TabTrace;
import org.talvevan.ide.tools.trace.utils.TraceCommon;

public class TraceDecodeToFlameJob extends WorkspaceJob {

	/**
	 * Set by the doJob call that created this job.
	 */
	LocalTrace localtrace;

	public TraceDecodeToFlameJob(String name) {
		super(name);
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws OperationCanceledException {
		monitor.beginTask("Decoding trace to Flame Graph...", IProgressMonitor.UNKNOWN);
		
		try {
			String proname = TraceCommon.getNameFromPath(localtrace.getELFPath());
			TraceToFlame.doDecode(proname, localtrace, monitor);

			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			monitor.worked(100);
		} finally {
			// cleanup
			monitor.done();
			
			// The finish callback runs whenever the monitor is not canceled, including when
			// doDecode threw; the re-enabling below happens in every case.
			if (!monitor.isCanceled()) {
				if (TabTrace.getInstance() != null) {
					TabTrace.getInstance().decodeTraceToFlameFinish(localtrace.getTraceHart());
				}
			}

			if (TabTrace.getInstance() != null) {
				TabTrace.getInstance().setEnabled(true);
			}
		}
		return Status.OK_STATUS;
	}

	public static TraceDecodeToFlameJob doJob(LocalTrace ltrace) {
		// The project name here only labels the job; runInWorkspace derives it again from the same
		// ELF path.
		String proname = TraceCommon.getNameFromPath(ltrace.getELFPath());

		if (TabTrace.getInstance() != null) {
			TabTrace.getInstance().setEnabled(false);
		}
		TraceDecodeToFlameJob job = new TraceDecodeToFlameJob(proname + "'s trace data into Flame Graph is decoding");
		job.localtrace = ltrace;
		// the rule falls back to the whole workspace
		ISchedulingRule rule = null;
		if (rule == null) {
			rule = ResourcesPlugin.getWorkspace().getRoot();
		}
		job.setRule(rule);
		job.schedule();

		return job;
	}
}
