/*
 * Ties a workbench selection listener to one TabTrace instance, keeping the reference it was given
 * at construction.
 */
package org.talvevan.ide.tools.trace.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Workbench selection listener for the trace tab.
 * Selection changes are currently ignored.
 */
public class TraceSelectionListener implements ISelectionListener {

    /**
     * Set once from the constructor argument, without a null check.
     */
    private final TabTrace tabTrace;

    /**
     * Create a new trace selection listener.
     *
     * @param tabTrace the trace tab this listener belongs to
     */
    public TraceSelectionListener(TabTrace tabTrace) {
        this.tabTrace = tabTrace;
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    }
}
