/*
 * Builds the etrace dump command and exposes the file paths the dump produces. getTraceCommand
 * appends the dump path to the command text. getTraceTxtFile gives the per-core text file path in
 * the same Debug folder.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Implementation for "monitor nuclei etrace dump" debugger command.
 */
public class TraceOperateDump extends AbstractTraceOperate
{
	/**
	 * The current project.
	 */
	IProject project;

	/**
	 * Constructor.
	 *
	 * @param iproject the associated project
	 */
	public TraceOperateDump( IProject iproject )
	{
		traceOperate = "monitor nuclei etrace dump";	//$NON-NLS-1$
		project = iproject;
	}

	@Override
	public String getDumpFile()
	{
		if (project == null)
		{
			return null;
		}

		// The absolute path is the project's folder, then Debug/<project name>.trace.
		IPath projectPath = project.getLocation()
				.append("Debug") //$NON-NLS-1$
				.append(project.getName() + ".trace"); //$NON-NLS-1$

		return projectPath.toString();
	}

	@Override
	public String getTraceTxtFile( String hartID )
	{
		if (project == null)
		{
			return null;
		}

		// A null hartID falls back to core 0, so a project named demo gives
		// Debug/demo.core0.trace.txt.
		if (hartID == null)
		{
			hartID = "0"; //$NON-NLS-1$
		}

		IPath projectPath = project.getLocation()
				.append("Debug") //$NON-NLS-1$
				.append(project.getName() + ".core" + hartID + ".trace.txt"); //$NON-NLS-1$ //$NON-NLS-2$

		return projectPath.toString();
	}

	@Override
	public String getTraceCommand()
	{
		return traceOperate + " " + getDumpFile(); //$NON-NLS-1$
	}

}
