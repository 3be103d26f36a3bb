/*
 * Runs the trace dump monitor command with the target file path appended. Both the dump file and
 * the per-core trace text file are derived from the project location under its Debug folder.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Dump command for Bundle mode
 */
public class TraceOperateBundleDump extends AbstractTraceOperate {

    IProject project;

    public TraceOperateBundleDump(IProject iproject) {
        traceOperate = "monitor nuclei trace dump";
        project = iproject;
    }

    /**
     * Get the dump file path for Bundle mode.
     *
     * @return the absolute path of the .trace file
     */
    @Override
    public String getDumpFile() {
        // For a project named demo, this gives the project's folder followed by
        // /Debug/demo.trace.
        if (project == null) {
            return null;
        }
        IPath projectPath = project.getLocation()
                .append("Debug")
                .append(project.getName() + ".trace");
        return projectPath.toString();
    }

    /**
     * Get the trace txt file path for Bundle mode.
     *
     * @param hartID the core/hart index
     * @return the absolute path of the _hartID.trace file
     */
    @Override
    public String getTraceTxtFile(String hartID) {
        if (project == null) {
            return null;
        }
        // A null hartID falls back to core 0, so project demo gets demo_0.trace in the same Debug
        // folder.
        if (hartID == null) {
            hartID = "0";
        }
        IPath projectPath = project.getLocation()
                .append("Debug")
                .append(project.getName() + "_" + hartID + ".trace");
        return projectPath.toString();
    }

    /**
     * Get the full dump command with file path.
     *
     * @return the dump command with file argument
     */
    @Override
    public String getTraceCommand() {
        // The path is worked out afresh on each call and joined to the command with one space.
        return traceOperate + " " + getDumpFile();
    }
}
