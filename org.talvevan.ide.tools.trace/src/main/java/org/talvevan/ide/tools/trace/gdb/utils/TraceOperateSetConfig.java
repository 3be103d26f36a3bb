/*
 * Builds the etrace config monitor command from four settings in the project's
 * TracePreferenceStore, read again each time the command is requested.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.core.resources.IProject;
import org.talvevan.ide.tools.trace.gdb.setting.TracePreferenceStore;

/**
 * Implementation for "monitor nuclei etrace config" debugger command.
 */
public class TraceOperateSetConfig extends AbstractTraceOperate
{
	/**
	 * The trace specific settings.
	 */
	TracePreferenceStore tScopedStore;

	/**
	 * Constructor.
	 *
	 * @param project the associated project
	 */
	public TraceOperateSetConfig( IProject project )
	{
		traceOperate = "monitor nuclei etrace config"; //$NON-NLS-1$

		// The store is created once per operation and kept for every later getTraceConfig call.
		tScopedStore = new TracePreferenceStore(project);
	}

	/**
	 * Obtained the necessary parameters from project scoped store.
	 *
	 * @return the parameter in text format
	 */
	public String getTraceConfig()
	{
		// The values are joined with single spaces in a fixed order: trace address, buffer
		// address, buffer size, then the WrapCount value. getTraceCommand appends the joined
		// string after the base command.
		String traceConfigString = tScopedStore.getTraceAddrPreferenceStore() + " " //$NON-NLS-1$
				+ tScopedStore.getTraceBufferAddrPreferenceStore() + " " //$NON-NLS-1$
				+ tScopedStore.getTraceBufferSizePreferenceStore() + " " //$NON-NLS-1$
				+ tScopedStore.getTraceWrapCountPreferenceStore();

		return traceConfigString;
	}

	@Override
	public String getTraceCommand()
	{
		return traceOperate + " " + getTraceConfig(); //$NON-NLS-1$
	}
}
