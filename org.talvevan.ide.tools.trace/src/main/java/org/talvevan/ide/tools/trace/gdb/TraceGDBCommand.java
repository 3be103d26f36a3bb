package org.talvevan.ide.tools.trace.gdb;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.osgi.framework.FrameworkUtil;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.gdb.utils.AbstractTraceOperate;
import org.talvevan.ide.tools.trace.gdb.utils.OperateResult;
import org.talvevan.ide.tools.trace.gdb.utils.TraceOperateFactory;

/**
 * Sends one trace operation's command on the GDB control of a DSF session and waits for the
 * reply, which goes to the operation's checkMIResultSuccess (^done) or checkMIResultFailure
 * (^error). getResult is the result of the last operation sent, or null when none got a reply.
 */
public class TraceGDBCommand {
	private static final long REPLY_TIMEOUT_SECONDS = 120;
	private OperateResult result;

	public void sendGDBSend(TraceOperateFactory operate, String sessionId) {
		result = null;
		// an operation with nothing to send (TraceOperateNoOp) is already answered
		if (operate.isIscallback()) {
			result = operate.getOperateResult();
			return;
		}
		DsfSession session = sessionId == null ? null : DsfSession.getSession(sessionId);
		if (session == null) {
			Logging.sys("TraceGDBCommand: no active debug session " + sessionId);
			return;
		}
		DsfServicesTracker tracker = new DsfServicesTracker(
				FrameworkUtil.getBundle(TraceGDBCommand.class).getBundleContext(), sessionId);
		CountDownLatch replied = new CountDownLatch(1);
		try {
			ICommandControlService control = tracker.getService(ICommandControlService.class);
			if (control == null) {
				Logging.sys("TraceGDBCommand: no GDB control in session " + sessionId);
				return;
			}
			session.getExecutor().execute(() -> control.queueCommand(
					new CLICommand<MIInfo>(control.getContext(), operate.getTraceCommand()),
					new DataRequestMonitor<MIInfo>(session.getExecutor(), null) {
						@Override
						protected void handleCompleted() {
							MIInfo info = getData();
							if (info != null && isSuccess()) {
								operate.checkMIResultSuccess(info.getMIOutput());
							} else if (info != null) {
								operate.checkMIResultFailure(info.getMIOutput());
							}
							replied.countDown();
						}
					}));
			if (replied.await(REPLY_TIMEOUT_SECONDS, TimeUnit.SECONDS) && operate.isIscallback()) {
				result = operate.getOperateResult();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			tracker.dispose();
		}
	}

	/** Selects the trace target on a Debug view selection: asks OpenOCD for its current target. */
	public void sendGDBCommand(String sessionId) {
		sendGDBSend(new AbstractTraceOperate() {
			{
				traceOperate = "monitor targets";
			}
		}, sessionId);
	}

	public OperateResult getResult() {
		return result;
	}
}
