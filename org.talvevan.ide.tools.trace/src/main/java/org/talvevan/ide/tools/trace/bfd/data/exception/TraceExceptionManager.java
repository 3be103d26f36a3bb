/*
 * Keeps a process-wide static registry from project name to that project's TraceException, so
 * every caller sees the same table per project. getTraceException creates an empty table on first
 * request through computeIfAbsent, which runs atomically, so two threads asking for a new project
 * get the same instance. After remove or clearAll, the next request creates a fresh empty table,
 * while code still holding the old one keeps using it.
 */
package org.talvevan.ide.tools.trace.bfd.data.exception;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 项目-异常(TraceException)全局管理器。
 * 负责每个项目的异常表生命周期。
 */
public class TraceExceptionManager {
    private static final Map<String, TraceException> projectToTraceException = new ConcurrentHashMap<>();
    
    /**
     * Gets or creates the TraceException for the given project.
     * If no TraceException exists for the project, a new empty one is created.
     * 
     * @param projectName The name of the project
     * @return The TraceException for the project
     */
    public static TraceException getTraceException(String projectName) {
        // A null projectName throws NullPointerException, because ConcurrentHashMap rejects null
        // keys.
        return projectToTraceException.computeIfAbsent(projectName, key -> new TraceException());
    }
    
    /**
     * Sets the TraceException for the given project.
     * This will replace any existing TraceException for the project.
     * 
     * @param projectName The name of the project
     * @param traceException The TraceException to associate with the project
     */
    public static void setTraceException(String projectName, TraceException traceException) {
        // Replacing a project's table does not affect callers that already hold the previous
        // instance.
        projectToTraceException.put(projectName, traceException);
    }
    
    /**
     * Removes the TraceException for the given project.
     * 
     * @param projectName The name of the project
     */
    public static void removeTraceException(String projectName) {
        projectToTraceException.remove(projectName);
    }
    
    /**
     * Removes all project-TraceException mappings.
     */
    public static void clearAll() {
        projectToTraceException.clear();
    }
}
