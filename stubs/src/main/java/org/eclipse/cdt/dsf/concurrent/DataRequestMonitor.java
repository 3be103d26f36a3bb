/* Stand-in for CDT's org.eclipse.cdt.dsf (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

/** A request monitor that carries the request's result. */
public class DataRequestMonitor<V> extends RequestMonitor {
    private V data;

    public DataRequestMonitor(Executor executor, RequestMonitor parent) {
        super(executor, parent);
    }

    public synchronized void setData(V data) {
        this.data = data;
    }

    public synchronized V getData() {
        return data;
    }
}
