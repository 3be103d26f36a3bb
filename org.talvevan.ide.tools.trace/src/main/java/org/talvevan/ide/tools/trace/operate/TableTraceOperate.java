/*
 * Links a selected trace table row back to code. One method opens the row's source file in an
 * editor at its line; the other opens the project's Debug listing file at the row's address. Both
 * expect the selection's first element to be a TraceEntity.
 */
package org.talvevan.ide.tools.trace.operate;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.bfd.data.TraceEntity;
import org.talvevan.ide.tools.trace.utils.STAddr2Assembly;

public class TableTraceOperate {
	
	/**
	 * Set attributes to Table Trace and jump to the Location (cursor on the target line)
	 * 
	 * @param project - The current project
	 * @param selection - The trace data line selected
	 */
	public static void setAttributeByLine(IProject project, IStructuredSelection selection) {
		TraceEntity p = (TraceEntity) selection.getFirstElement();
		
		int lineNumber = p.getSourceLineNum();
		String filePath = p.getFilePath();
		
		// This is the absolute location of the project, for example /ws plus /proj gives /ws/proj.
		// Every occurrence is stripped from filePath, so /ws/proj/src/main.c becomes /src/main.c;
		// the stripped string only decides whether a file is opened, from the entity's full path.
		String baseProjectFileString = project.getWorkspace().getRoot().getLocation().append(project.getFullPath()).toString();

		if(filePath != null && filePath.contains(baseProjectFileString)) {
			filePath = filePath.replace(baseProjectFileString, "");
		}
		
		if(filePath != null && !filePath.isEmpty()) {
			
			IWorkbenchPage page = null;
			File pfile = null;
			IFile file = null;
			IMarker marker = null;
            try {  
            	pfile = new File(p.getFilePath());  
            	// getFileForLocation maps the absolute filesystem path to a workspace file, or
            	// returns null when it lies outside the workspace, in which case nothing is
            	// opened.
            	file = ResourcesPlugin.getWorkspace().getRoot().
            			getFileForLocation(new Path(pfile.getAbsolutePath()));

            	if(file != null && file.exists()) {
            		// A temporary text marker carries the line number so openEditor can place the
            		// cursor on it; it is deleted once the editor is open.
            		marker=file.createMarker("org.eclipse.core.resources.textmarker");
                    marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
                   
                    page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    IDE.openEditor(page, marker);
                   
                    marker.delete();
            	}

            } catch (CoreException e1) {  
        		// Failures are only logged; the caller gets no signal.
        		Logging.logError("Exception occurred", e1, "");
            }
		}
	}
	
	/**
	 * Open assembly file .lst and jump to the destination location according to the memory address.
	 * 
	 * @param project
	 * @param selection
	 */
	public static void openAssemblyFile(IProject project, IStructuredSelection selection) {
		TraceEntity p = (TraceEntity) selection.getFirstElement();
		// Always points at Debug/<project name>.lst in the project's folder, for example
		// /ws/proj/Debug/proj.lst.
		IPath fileIPath = project.getLocation().
				append("Debug").append(project.getName() + ".lst");
		
		String filePath = fileIPath.toString();
		String baseProjectFileString = project.getWorkspace().getRoot().getLocation().append(project.getFullPath()).toString();

		if(filePath.contains(baseProjectFileString)) {
			filePath = filePath.replace(baseProjectFileString, "");
		}

		if(filePath != null && !filePath.isEmpty()) {
			if(filePath != null && !filePath.isEmpty()) {
				// The stripped string only decides whether this call runs; what gets passed on is
				// the full fileIPath and the entity's address.
				STAddr2Assembly.openSourceFileAtLocation(project, fileIPath, p.getAddr());
			}
		}
	}
}
