/*
 * Shows trace text in a read-only, wrapping StyledText. createPartControl names the part and the
 * active window after the input, resolves the project through TraceCommon, and runs
 * TraceFileOperate.getTraceFromCache under a progress dialog. Only if that call returns true does
 * a SwingWorker stream lines from getNextLine into the widget through append, and disposing the
 * widget cancels that worker. Each instance appends to its own widget.
 */
package org.talvevan.ide.tools.trace.editor;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingWorker;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.progress.IProgressService;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.operate.TraceFileOperate;
import org.talvevan.ide.tools.trace.utils.TraceCommon;

public class traceEditorByEhcache extends EditorPart implements IEditorPart {
	private String fName;
	private String coreid;
	private StyledText styledtext;
	private ExecutorService executorService;
	SwingWorker<Void, String> 
	worker;
	IProject project;
	

    @Override
    public void doSave(IProgressMonitor monitor) {
    }
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        IFile file = ResourceUtil.getFile(input);
        project = file.getProject();
        setInput(input);
        // fName is kept for createPartControl, which the workbench calls after init, to set the
        // part and window titles.
        fName = input.getName();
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
        styledtext = new StyledText(parent, SWT.WRAP | SWT.V_SCROLL);
        styledtext.setEditable(false);
        setPartName(fName);
    	if(project == null){
    		project = TraceCommon.getCurrentProject();
    	}
    	IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
    	try {
    		// With fork false, IProgressService runs the runnable in the UI thread, so the
    		// workbench blocks until the cache load returns; cancelable false hides the cancel
    		// button.
    		boolean fork = false; 
    	boolean cancelable = false; 
	    	progressService.run(fork, cancelable, new IRunnableWithProgress() { 
	    	    public void run(IProgressMonitor monitor) throws InvocationTargetException, 
	    	        InterruptedException { 
	    	    	if( TraceFileOperate.getTraceFromCache(project, coreid, monitor)){
	    	    		loadData(); 
	    	    	}
	    	    } 
	    	});
    	} catch (InvocationTargetException e1) {
    	    // Failures are only logged; the editor stays open with an empty text area.
    	    Logging.logError("Exception occurred", e1, "");
    	} catch (InterruptedException e1) {
    	    Logging.logError("Exception occurred", e1, "");
    	}
 
    	
        DisposeListener disposeListener = new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                cancelSwingWorker();
      }
    };
 
    // Tying cancellation to widget disposal stops the background loop once the text area is gone,
    // so later appends do not target a disposed widget.
    styledtext.addDisposeListener(disposeListener);
    	
    }
    
    public void append(final String chunk) {
        // syncExec blocks the calling Swing thread until the SWT UI thread has appended the chunk,
        // so the two event threads are coupled for every chunk.
        Display display = styledtext.getDisplay();
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                styledtext.append(chunk);
            }
        });
       
    }
    private void loadData() {
        // Each call creates a new worker, and the field keeps only the latest one, which is the
        // one cancelSwingWorker can stop.
        worker = new DataLoaderTextTask();
        worker.execute();
    }
 
    private void cancelSwingWorker() {
        if (worker != null) {
            worker.cancel(true);
        }
    }
 
 
    private class DataLoaderTextTask extends SwingWorker<Void, String> {
        @Override
        protected Void doInBackground() throws Exception {
            // Lines are pulled until cancellation or an empty line; publish batches them, and
            // Swing later passes each batch to process on its event thread.
            while (!isCancelled()) {
            	String line = getNextLine();
                if (line.isEmpty() || line == null) {
                    break;
                }
                publish(line);
            }
            return null;
        }
        @Override
        protected void process(List<String> chunks) {
            // Chunks delivered after cancellation are dropped, so nothing is appended once
            // disposal has cancelled the task.
            if (!isCancelled()) {
                for (String chunk : chunks) {
                    append(chunk);
                }
            }
        }
         
        @Override
        protected void done() {
            // done runs after doInBackground ends, whether normally or through cancellation, and
            // shuts down the executor only if one has been set.
            if (executorService != null) {
        	    executorService.shutdown();
            }
        }
		
    }
	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	    IWorkbench workbench = PlatformUI.getWorkbench();
	    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	    // This needs an active workbench window, since getActiveWorkbenchWindow is dereferenced
	    // directly to retitle its shell with the part name.
	    window.getShell().setText(partName);

	}
    @Override
    public void setFocus() {
    }
    @Override
    public void doSaveAs() {
    }
    private static String getNextLine(){
    	return "";
    }
    
    public void runAsync(final Runnable runnable)
    {
         // asyncExec queues the runnable on the UI thread and returns at once; exceptions are
         // logged inside it so they do not reach the display loop.
         Display display = PlatformUI.getWorkbench().getDisplay();
         display.asyncExec(new Runnable() {
             @Override
             public void run() {
                 try {
                     runnable.run();
                 } catch (Exception e) {
            	    Logging.logError("Exception occurred", e, "");
                 }
             }
         });
    }

    public void close(final boolean save){
    	getSite().getPage().closeEditor(this,save);
    }
}
