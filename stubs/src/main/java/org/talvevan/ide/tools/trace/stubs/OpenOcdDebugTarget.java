/* Stand-in for Embedded CDT's GDB OpenOCD debug session (no registry serves CDT/Embedded CDT): a DSF session with the
 * board's GDB control and run control (TraceDevice) registered as its services, shown in the Debug view through the
 * standard debug model: this target, its inferior process and one thread a hart, each thread a DSF context element. */
package org.talvevan.ide.tools.trace.stubs;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.core.model.IThread;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/**
 * Builds a debug session for the Debug view. The constructor starts a DSF session on its own
 * single-thread executor and registers a TraceDevice under that session id as the session's
 * command control and run control. It then creates one DsfThread per hart and an inferior process,
 * and fires creation and suspend events. Resume, suspend and restart change the device's suspended
 * flag, and a started trace records on the change to running. The threads pass resume, suspend and
 * terminate on to this target. Terminate unregisters the services and ends the session only once.
 */
public class OpenOcdDebugTarget extends DebugElement implements IDebugTarget {

    static final String MODEL_ID = "org.talvevan.ide.tools.trace.stubs.gdb";

    private final ILaunch launch;
    private final DsfSession session;
    private final TraceDevice device;
    private final ServiceRegistration<?> services;
    private final DsfThread[] threads = new DsfThread[TraceDevice.HARTS];
    private InferiorProcess process;
    private boolean terminated;

    public OpenOcdDebugTarget(ILaunch launch, String program) {
        super(null);
        this.launch = launch;
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "DSF session " + program));
        session = DsfSession.startSession(executor, "ilg.gnumcueclipse.debug.gdbjtag.openocd");
        device = new TraceDevice(session.getId());
        Hashtable<String, Object> properties = new Hashtable<>();
        properties.put("org.eclipse.cdt.dsf.service.IService.session_id", session.getId());
        services = FrameworkUtil.getBundle(getClass()).getBundleContext().registerService(
                new String[] { ICommandControlService.class.getName(), IRunControl.class.getName() }, device, properties);
        IDMContext container = new DsfContexts.ContainerContext(device.getContext());
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new DsfThread(this, new DsfContexts.ThreadContext(container, Integer.toString(i + 1)));
        }
        process = new InferiorProcess(launch, program);
        launch.addDebugTarget(this);
        fireCreationEvent();
        // stopped at the program's entry, as the launch leaves it
        fireSuspend();
    }

    public String getSessionId() {
        return session.getId();
    }

    /** Resets the board and starts the program again: GDB's inferior is re-created, stopped at its entry. */
    public synchronized void restart() {
        process.exit();
        launch.removeProcess(process);
        device.setSuspended(true);
        process = new InferiorProcess(launch, process.getLabel());
        fireSuspend();
    }

    /** All-stop: every thread is suspended, the first one is the thread that stopped (the Debug view selects it). */
    private void fireSuspend() {
        for (int i = threads.length - 1; i > 0; i--) {
            threads[i].fireChangeEvent(DebugEvent.STATE);
        }
        threads[0].fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
    }

    @Override
    public String getModelIdentifier() {
        return MODEL_ID;
    }

    @Override
    public IDebugTarget getDebugTarget() {
        return this;
    }

    @Override
    public ILaunch getLaunch() {
        return launch;
    }

    @Override
    public IProcess getProcess() {
        return process;
    }

    @Override
    public IThread[] getThreads() {
        return terminated ? new IThread[0] : threads.clone();
    }

    @Override
    public boolean hasThreads() {
        return !terminated;
    }

    @Override
    public String getName() {
        return "GDB OpenOCD (" + launch.getLaunchConfiguration().getName() + ")";
    }

    @Override
    public boolean supportsBreakpoint(IBreakpoint breakpoint) {
        // This stub takes no breakpoints, and its threads have no stack frames and cannot step,
        // unlike a CDT GDB session, which installs breakpoints and steps.
        return false;
    }

    @Override
    public boolean canTerminate() {
        return !terminated;
    }

    @Override
    public boolean isTerminated() {
        return terminated;
    }

    /** Ends the session: GDB, OpenOCD and the inferior exit, the session's services go away. */
    @Override
    public synchronized void terminate() {
        if (terminated) {
            return;
        }
        terminated = true;
        try {
            services.unregister();
        } catch (IllegalStateException e) {
            // already gone with this bundle (workbench shutdown)
        }
        DsfSession.endSession(session);
        session.getExecutor().shutdown();
        process.exit();
        for (DsfThread thread : threads) {
            thread.fireTerminateEvent();
        }
        fireTerminateEvent();
    }

    @Override
    public boolean canResume() {
        return !terminated && device.isSuspended(null);
    }

    @Override
    public boolean canSuspend() {
        return !terminated && !device.isSuspended(null);
    }

    @Override
    public boolean isSuspended() {
        return device.isSuspended(null);
    }

    @Override
    public void resume() {
        device.setSuspended(false);
        for (DsfThread thread : threads) {
            thread.fireResumeEvent(DebugEvent.CLIENT_REQUEST);
        }
    }

    @Override
    public void suspend() {
        device.setSuspended(true);
        fireSuspend();
    }

    @Override
    public void breakpointAdded(IBreakpoint breakpoint) {
    }

    @Override
    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
    }

    @Override
    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
    }

    @Override
    public boolean canDisconnect() {
        return false;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean isDisconnected() {
        return false;
    }

    @Override
    public boolean supportsStorageRetrieval() {
        // This stub gives no memory blocks, whereas a CDT GDB session reads target memory.
        return false;
    }

    @Override
    public IMemoryBlock getMemoryBlock(long startAddress, long length) {
        return null;
    }

    /** A thread (hart) of the inferior; in the Debug view it is the DSF context element of its GDB thread. */
    public static class DsfThread extends DebugElement implements IThread, IDMVMContext {
        private final DsfContexts.ThreadContext context;

        DsfThread(OpenOcdDebugTarget target, DsfContexts.ThreadContext context) {
            super(target);
            this.context = context;
        }

        @Override
        public IDMContext getDMContext() {
            return context;
        }

        private OpenOcdDebugTarget target() {
            return (OpenOcdDebugTarget) getDebugTarget();
        }

        @Override
        public String getModelIdentifier() {
            return MODEL_ID;
        }

        @Override
        public String getName() {
            return "Thread #" + context.getThreadId() + " (" + (isTerminated() ? "terminated" : isSuspended() ? "Suspended" : "Running") + ")";
        }

        @Override
        public IStackFrame[] getStackFrames() {
            return new IStackFrame[0];
        }

        @Override
        public boolean hasStackFrames() {
            return false;
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public IStackFrame getTopStackFrame() {
            return null;
        }

        @Override
        public IBreakpoint[] getBreakpoints() {
            return new IBreakpoint[0];
        }

        @Override
        public boolean canResume() {
            return target().canResume();
        }

        @Override
        public boolean canSuspend() {
            return target().canSuspend();
        }

        @Override
        public boolean isSuspended() {
            return !isTerminated() && target().isSuspended();
        }

        @Override
        public void resume() {
            target().resume();
        }

        @Override
        public void suspend() {
            target().suspend();
        }

        @Override
        public boolean canStepInto() {
            return false;
        }

        @Override
        public boolean canStepOver() {
            return false;
        }

        @Override
        public boolean canStepReturn() {
            return false;
        }

        @Override
        public boolean isStepping() {
            return false;
        }

        @Override
        public void stepInto() {
        }

        @Override
        public void stepOver() {
        }

        @Override
        public void stepReturn() {
        }

        @Override
        public boolean canTerminate() {
            return target().canTerminate();
        }

        @Override
        public boolean isTerminated() {
            return target().isTerminated();
        }

        @Override
        public void terminate() {
            target().terminate();
        }
    }

    /** GDB's inferior process: created (fires CREATE) when the program starts, exits with the session or a restart. */
    static class InferiorProcess extends PlatformObject implements IProcess {
        private final ILaunch launch;
        private final String label;
        private final java.util.Map<String, String> attributes = new java.util.HashMap<>();
        private boolean exited;

        InferiorProcess(ILaunch launch, String label) {
            this.launch = launch;
            this.label = label;
            launch.addProcess(this);
            DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, DebugEvent.CREATE) });
        }

        void exit() {
            if (!exited) {
                exited = true;
                DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, DebugEvent.TERMINATE) });
            }
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public ILaunch getLaunch() {
            return launch;
        }

        @Override
        public IStreamsProxy getStreamsProxy() {
            return null;
        }

        @Override
        public void setAttribute(String key, String value) {
            attributes.put(key, value);
        }

        @Override
        public String getAttribute(String key) {
            return attributes.get(key);
        }

        @Override
        public int getExitValue() {
            return 0;
        }

        @Override
        public boolean canTerminate() {
            return !exited;
        }

        @Override
        public boolean isTerminated() {
            return exited;
        }

        @Override
        public void terminate() {
            ((OpenOcdDebugTarget) launch.getDebugTarget()).terminate();
        }
    }
}
