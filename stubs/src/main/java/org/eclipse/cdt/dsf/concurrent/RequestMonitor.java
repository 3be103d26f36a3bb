/* Stand-in for CDT's org.eclipse.cdt.dsf (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Completion callback of an asynchronous DSF request: done() runs handleCompleted() on the executor. */
public class RequestMonitor {
    private final Executor executor;
    private final RequestMonitor parent;
    private IStatus status = Status.OK_STATUS;

    public RequestMonitor(Executor executor, RequestMonitor parent) {
        this.executor = executor;
        this.parent = parent;
    }

    public synchronized void setStatus(IStatus status) {
        this.status = status;
    }

    public synchronized IStatus getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return getStatus().isOK();
    }

    public void done() {
        executor.execute(this::handleCompleted);
    }

    protected void handleCompleted() {
        if (parent != null) {
            parent.setStatus(getStatus());
            parent.done();
        }
    }
}
