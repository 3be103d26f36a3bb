package org.talvevan.ide.tools.trace.listeners;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;

/**
 * Debug-event listener that Activator registers at start-up. A terminated debug target ends the
 * session ("stop"); a process created in a launch whose debug target was created before and still
 * runs is a restart of the program ("Restart"), not the session's start. Both reach the trace view
 * through ValuePropertyChangeManager, on the UI thread when the workbench runs.
 */
public class AbstractDebugEventHandler implements IDebugEventSetListener {
	private final Set<Object> createdTargets = new HashSet<>();

	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		for (DebugEvent event : events) {
			Object source = event.getSource();
			if (event.getKind() == DebugEvent.CREATE && source instanceof IDebugTarget) {
				createdTargets.add(source);
			} else if (event.getKind() == DebugEvent.TERMINATE && source instanceof IDebugTarget) {
				createdTargets.remove(source);
				fire("stop", source);
			} else if (event.getKind() == DebugEvent.CREATE && source instanceof IProcess
					&& ((IProcess) source).getLaunch() != null
					&& createdTargets.contains(((IProcess) source).getLaunch().getDebugTarget())
					&& !((IProcess) source).getLaunch().getDebugTarget().isTerminated()) {
				fire("Restart", source);
			}
		}
	}

	private void fire(String property, Object source) {
		PropertyChangeEvent change = new PropertyChangeEvent(source, property, null, source);
		Runnable notify = () -> ValuePropertyChangeManager.getInstance().firePropertyChangeListener(change);
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(notify);
		} else {
			notify.run();
		}
	}
}
