/*
 * Serves as a workbench editor that shows nothing itself and hands the opened trace file to the
 * trace view. init resolves the workspace file and its project. createPartControl then opens the
 * trace view and passes the file on disk to the TabTrace singleton, but only when that file exists
 * and is not empty. It next registers a page listener that closes this editor on the next part
 * activation. The editor is never dirty, and its save methods do nothing.
 */
package org.talvevan.ide.tools.trace.editor;

import java.io.File;

import javax.swing.SwingWorker;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.EditorPart;
import org.talvevan.ide.tools.trace.operate.TraceFileOperate;
import org.talvevan.ide.tools.trace.ui.TabTrace;

public class traceEditor extends EditorPart implements IEditorPart {
	SwingWorker<Void, String>
	worker;
	IProject project;
	IFile traceFile;
    @Override
    public void doSave(IProgressMonitor monitor) {
    }
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        // The input must be backed by a workspace file, since traceFile is dereferenced on the
        // next line to get its project.
        traceFile = ResourceUtil.getFile(input);
        project = traceFile.getProject();
        setInput(input);
    }
    @Override
    public boolean isDirty() {
        return false;
    }
    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
    @Override
    public void createPartControl(Composite parent) {

		// getLocation gives the local file-system path; a missing or zero-length file is not
		// passed on, yet the listener below still closes the editor.
		File file = traceFile.getLocation().toFile();
    	if(file.exists() && (file.length() > 0)) {
			TraceFileOperate.openTraceView();
			TabTrace.getInstance().openTraceTextFile(project, null, file);
		}
        // The trace is shown in the trace view, so this editor closes itself once any part is activated
        getSite().getPage().addPartListener(new IPartListener() {
        	public void partOpened(IWorkbenchPart part) {
        	}
        	public void partDeactivated(IWorkbenchPart part) {
        	}
        	public void partClosed(IWorkbenchPart part) {
        	}
        	public void partBroughtToTop(IWorkbenchPart part) {
        	}
			public void partActivated(IWorkbenchPart part) {
				// Passing false skips any save prompt; isDirty is always false here, so nothing is
				// lost. The listener goes with the editor.
				getSite().getPage().removePartListener(this);
				close(false);
			}
		});		
    }

	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}
    @Override
    public void setFocus() {
    }
    @Override
    public void doSaveAs() {
    }

    public void close(final boolean save){
        // The null check lets close run when the site no longer has a page, instead of throwing.
        if (getSite().getPage() != null) {
        	getSite().getPage().closeEditor(this,save);
        }
    }
}
