/*
 * Exports the trace table to a CSV file in a background workspace job. doJob stores the decode
 * object, viewer, core ID and path in static fields, disables the TabTrace UI and schedules the
 * job under the workspace root rule. runInWorkspace then calls TableTraceToCSV.saveTableToCSV with
 * those fields; its finally block re-enables the UI and reports the CSV path, saved or failed,
 * through saveTraceAsCSVFinish unless the job was canceled.
 */
package org.talvevan.ide.tools.trace.operate;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.viewers.TableViewer;
import org.talvevan.ide.tools.trace.ui.TabTrace;
import org.talvevan.ide.tools.trace.ui.TableTraceToCSV;
import org.talvevan.ide.tools.trace.ui.TraceDecodeObject;

public class TraceSaveAsCSVJob extends WorkspaceJob{

	/**
	 * Static and shared by every instance: each job reads the values from the most recent doJob
	 * call, not values captured when it was constructed.
	 */
	private static TableViewer viewer;
	private static String coreid;
	private static String csvpath;
	static TraceDecodeObject fTraceDecodeObject;	

	public TraceSaveAsCSVJob(String name) {
		super(name);
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws OperationCanceledException {
		// mark progress bar name
        monitor.beginTask("save trace as csv", IProgressMonitor.UNKNOWN); // set progress bar as UNKNOWN style
        
        boolean saved = false;
        try {
            // save trace data to the csv file
        	saved = TableTraceToCSV.saveTableToCSV(fTraceDecodeObject, viewer, coreid, csvpath, monitor);
            
            // A canceled run reports nothing; the finally block reports runs that were not
            // canceled.
            if (monitor.isCanceled()) {
            	throw new OperationCanceledException();
            }

            // update progress bar
            monitor.worked(100);
            
        } finally {
        	if (!monitor.isCanceled()) {
        		if (TabTrace.getInstance() != null) {
            		TabTrace.getInstance().saveTraceAsCSVFinish(csvpath, saved);
                }
        	}
        	
        	// The UI that doJob disabled is re-enabled in every case, including when
        	// saveTableToCSV throws.
        	if (TabTrace.getInstance() != null) {
        		TabTrace.getInstance().setEnabled(true);
        	}
            monitor.done();
        }
        
        monitor.done();
        
        return Status.OK_STATUS;
	}

	
	/**
	 * Start ScheduleJob RunWorkSpaceJob
	 */
	public static TraceSaveAsCSVJob doJob(TraceDecodeObject traceDecodeObject,TableViewer viewer,String coreid,String csvpath) {
		
		fTraceDecodeObject = traceDecodeObject;	
		setViewer(viewer);
		setCoreid(coreid);
		setCsvpath(csvpath);
		
		if (TabTrace.getInstance() != null) {
			// disable inteface UI
    		TabTrace.getInstance().setEnabled(false);
        }

		// fTraceDecodeObject must be non-null here, because its project name forms the job name.
		TraceSaveAsCSVJob job = new TraceSaveAsCSVJob(fTraceDecodeObject.getProname() + " trace save as csv");

		ISchedulingRule rule = null;
		if (rule == null) {
			// The workspace root rule makes this job wait for, and then block, other jobs that
			// hold a conflicting workspace rule.
			rule = ResourcesPlugin.getWorkspace().getRoot();
		}
		job.setRule(rule);
		job.schedule();

		return job;
	}

	public static TableViewer getViewer() {
		return viewer;
	}

	public static void setViewer(TableViewer viewer) {
		TraceSaveAsCSVJob.viewer = viewer;
	}

	public static String getCoreid() {
		return coreid;
	}

	public static void setCoreid(String coreid) {
		TraceSaveAsCSVJob.coreid = coreid;
	}

	public static String getCsvpath() {
		return csvpath;
	}

	public static void setCsvpath(String csvpath) {
		TraceSaveAsCSVJob.csvpath = csvpath;
	}
}
