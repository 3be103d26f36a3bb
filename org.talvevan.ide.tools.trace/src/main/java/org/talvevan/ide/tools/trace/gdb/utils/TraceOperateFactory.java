/*
 * Declares the contract every trace operation follows. It supplies a command string and receives
 * the debugger's MI reply through one of two check methods. It then exposes the status, the
 * completion flag and the result object. The dump-file accessors default to null, so only
 * operations that produce files need to override them.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;

/**
 * Common interface of the trace operations sent to the debugger.
 */
public interface TraceOperateFactory
{
	/**
	 * Obtained the trace command to debugger.
	 *
	 * @return the command.
	 */
	String getTraceCommand();

	/**
	 * Set the state of this operation
	 *
	 * @param status state
	 */
	void setStatus( boolean status );

	/**
	 * Get the state of this operation.
	 *
	 * @return state
	 */
	boolean getStatus();

	/**
	 * Implement this method to parser the normal response from debugger.
	 *
	 * @param locals the raw response
	 */
	void checkMIResultSuccess( MIOutput locals );

	/**
	 * Implement this method to parse error response from debugger.
	 *
	 * @param locals the raw response
	 */
	void checkMIResultFailure( MIOutput locals );

	/**
	 * Get the callback state.
	 *
	 * @return true if the operation has already completed
	 */
	boolean isIscallback();

	/**
	 * Access the result object of this operation.
	 *
	 * @return {@link OperateResult} object
	 */
	OperateResult getOperateResult();

	/**
	 * Gets the associated DUMP file when the operation is instance of {@link TraceOperateDump}.
	 *
	 * @return the file name
	 */
	default String getDumpFile()
	{
		// Null means that this operation writes no dump file.
		return null;
	}

	/**
	 * Gets the generated file name when the operation is instance of {@link TraceOperateDump}.
	 *
	 * @param hartID the hart ID
	 * @return the file name
	 */
	default String getTraceTxtFile( String hartID )
	{
		// Null means there is no per-core text file; the hartID argument is not used here.
		return null;
	}
}
