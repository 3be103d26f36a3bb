package org.talvevan.ide.tools.trace.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.talvevan.ide.tools.trace.tests.TraceViewTest.ui;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.talvevan.ide.tools.trace.gdb.utils.OperateResult;
import org.talvevan.ide.tools.trace.operate.TraceDecodeJob;
import org.talvevan.ide.tools.trace.listeners.ValuePropertyChangeManager;
import org.talvevan.ide.tools.trace.model.TraceProjectContext;
import org.talvevan.ide.tools.trace.service.TraceGdbService;
import org.talvevan.ide.tools.trace.stubs.ElfLaunchShortcut;
import org.talvevan.ide.tools.trace.stubs.OpenOcdDebugTarget;
import org.talvevan.ide.tools.trace.ui.TabTrace;

/**
 * The Trace view through a stand-in GDB OpenOCD session on the sample project (stubs/: launch, DSF session, the board
 * behind GDB). The steps run in name order and share the session.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DebugSessionTest {
	/** A project of its own (other tests use "sample"), its ELF named after it as the decode expects. */
	static String PROJECT = "board";
	/** The ELF (and listing) copied into the project, and the capture the board records. */
	static String SOURCE = "tests/sample/Debug/sample";
	static File CAPTURE = new File(SOURCE + ".trace").getAbsoluteFile();
	static TabTrace view;
	static IDebugView debugView;
	static ILaunch launch;
	static OpenOcdDebugTarget target;

	/** J1: Debug As on the ELF starts the session; selecting its thread binds the view. */
	@Test
	public void j1_debugAsBindsTheView() throws Exception {
		System.setProperty("trace.capture", CAPTURE.getPath());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT);
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFolder debug = project.getFolder("Debug");
		if (!debug.exists()) {
			debug.create(true, true, null);
		}
		IFile elf = debug.getFile(PROJECT + ".elf");
		for (String ext : new String[] { ".elf", ".lst" }) {
			if (!debug.getFile(PROJECT + ext).exists() && new File(SOURCE + ext).exists()) {
				debug.getFile(PROJECT + ext).create(new FileInputStream(SOURCE + ext), true, null);
			}
		}
		// the context menu has Debug As on a launchable file, and offers the shortcut on the ELF only
		assertTrue(org.eclipse.core.runtime.Platform.getAdapterManager().hasAdapter(elf, "org.eclipse.debug.ui.actions.ILaunchable"));
		org.eclipse.debug.internal.ui.launchConfigurations.LaunchShortcutExtension shortcut = org.eclipse.debug.internal.ui.DebugUIPlugin
				.getDefault().getLaunchConfigurationManager().getLaunchShortcuts().stream()
				.filter(e -> "org.talvevan.ide.tools.trace.stubs.openocdShortcut".equals(e.getId())).findFirst().get();
		for (IFile file : new IFile[] { elf, debug.getFile(PROJECT + ".lst") }) {
			org.eclipse.core.expressions.EvaluationContext context = new org.eclipse.core.expressions.EvaluationContext(null,
					java.util.List.of(file));
			context.addVariable("selection", java.util.List.of(file));
			assertEquals(file == elf, shortcut.evalEnablementExpression(context, shortcut.getContextualLaunchEnablementExpression()));
		}
		List<String> fired = new CopyOnWriteArrayList<>();
		ValuePropertyChangeManager.getInstance().addPropertyChangeListener("test", e -> fired.add(e.getProperty()));
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			debugView = (IDebugView) page.showView("org.eclipse.debug.ui.DebugView");
			view = (TabTrace) page.showView("org.talvevan.ide.tools.trace.ui.TabTrace");
			new ElfLaunchShortcut().launch(new StructuredSelection(elf), "debug");
			return null;
		});
		waitFor("launch", () -> {
			for (ILaunch l : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
				if (l.getDebugTarget() instanceof OpenOcdDebugTarget && !l.isTerminated()) {
					launch = l;
				}
			}
			return launch != null;
		});
		target = (OpenOcdDebugTarget) launch.getDebugTarget();
		assertEquals(PROJECT, launch.getLaunchConfiguration().getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""));
		assertEquals("Debug/" + PROJECT + ".elf", launch.getLaunchConfiguration().getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));

		selectThread(0);
		assertEquals(target.getSessionId(), field("fSessionId"));
		waitFor("trace actions enabled", () -> ui(() -> item("traceDoToolItem").getEnabled()
				&& item("traceDumpToolItem").getEnabled() && item("traceClearToolItem").getEnabled()));
		ValuePropertyChangeManager.getInstance().removePropertyChangeListener("test");
		assertFalse("the session's start is no Restart", fired.contains("Restart"));
	}

	/** J2: the setting dialog detects the trace mode from the halted target's registers; Save writes the prefs. */
	@Test
	public void j2_settingsDetectAndSave() throws Exception {
		press((item("traceConfigToolItem")));
		Shell dialog = waitForShell("Set Trace Configuration for " + PROJECT);
		ui(() -> {
			assertTrue("ATB2AXI detected", ((Button) dialogField("atb2axiRadioButton")).getSelection());
			fillTraceSettings();
			return pressSave(dialog, SWT.Selection);
		});
		IEclipsePreferences prefs = new ProjectScope(project()).getNode("org.talvevan.ide.tools.trace");
		prefs.sync();
		assertEquals("0x10000000", prefs.get("org.talvevan.ide.tools.trace.TraceAddr", null));
		assertEquals("0x10000", prefs.get("org.talvevan.ide.tools.trace.TraceBufferSize", null));
		assertEquals("atb2axi", prefs.get("org.talvevan.ide.tools.trace.TraceModeType", null));
		// written by the detection from the board's etrace_info (bit 15 clear)
		assertEquals("false", prefs.get("org.talvevan.ide.tools.trace.TraceHwDatatraceSupport", null));
		assertTrue(project().getFile(".settings/org.talvevan.ide.tools.trace.prefs").exists());
		ui(() -> {
			if (!dialog.isDisposed()) {
				dialog.close();
			}
			return null;
		});
	}

	/** A ^done whose console output carries the board's error: the target is not examined before a halt. */
	@Test
	public void j3a_doneWithErrorMarker() throws Exception {
		OperateResult result = TraceGdbService.getInstance().sendTraceStart(PROJECT, target.getSessionId());
		assertNotNull(result);
		assertFalse(result.getStatus());
		assertTrue(result.getMessage(), result.getMessage().contains("\"Target not examined yet\""));
		assertTrue(result.getMessage().contains("did NOT take effect"));
	}

	/** J3: start sends config (halting and retrying), enable, start; the target runs and records; stop. */
	@Test
	public void j3b_startHaltRetryRunStop() throws Exception {
		press((item("traceDoToolItem")));
		assertEquals("stop trace", ui(() -> item("traceDoToolItem").getToolTipText()));
		assertNull("no error dialog", shell("Tips"));
		// the Debug view selects each resumed thread (the last one is Thread #2), then the thread that stopped
		runControl(target::resume, 1);
		runControl(target::suspend, 0);
		selectThread(0);
		press((item("traceDoToolItem")));
		assertNull("no error dialog", shell("Tips"));
		assertEquals("start trace", ui(() -> item("traceDoToolItem").getToolTipText()));
	}

	/** J3 on thread #2 while thread #1 traces: a clear refused before (the target ran) does not stop its start. */
	@Test
	public void j3bb_secondThreadStartAfterRefusedClear() throws Exception {
		selectThread(0);
		press(item("traceDoToolItem"));
		runControl(target::resume, 1);
		press(item("traceClearToolItem"));
		Shell refused = waitForShell("Tips");
		ui(() -> {
			refused.close();
			return null;
		});
		runControl(target::suspend, 0);
		selectThread(1);
		press(item("traceDoToolItem"));
		assertNull("no error dialog", shell("Tips"));
		assertEquals("stop trace", ui(() -> item("traceDoToolItem").getToolTipText()));
		press(item("traceDoToolItem"));
		selectThread(0);
		press(item("traceDoToolItem"));
		assertEquals("start trace", ui(() -> item("traceDoToolItem").getToolTipText()));
	}

	/** An ^error reply: GDB refuses commands while the target runs; the view shows it and stays stopped. */
	@Test
	public void j3c_errorReply() throws Exception {
		runControl(target::resume, 1);
		try {
			selectThread(0);
			press(item("traceDoToolItem"));
			Shell tips = waitForShell("Tips");
			String text = ui(() -> labels(tips));
			assertTrue(text, text.contains("An unexpected error occurred while executing the \"monitor nuclei etrace config"));
			assertTrue(text, text.contains("Cannot execute this command while the target is running."));
			assertEquals("start trace", ui(() -> item("traceDoToolItem").getToolTipText()));
		} finally {
			runControl(target::suspend, 0);
		}
	}

	/** J5: dump writes Debug/sample.trace, asks the hart settings once and decodes into the table; a later dump and reload decode from the prefs. */
	@Test
	public void j5_dumpAndDecode() throws Exception {
		File dump = project().getFolder("Debug").getFile(PROJECT + ".trace").getLocation().toFile();
		press((item("traceDumpToolItem")));
		assertArrayEquals(Files.readAllBytes(CAPTURE.toPath()), Files.readAllBytes(dump.toPath()));
		saveHartSettings(1);
		press((item("traceDumpToolItem")));
		assertNull("no hart dialog the second time", shell("Set current debug hart configuration"));
		waitFor("decoded rows again", () -> ui(() -> table().getTable().getItemCount() > 0));
		// reload decodes the dump again with the thread's settings
		for (Job job : Job.getJobManager().find(null)) {
			if (job instanceof TraceDecodeJob) {
				job.join();
			}
		}
		press(item("fileToolItemReload"));
		assertNull("no hart dialog on reload", shell("Set current debug hart configuration"));
		waitFor("reloaded rows", () -> ui(() -> table().getTable().getItemCount() > 0));
	}

	/** J8: another thread binds the view to it; back on the dumped thread the table comes from the cache. */
	@Test
	public void j6_otherThreadAndBack() throws Exception {
		selectThread(1);
		selectThread(0);
		waitFor("rows from the cache", () -> ui(() -> table().getTable().getItemCount() > 0));
	}

	/**
	 * J4: clear stops and clears the buffer, deletes the dump and empties the table, thread #2's decoded table too;
	 * a later dump decodes again.
	 */
	@Test
	public void j7_clear() throws Exception {
		File dump = project().getFolder("Debug").getFile(PROJECT + ".trace").getLocation().toFile();
		selectThread(1);
		press((item("traceDumpToolItem")));
		saveHartSettings(2);
		selectThread(0);
		waitFor("thread #1 from the cache", () -> ui(() -> table().getTable().getItemCount() > 0));
		assertTrue(dump.exists());
		press((item("traceClearToolItem")));
		assertFalse(dump.exists());
		assertEquals(0, (int) ui(() -> table().getTable().getItemCount()));
		selectThread(1);
		assertCacheCleared();
		selectThread(0);
		j3b_startHaltRetryRunStop();
		press((item("traceDumpToolItem")));
		waitFor("decoded after the clear", () -> ui(() -> table().getTable().getItemCount() > 0));
		// thread #1 decoded again without the hart dialog: a clear on thread #2 empties its cache too
		selectThread(1);
		waitFor("thread #2 decodes the new dump", () -> ui(() -> table().getTable().getItemCount() > 0));
		press((item("traceClearToolItem")));
		selectThread(0);
		assertCacheCleared();
	}

	/** The selected thread's cache is gone: the view reads it again and finds no records. */
	static void assertCacheCleared() throws Exception {
		Shell empty = waitForShell("Tips");
		assertTrue(ui(() -> labels(empty)).contains("The trace record is empty."));
		ui(() -> {
			empty.close();
			return null;
		});
		assertEquals(0, (int) ui(() -> table().getTable().getItemCount()));
	}

	/** J16: a restart and a terminate reach the view ("Restart", "stop") and reset it. */
	@Test
	public void j8_restartAndTerminate() throws Exception {
		press((item("traceDoToolItem")));
		assertEquals("stop trace", ui(() -> item("traceDoToolItem").getToolTipText()));
		TraceProjectContext context = TraceProjectContext.getInstance(PROJECT);
		assertTrue("hart dialog shown for thread #1 (j5)", context.getShowDialog("1"));
		runControl(target::restart, 0);
		waitFor("Restart resets the hart dialog flags", () -> !context.getShowDialog("1"));
		waitFor("Restart stops the trace", () -> ui(() -> "start trace".equals(item("traceDoToolItem").getToolTipText())));
		assertFalse(context.isProjectTracing());
		press((item("traceDoToolItem")));
		assertNull("no error dialog", shell("Tips"));
		assertEquals("start trace works again", "stop trace", ui(() -> item("traceDoToolItem").getToolTipText()));
		String session = target.getSessionId();
		launch.terminate();
		// "stop": the tracing flags are reset and, the session being gone, the trace actions are disabled
		waitFor("stop resets the view", () -> ui(() -> "start trace".equals(item("traceDoToolItem").getToolTipText())
				&& !item("traceDoToolItem").getEnabled() && !item("traceDumpToolItem").getEnabled()
				&& !item("traceClearToolItem").getEnabled()));
		assertFalse(TraceProjectContext.getInstance(PROJECT).isProjectTracing());
		assertFalse(DsfSession.isSessionActive(session));
		assertTrue(launch.isTerminated());
	}

	/** The same flow on another ELF and capture (the second sample): session, settings, start, run, stop, dump, decode. */
	@Test
	public void j9_anotherElfAndCapture() throws Exception {
		PROJECT = "gcd";
		SOURCE = "tests/sample2/Debug/gcd";
		CAPTURE = new File(SOURCE + ".trace").getAbsoluteFile();
		launch = null;
		j1_debugAsBindsTheView();
		j2_settingsDetectAndSave();
		j3b_startHaltRetryRunStop();
		j5_dumpAndDecode();
		launch.terminate();
		waitFor("stop", () -> ui(() -> !item("traceDoToolItem").getEnabled()));
	}

	/**
	 * The trace-bundle board (trace.board=bundle): the settings detect "bundle", start configures it with the core mask
	 * and saves the bundle registers to the prefs, stop, dump, decode.
	 */
	@Test
	public void j9b_bundleBoard() throws Exception {
		System.setProperty("trace.board", "bundle");
		try {
			PROJECT = "bundle";
			SOURCE = "tests/sample/Debug/sample";
			CAPTURE = new File(SOURCE + ".trace").getAbsoluteFile();
			launch = null;
			j1_debugAsBindsTheView();
			press((item("traceConfigToolItem")));
			Shell dialog = waitForShell("Set Trace Configuration for " + PROJECT);
			ui(() -> {
				assertTrue("bundle detected", ((Button) dialogField("traceBundleRadioButton")).getSelection());
				fillTraceSettings();
				// cores 0 and 1, the ones whose funnel input the board has enabled
				((Button[]) dialogField("bundleCoreMaskChecks"))[1].setSelection(true);
				return pressSave(dialog, SWT.Selection);
			});
			IEclipsePreferences prefs = new ProjectScope(project()).getNode("org.talvevan.ide.tools.trace");
			prefs.sync();
			assertEquals("bundle", prefs.get("org.talvevan.ide.tools.trace.TraceModeType", null));
			assertEquals("0x3", prefs.get("org.talvevan.ide.tools.trace.TraceBundleCoreMask", null));
			j3b_startHaltRetryRunStop();
			// written by detectAndSaveBundleConfig from the board's bundle registers on start
			prefs.sync();
			assertEquals("13", prefs.get("org.talvevan.ide.tools.trace.TraceTSSize", null));
			assertEquals("4", prefs.get("org.talvevan.ide.tools.trace.TraceContextSize", null));
			assertEquals("1.4.0", prefs.get("org.talvevan.ide.tools.trace.TraceBundleVersion", null));
			assertEquals(18, Integer.parseInt(prefs.get("org.talvevan.ide.tools.trace.TraceDecodeMode", "0")) & 0xFF);
			j5_dumpAndDecode();
			launch.terminate();
			waitFor("stop", () -> ui(() -> !item("traceDoToolItem").getEnabled()));
		} finally {
			System.clearProperty("trace.board");
		}
	}

	/** Leaves no session and no Trace view behind for the other tests (the next view starts afresh). */
	@AfterClass
	public static void closeViews() throws Exception {
		for (ILaunch l : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			l.terminate();
		}
		Thread.sleep(500);
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.hideView(view);
			page.hideView(debugView);
			return null;
		});
	}

	// --- helpers

	static IProject project() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT);
	}

	static void selectThread(int index) throws Exception {
		String id = Integer.toString(index + 1);
		waitFor("thread #" + id + " selected", () -> ui(() -> {
			debugView.getViewer().setSelection(new TreeSelection(new TreePath(
					new Object[] { launch, target, target.getThreads()[index] })), true);
			return ((ToolItem) field("progressItemMessage")).getText().equals(PROJECT + " Thread #" + id + " is tracing.");
		}));
	}

	/**
	 * Resumes, suspends or restarts the target and waits until the Debug view has made its own selection change (it
	 * follows the thread events asynchronously) to the given thread, and the view is bound to that thread.
	 */
	static void runControl(Runnable action, int index) throws Exception {
		Object thread = target.getThreads()[index];
		List<Object> selected = new CopyOnWriteArrayList<>();
		ISelectionChangedListener listener = e -> selected.add(((IStructuredSelection) e.getSelection()).getFirstElement());
		ui(() -> {
			debugView.getViewer().addSelectionChangedListener(listener);
			return null;
		});
		try {
			action.run();
			// the view's listener comes first: once the change is seen here, the view has taken the thread (a Restart
			// clears the status text, so the binding is read from the view's project and thread)
			waitFor("the Debug view selects thread #" + (index + 1), () -> selected.contains(thread) && ui(
					() -> PROJECT.equals(view.getProjectName()) && Integer.toString(index + 1).equals(view.getProjectThreadID())));
		} finally {
			ui(() -> {
				debugView.getViewer().removeSelectionChangedListener(listener);
				return null;
			});
		}
	}

	/** Saves the hart dialog that a thread's first dump opens; the dump decodes into the table. */
	static void saveHartSettings(int thread) throws Exception {
		Shell hart = waitForShell("Set current debug hart configuration for " + PROJECT);
		assertNotNull(ui(() -> findGroup(hart, "Hart decoding configuration for thread #" + thread)));
		ui(() -> pressSave(hart, SWT.MouseDown));
		waitFor("decoded rows", () -> ui(() -> table().getTable().getItemCount() > 0));
	}

	/** The board's trace settings in the setting dialog: config at 0x10000000, a 64 KiB buffer at 0x80100000, no wrap. */
	static void fillTraceSettings() {
		((Button) dialogField("traceControlCheck")).setSelection(true);
		((Text) dialogField("traceAddrText")).setText("0x10000000");
		((Text) dialogField("bufferAddrText")).setText("0x80100000");
		((Text) dialogField("bufferSizeText")).setText("0x10000");
		((Button) dialogField("traceWrapButton")).setSelection(false);
	}

	/** Presses a dialog's Save with the event its listener takes (the setting dialog's Selection, the hart dialog's MouseDown); on the UI thread. */
	static Void pressSave(Shell dialog, int type) {
		Event e = new Event();
		e.button = 1;
		find(dialog, Button.class, "  Save  ").notifyListeners(type, e);
		return null;
	}

	/** Clicks the item as the user does: a dialog it opens does not block the test. */
	static void press(ToolItem item) {
		Display.getDefault().asyncExec(() -> item.notifyListeners(SWT.Selection, new Event()));
		ui(() -> null);
	}

	/** Closes the message dialogs left open (so that a failed step does not block the next ones). */
	@After
	public void closeTips() throws Exception {
		Shell tips;
		while ((tips = shell("Tips")) != null) {
			Shell open = tips;
			System.out.println("closing dialog: " + ui(() -> labels(open)));
			ui(() -> {
				open.close();
				return null;
			});
		}
	}

	static String labels(Composite parent) {
		StringBuilder sb = new StringBuilder();
		for (Control c : parent.getChildren()) {
			if (c instanceof Label) {
				sb.append(((Label) c).getText()).append('\n');
			} else if (c instanceof Composite) {
				sb.append(labels((Composite) c));
			}
		}
		return sb.toString();
	}

	static ToolItem item(String name) {
		return (ToolItem) field(name);
	}

	static TableViewer table() {
		return (TableViewer) field("viewer");
	}

	static Object field(String name) {
		return get(TabTrace.class, view, name);
	}

	static Object dialogField(String name) {
		return get(org.talvevan.ide.tools.trace.gdb.setting.ui.TraceGDBSettingDialog.class, null, name);
	}

	static Object get(Class<?> type, Object object, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(object);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static org.eclipse.swt.widgets.Group findGroup(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			if (c instanceof org.eclipse.swt.widgets.Group && text.equals(((org.eclipse.swt.widgets.Group) c).getText())) {
				return (org.eclipse.swt.widgets.Group) c;
			}
			if (c instanceof Composite && findGroup((Composite) c, text) != null) {
				return findGroup((Composite) c, text);
			}
		}
		return null;
	}

	static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && (text == null || text.equals(c instanceof Button ? ((Button) c).getText() : null))) {
				return type.cast(c);
			}
			if (c instanceof Composite) {
				T found = find((Composite) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Shell shell(String title) throws Exception {
		return ui(() -> {
			for (Shell s : Display.getDefault().getShells()) {
				if (s.isVisible() && s.getText().startsWith(title)) {
					return s;
				}
			}
			return null;
		});
	}

	static Shell waitForShell(String title) throws Exception {
		AtomicReference<Shell> found = new AtomicReference<>();
		waitFor("shell " + title, () -> {
			try {
				found.set(shell(title));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return found.get() != null;
		});
		return found.get();
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 240; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(250);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
