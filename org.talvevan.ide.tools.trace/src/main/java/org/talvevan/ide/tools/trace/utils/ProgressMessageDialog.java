/*
 * Shows a modal progress dialog that closes itself after a given number of one-second ticks, or
 * sooner through Cancel, finish() or setCurrentStep(). showMessageDialog builds the shell, bar and
 * Cancel button, then starts a java.util.Timer whose background thread hands each tick to the UI
 * thread with asyncExec, where currentStep is advanced and the bar updated. The shell, timer and
 * step counter are instance fields shared by the ticks, the Cancel handler and the two public
 * methods, so finish() and setCurrentStep() expect showMessageDialog to have run first.
 */
package org.talvevan.ide.tools.trace.utils;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.talvevan.ide.tools.trace.operate.GetTraceFromCacheJob;
import org.talvevan.ide.tools.trace.operate.LocalTraceDecodeJob;
import org.talvevan.ide.tools.trace.operate.TraceDecodeJob;

public class ProgressMessageDialog {
	private Shell shell;
	private Display display;
	private ProgressBar progressBar;
	
	/**
	 * Kept in a field so that Cancel, finish() and the tick itself can each stop the same timer.
	 */
	private Timer timer;

	private int totalSteps = 100;
	/**
	 * Only the UI-thread tick advances this counter, and finish() resets it, so a later
	 * showMessageDialog on the same instance starts from zero.
	 */
	private int currentStep = 0;
	
	public void showMessageDialog(String message, Shell parentShell, int time, Object job) {
	    // With one tick every 1000 ms, time works as a count of seconds and is also the bar's
	    // maximum.
	    totalSteps = time;
		// Without a parent, the default display is used so that asyncExec below still has a UI
		// thread to post to.
		display = parentShell != null ? parentShell.getDisplay() : Display.getDefault();
		
		shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		
		// add image for Shell
		Bundle bundle = Platform.getBundle("org.talvevan.ide.tools.trace");
		URL imageURL = bundle.getEntry("icons/trace.png");
		ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(imageURL);
		Image image = imageDescriptor.createImage();
		// set title and icon image; the image goes with the shell
		shell.setImage(image);
		shell.addDisposeListener(e -> image.dispose());
		shell.setSize(480, 285); // set Shell size
		shell.setText("Trace Tips");
		
		shell.setLayout(new GridLayout(1, false));
        
        Composite composite = new Composite(shell, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
        Label messageLabel = new Label(composite, SWT.WRAP);
        messageLabel.setText(message);
        
        progressBar = new ProgressBar(composite, SWT.HORIZONTAL);
        progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The bar's maximum equals the tick count, so after 30 of 60 ticks the bar is half full.
        progressBar.setMaximum(totalSteps);
        
        Composite buttonComposite = new Composite(composite, SWT.NONE);
        GridLayout buttonLayout = new GridLayout(1, false);
        buttonLayout.marginHeight = 0;
        buttonLayout.marginWidth = 0;
        buttonLayout.horizontalSpacing = 10;
        buttonComposite.setLayout(buttonLayout);
        // SWT.END with grabbing width pushes the Cancel button to the right edge.
        GridData buttonCompositeData = new GridData(SWT.END, SWT.CENTER, true, false);
        buttonComposite.setLayoutData(buttonCompositeData);
        
        Button cancelButton = new Button(buttonComposite, SWT.PUSH);
        cancelButton.setText("Cancel");
        cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent e) {
            	if(timer!=null) {
            		timer.cancel();
            	}
            	// Disposing before cancelling the job means any tick already queued sees a
            	// disposed shell and only stops the timer.
            	shell.dispose();
            	// job may be any object; only these three job types are cancelled, and for null or
            	// any other value Cancel just closes the dialog.
            	if(job instanceof LocalTraceDecodeJob) {
            		((LocalTraceDecodeJob)job).cancel();
            	}
            	if(job instanceof TraceDecodeJob) {
            		((TraceDecodeJob)job).cancel();
            	}
            	if(job instanceof GetTraceFromCacheJob) {
            		((GetTraceFromCacheJob)job).cancel();
            	}
            }
        });
        
		// pack resizes the shell to its contents' preferred size, and that packed size is what the
		// centering below uses.
		shell.pack();
		shell.open();
		
		// center the Shell on top of the Parent Shell
		if (parentShell != null) {
		    // For example, a parent at x=100 that is 1000 wide and a shell 400 wide give x = 100 +
		    // 300 = 400.
		    Rectangle parentBounds = parentShell.getBounds();
		    Rectangle shellBounds = shell.getBounds();
		    shell.setLocation(
		        parentBounds.x + (parentBounds.width - shellBounds.width) / 2,
		        parentBounds.y + (parentBounds.height - shellBounds.height) / 2
		    );
		}
 

        timer = new Timer();
        // Delay 0 makes the first tick run at once, so with time=3 the ticks set currentStep to 1,
        // 2 and 3, and the shell closes on the third tick, about two seconds after opening.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // A tick queued before the shell was closed, by Cancel, finish() or its
                        // close box, only stops the timer.
                        if (shell.isDisposed()) {
                            timer.cancel();
                            return;
                        }
                        currentStep++;
                        if (currentStep >= totalSteps) {
                            timer.cancel();
                            shell.dispose();
                        } else {
                            if (progressBar != null) {
                                progressBar.setSelection(currentStep);
                            }
                        }
                    }
                });
            }
        }, 0, 1000);
	}
	
	public void setCurrentStep() {  //To make the Dialog disappear quickly
		// With totalSteps=100 this jumps to 95, so the next five ticks (96 to 100) close the
		// dialog in about four to five seconds instead of the rest of the run.
		this.currentStep = totalSteps-5;
	}
	
	public void finish() {
		// The reset comes before dispose, so this object can show a fresh dialog afterwards.
		currentStep = 0;
		if(timer!=null) {
			timer.cancel();
		}
		shell.dispose();
	}
	
}
