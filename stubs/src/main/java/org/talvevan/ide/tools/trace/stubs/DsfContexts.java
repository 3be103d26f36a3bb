/* Stand-in for CDT DSF-GDB's data-model contexts (no registry serves CDT): the command control, inferior (container)
 * and thread contexts of a debug session, as far as the trace plug-in and the stand-in debug model need them. */
package org.talvevan.ide.tools.trace.stubs;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.mi.service.IMIContainerDMContext;
import org.eclipse.cdt.dsf.mi.service.IMIExecutionDMContext;

public class DsfContexts {

    /** A context of a session with its parents. */
    static class Context implements IDMContext {
        private final String sessionId;
        private final IDMContext[] parents;

        Context(String sessionId, IDMContext... parents) {
            this.sessionId = sessionId;
            this.parents = parents;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public IDMContext[] getParents() {
            return parents;
        }

        @Override
        public <T> T getAdapter(Class<T> adapter) {
            return null;
        }
    }

    /** GDB's inferior, under the command control context. */
    static class ContainerContext extends Context implements IMIContainerDMContext {
        ContainerContext(IDMContext control) {
            super(control.getSessionId(), control);
        }
    }

    /** A GDB thread (one hart), under the inferior. */
    static class ThreadContext extends Context implements IMIExecutionDMContext {
        private final String threadId;

        ThreadContext(IDMContext container, String threadId) {
            super(container.getSessionId(), container);
            this.threadId = threadId;
        }

        @Override
        public String getThreadId() {
            return threadId;
        }

        @Override
        public String toString() {
            return "Thread #" + threadId + " (session " + getSessionId() + ")";
        }
    }
}
