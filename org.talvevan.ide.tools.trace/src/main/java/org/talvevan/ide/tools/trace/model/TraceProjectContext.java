/*
 * Keeps one shared, mutable trace state object per project name in a static registry, so every
 * caller asking with the same name gets the same instance until it is removed or the registry is
 * cleared. Each instance records the project, its binary and a current thread id. It also holds
 * single flags for dumped, supported and tracing, and four maps: thread id to hart id, dialog
 * flags by key, and per-thread tracing and dumped flags. Only the registry is a concurrent map;
 * the private constructor creates the per-instance maps as plain HashMaps.
 */
package org.talvevan.ide.tools.trace.model;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.resources.IProject;

/**
 * Trace Project related context
 */
public class TraceProjectContext {

	/**
	 * Keyed by project name. ConcurrentHashMap rejects null keys, so getInstance screens out null
	 * first, while removeInstance passes its argument straight through and throws
	 * NullPointerException on null.
	 */
	private static final Map<String, TraceProjectContext> contexts = new ConcurrentHashMap<>();
	private IProject project;
	private IBinaryParser.IBinaryObject binaryObject;
	private String threadId;
	/**
	 * These single flags are separate from the per-thread maps below; setting one never changes
	 * the matching map entry.
	 */
	private boolean traceDumped = false;
	private boolean cpuSupportsTrace = false;
	private boolean tracing = false;
	private Map<String, String> hartThreads;
	private Map<String, Boolean> showDialog; // dialog display status by key
	private Map<String, Boolean> threadTracing; // Per-thread trace status: threadId -> boolean
	private Map<String, Boolean> traceDumpedByThread; // Per-thread TraceDumped flag: threadId -> boolean

	private TraceProjectContext() {
		hartThreads = new HashMap<>();
		showDialog = new HashMap<>();
		threadTracing = new HashMap<>();
		traceDumpedByThread = new HashMap<>();
	}

	/**
	 * Gets or creates a TraceProjectContext by the name of a project
	 * 
	 * @param projectName Project name
	 * 
	 * @return TraceProjectContext, or null if the name is null or empty
	 */
	public static TraceProjectContext getInstance(String projectName) {
		if (projectName == null || projectName.isEmpty()) {
			return null;
		}
		// computeIfAbsent creates the context atomically, so two threads asking for the same new
		// name still share one instance.
		return contexts.computeIfAbsent(projectName, k -> new TraceProjectContext());
	}

	/**
	 * Remove the TraceProjectContext by the name of a project
	 * 
	 * @param projectName Project name
	 */
	public static void removeInstance(String projectName) {
		contexts.remove(projectName);
	}

	/**
	 * Clean up all contexts
	 */
	public static void clearAll() {
		// Contexts already handed out keep working for whoever holds them, but the next
		// getInstance for any name builds a fresh, empty one.
		contexts.clear();
	}

	/**
	 * @return the project
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * @param project the project to set
	 */
	public void setProject(IProject project) {
		this.project = project;
	}

	/**
	 * @return the binaryObject
	 */
	public IBinaryParser.IBinaryObject getBinaryObject() {
		return binaryObject;
	}

	/**
	 * @param binaryObject the binaryObject to set
	 */
	public void setBinaryObject(IBinaryParser.IBinaryObject binaryObject) {
		this.binaryObject = binaryObject;
	}

	/**
	 * @return the threadId
	 */
	public String getThreadId() {
		return threadId;
	}

	/**
	 * @param threadId the threadId to set
	 */
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	/**
	 * @return the traceDumped
	 */
	public boolean isTraceDumped() {
		return traceDumped;
	}

	/**
	 * @param traceDumped the traceDumped to set
	 */
	public void setTraceDumped(boolean traceDumped) {
		this.traceDumped = traceDumped;
	}

	/**
	 * @return the cpuSupportsTrace
	 */
	public boolean isCpuSupportsTrace() {
		return cpuSupportsTrace;
	}

	/**
	 * @param cpuSupportsTrace the cpuSupportsTrace to set
	 */
	public void setCpuSupportsTrace(boolean cpuSupportsTrace) {
		this.cpuSupportsTrace = cpuSupportsTrace;
	}

	/**
	 * @return the tracing
	 */
	public boolean isTracing() {
		return tracing;
	}

	/**
	 * @param tracing the tracing to set
	 */
	public void setTracing(boolean tracing) {
		this.tracing = tracing;
	}

	/**
	 * @return the hartThreads
	 */
	public Map<String, String> getHartThreads() {
		return hartThreads;
	}

	/**
	 * @param hartThreads the hartThreads to set
	 */
	public void setHartThreads(Map<String, String> hartThreads) {
		// Replaces the map rather than copying into it, so later putHartThread calls write into
		// the caller's map. A null argument makes putHartThread and getHartThread throw
		// NullPointerException.
		this.hartThreads = hartThreads;
	}

	public void putHartThread(String hartId, String threadId) {
		this.hartThreads.put(hartId, threadId);
	}

	public String getHartThread(String hartId) {
		return this.hartThreads.get(hartId);
	}

	public Map<String, Boolean> getShowDialog() {
		// Returns the live map, so changes made through it are seen by getShowDialog(String),
		// where a key never set reads as false.
		return showDialog;
	}
	
	public void setShowDialog(String key, boolean value) {
		this.showDialog.put(key, value);
	}
	
	public boolean getShowDialog(String key) {
		return this.showDialog.getOrDefault(key, false);
	}

	/**
	 * Set tracing status for a specific thread
	 * 
	 * @param threadId The thread ID
	 * @param tracing Tracing status
	 */
	public void setThreadTracing(String threadId, boolean tracing) {
		// False removes the entry instead of storing false, so threadTracing only ever holds true
		// values; isProjectTracing and getTracingThreadId scan those entries.
		if (tracing) {
			threadTracing.put(threadId, true);
		} else {
			threadTracing.remove(threadId);
		}
	}

	/**
	 * Get tracing status for a specific thread
	 * 
	 * @param threadId The thread ID
	 * 
	 * @return true if the thread is tracing, false otherwise
	 */
	public boolean isThreadTracing(String threadId) {
		return threadTracing.getOrDefault(threadId, false);
	}

	/**
	 * Check if the project is currently tracing (any thread is tracing)
	 * 
	 * @return true if any thread is tracing, false otherwise
	 */
	public boolean isProjectTracing() {
		for (Boolean tracing : threadTracing.values()) {
			if (Boolean.TRUE.equals(tracing)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set Trace Dumped status for a specific thread
	 * 
	 * @param threadId The thread ID
	 * @param dumped Dumped status
	 */
	public void setTraceDumpedByThread(String threadId, boolean dumped) {
		// Unlike setThreadTracing, false is stored as an entry; isTraceDumpedByThread returns
		// false for it just as it does for an absent id.
		this.traceDumpedByThread.put(threadId, dumped);
	}

	/**
	 * Get Trace Dumped status for a specific thread
	 * 
	 * @param threadId The thread ID
	 * 
	 * @return true if the thread has dumped trace, false otherwise
	 */
	public boolean isTraceDumpedByThread(String threadId) {
		return traceDumpedByThread.getOrDefault(threadId, false);
	}

	/**
	 * Clear Trace Dumped status for a specific thread
	 * 
	 * @param threadId The thread ID
	 */
	public void clearTraceDumpedByThread(String threadId) {
		traceDumpedByThread.remove(threadId);
	}

	/**
	 * Clear all Trace Dumped status for all threads
	 */
	public void clearAllTraceDumped() {
		traceDumpedByThread.clear();
	}

	/**
	 * Get the thread ID that is currently tracing
	 * 
	 * @return The thread ID that is tracing, or null if no thread is tracing
	 */
	public String getTracingThreadId() {
		// If several threads are tracing, which one is returned depends on HashMap iteration
		// order, not on the order they started.
		for (Map.Entry<String, Boolean> entry : threadTracing.entrySet()) {
			if (Boolean.TRUE.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}
}
