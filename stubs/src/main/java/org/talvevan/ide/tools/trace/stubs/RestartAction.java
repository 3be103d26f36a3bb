/* Stand-in for CDT's Restart command of a DSF debug session (no registry serves CDT): the Debug view's context-menu
 * action "Restart" on the stand-in session (OpenOcdDebugTarget). */
package org.talvevan.ide.tools.trace.stubs;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class RestartAction implements IObjectActionDelegate {
    private OpenOcdDebugTarget target;

    @Override
    public void run(IAction action) {
        if (target != null && !target.isTerminated()) {
            target.restart();
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
        if (element instanceof OpenOcdDebugTarget.DsfThread) {
            element = ((OpenOcdDebugTarget.DsfThread) element).getDebugTarget();
        }
        target = element instanceof OpenOcdDebugTarget ? (OpenOcdDebugTarget) element : null;
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }
}
