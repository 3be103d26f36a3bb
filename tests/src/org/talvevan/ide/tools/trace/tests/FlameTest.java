package org.talvevan.ide.tools.trace.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.talvevan.ide.tools.trace.bfd.data.CacheManagerSingleton;
import org.talvevan.ide.tools.trace.bfd.data.TraceDataCache;
import org.talvevan.ide.tools.trace.flame.InstructionParser;
import org.talvevan.ide.tools.trace.gdb.setting.LocalTrace;
import org.talvevan.ide.tools.trace.gdb.setting.ui.TraceToFlameDialog;
import org.talvevan.ide.tools.trace.operate.LocalTraceDecodeJob;
import org.talvevan.ide.tools.trace.operate.TraceDecodeToFlameJob;
import org.talvevan.ide.tools.trace.ui.TabTrace;

/** The flame graph file of the sample's trace, written by the job the view's flame button starts. */
public class FlameTest {
	static final long CPU_HZ = 50_000_000L;
	static IProject project;

	@BeforeClass
	public static void importSample() throws Exception {
		project = TraceViewTest.importProject("sample", "tests/sample/", "Debug/sample.elf", "Debug/sample.trace", "Debug/sample.lst");
	}

	@AfterClass
	public static void deleteSample() throws Exception {
		project.delete(true, true, new NullProgressMonitor());
	}

	/** A LocalTrace as TraceToFlameDialog's Decode stores it. */
	static LocalTrace localTrace(String elf) {
		LocalTrace ltrace = new LocalTrace();
		ltrace.setLocaltrace(true);
		ltrace.setELFPath(elf);
		ltrace.setTracePath(project.getFolder("Debug").getFile("sample.trace").getLocation().toOSString());
		ltrace.setObjdumpPath("/usr/bin/riscv64-unknown-elf-objdump");
		ltrace.setTraceHart("0");
		ltrace.setTraceTDASize("64");
		ltrace.setDecodeMode(0);
		ltrace.setDecodeFrom(1);
		ltrace.setDecodeTo(5000000);
		ltrace.setTSSize(13);
		ltrace.setContextSize(0);
		ltrace.setCpuHz(CPU_HZ);
		return ltrace;
	}

	/** A complete ("X") event of the Chrome trace-event format. */
	record Event(String name, double ts, double dur, int pid, int tid, double startCyc, double endCyc) {
	}

	static final Pattern EVENT = Pattern.compile("\\{\"name\":\"([^\"]*)\",\"ph\":\"X\",\"ts\":([-0-9.Ee+]+),\"dur\":([-0-9.Ee+]+),"
			+ "\"pid\":(\\d+),\"tid\":(\\d+),\"args\":\\{\"core\":\\d+,\"start_pc\":\"0x[0-9a-f]+\",\"end_pc\":\"0x[0-9a-f]+\","
			+ "\"start_cyc\":([-0-9.Ee+]+),\"end_cyc\":([-0-9.Ee+]+)\\}\\}");

	/** The events of a .gtef file; fails unless the file is {"traceEvents":[events],"displayTimeUnit":"ms"}. */
	static List<Event> events(File gtef) throws Exception {
		String json = Files.readString(gtef.toPath()).trim();
		assertTrue(json, json.startsWith("{\"traceEvents\": [") && json.endsWith("],\"displayTimeUnit\": \"ms\"}"));
		Matcher m = EVENT.matcher(json);
		List<Event> events = new ArrayList<>();
		int end = json.indexOf('[') + 1;
		while (m.find()) {
			assertEquals(json, events.isEmpty() ? "" : ",", json.substring(end, m.start()));
			end = m.end();
			events.add(new Event(m.group(1), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)),
					Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
					Double.parseDouble(m.group(6)), Double.parseDouble(m.group(7))));
		}
		assertEquals(json, json.lastIndexOf(']'), end);
		return events;
	}

	static List<Event> named(List<Event> events, String name) {
		return events.stream().filter(e -> name.equals(e.name())).toList();
	}

	/** Runs the flame job on the sample from the given record on and returns the events of Debug/sample_0.gtef. */
	static List<Event> flameOfSample(int decodeFrom) throws Exception {
		File gtef = project.getFolder("Debug").getFile("sample_0.gtef").getLocation().toFile();
		gtef.delete();
		String elf = project.getFolder("Debug").getFile("sample.elf").getLocation().toOSString();
		LocalTrace ltrace = localTrace(elf);
		ltrace.setDecodeFrom(decodeFrom);
		TraceDecodeToFlameJob job = TraceDecodeToFlameJob.doJob(ltrace);
		job.join();
		assertTrue(job.getResult().isOK());
		assertTrue("no " + gtef, gtef.exists());
		return events(gtef);
	}

	/** Nothing cached: the job decodes the trace through LoadTraceForFlame and writes Debug/sample_0.gtef. */
	@Test
	public void decodeWritesFlameGraphOfSample() throws Exception {
		List<Event> events = flameOfSample(1);
		for (Event e : events) {
			assertEquals(0, e.pid());
			// ts and dur are the cycles of the trace's timestamps at 50 MHz, in µs
			assertEquals(e.toString(), e.startCyc() / 50, e.ts(), 1e-6);
			assertEquals(e.toString(), (e.endCyc() - e.startCyc()) / 50, e.dur(), 1e-6);
		}
		// the trace's time runs from 100 (first packet) to 265 (last timestamp) cycles
		assertEquals(events.toString(), 100, events.stream().mapToDouble(Event::startCyc).min().getAsDouble(), 0);
		assertTrue(events.toString(), events.stream().allMatch(e -> e.endCyc() <= 265));
		List<Event> main = named(events, "main");
		List<Event> square = named(events, "square");
		List<Event> trap = named(events, "trap_handler");
		assertFalse(events.toString(), main.isEmpty());
		assertEquals(events.toString(), 4, square.size());
		assertEquals(events.toString(), 2, trap.size());
		for (Event s : square) {
			assertEquals(0, s.tid());
			assertTrue(s.toString(), s.dur() > 0);
			// the callee runs inside a frame of main
			assertTrue(s.toString(), main.stream().anyMatch(m -> m.ts() <= s.ts() && s.ts() + s.dur() <= m.ts() + m.dur()));
		}
		for (Event t : trap) {
			assertEquals(1, t.tid());
			assertTrue(t.toString(), t.dur() > 0);
		}
	}

	/**
	 * InstructionParser, one instruction per cycle: a jal and an auipc/jalr pair through ra call square,
	 * "mv ra,a5" (c.mv) is no return, ret is; a trap runs trap_handler on the MIRQ thread until mret.
	 */
	@Test
	public void parserRulesForCallReturnAndTrap() throws Exception {
		Object[][] trace = { // pc, opcode, length, disassembly, trap
				{ 0x80000070L, 0x1101L, 2, "add sp,sp,-32", false },
				{ 0x80000082L, 0xfe842503L, 4, "lw a0,-24(s0)", false },
				{ 0x80000086L, 0x3fc1L, 2, "jal 80000056 <square>", false },
				{ 0x80000056L, 0x1101L, 2, "add sp,sp,-32", false }, // 3
				{ 0x80000068L, 0x80beL, 2, "mv ra,a5", false },
				{ 0x8000006eL, 0x8082L, 2, "ret", false },
				{ 0x80000088L, 0x872aL, 2, "mv a4,a0", false }, // 6
				{ 0x8000008aL, 0x00000097L, 4, "auipc ra,0x0", false },
				{ 0x8000008eL, 0xfcc080e7L, 4, "jalr -52(ra) # 80000056 <square>", false },
				{ 0x80000056L, 0x1101L, 2, "add sp,sp,-32", false }, // 9
				{ 0x8000006eL, 0x8082L, 2, "ret", false },
				{ 0x80000092L, 0xfef42623L, 4, "sw a5,-20(s0)", false }, // 11
				{ 0x8000009eL, 0x00000073L, 4, "ecall", true },
				{ 0x80000018L, 0x1101L, 2, "add sp,sp,-32", false }, // 13
				{ 0x80000052L, 0x30200073L, 4, "mret", false },
				{ 0x800000a2L, 0xfe842783L, 4, "lw a5,-24(s0)", false }, // 15
				{ 0x800000a6L, 0x0785L, 2, "add a5,a5,1", false } };
		InstructionParser parser = new InstructionParser();
		for (int cyc = 0; cyc < trace.length; cyc++) {
			Object[] i = trace[cyc];
			parser.instFrame(0, cyc, (Long) i[0], (Long) i[1], (Integer) i[2], (String) i[3], (Boolean) i[4], (short) 3);
		}
		File gtef = File.createTempFile("parser", ".gtef");
		String elf = new File("tests/sample/Debug/sample.elf").getAbsolutePath();
		assertTrue(parser.generateFlameGraph("0", elf, gtef.getPath(), 1_000_000L));
		List<Event> events = events(gtef);
		assertEquals(events.toString(), List.of(new Event("square", 3, 3, 0, 0, 3, 6), new Event("square", 9, 2, 0, 0, 9, 11)),
				named(events, "square"));
		assertEquals(events.toString(), List.of(new Event("trap_handler", 13, 2, 0, 1, 13, 15)), named(events, "trap_handler"));
		assertTrue(events.toString(), named(events, "main").contains(new Event("main", 0, 11, 0, 0, 0, 11)));
	}

	/** An ELF whose base name names no workspace project: the job logs the error and writes no file. */
	@Test
	public void elfOutsideProjectOfItsNameWritesNothing() throws Exception {
		IFolder debug = project.getFolder("Debug");
		File other = debug.getFile("other.elf").getLocation().toFile();
		Files.copy(debug.getFile("sample.elf").getLocation().toFile().toPath(), other.toPath());
		List<IStatus> errors = new ArrayList<>();
		ILogListener listener = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR) {
				errors.add(status);
			}
		};
		Platform.addLogListener(listener);
		try {
			TraceDecodeToFlameJob job = TraceDecodeToFlameJob.doJob(localTrace(other.getPath()));
			job.join();
		} finally {
			Platform.removeLogListener(listener);
			other.delete();
		}
		assertEquals(errors.toString(), 1, errors.size());
		assertEquals("Project does not exist: other", errors.get(0).getMessage());
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("other").exists());
		File[] gtefs = debug.getLocation().toFile().listFiles((dir, name) -> name.startsWith("other"));
		assertEquals(List.of(), List.of(gtefs));
	}

	/** Nothing cached, a decode limit from record 100: the frames start after the trace's first cycles. */
	@Test
	public void decodeFromLaterRecordDrawsFramesFromThere() throws Exception {
		TraceDataCache.getInstance().clear("sample", "0");
		List<Event> events = flameOfSample(100);
		assertFalse(events.isEmpty());
		assertTrue(events.toString(), events.stream().allMatch(e -> e.startCyc() > 100));
	}

	/** With the view's decode of the sample in TraceDataCache, the job takes the records from there: same frames. */
	@Test
	public void cachedDecodeWritesSameFlameGraph() throws Exception {
		List<Event> decoded = flameOfSample(1);
		String elf = project.getFolder("Debug").getFile("sample.elf").getLocation().toOSString();
		LocalTrace ltrace = localTrace(elf);
		ltrace.setProject(project);
		LocalTraceDecodeJob.doTraceDecode(ltrace).join();
		try {
			assertTrue(TraceDataCache.getInstance().getOline("sample", "0") > 0);
			assertEquals(decoded, flameOfSample(1));
		} finally {
			CacheManagerSingleton.clearCacheByProjectCoreId("sample", "0");
			TraceDataCache.getInstance().clear("sample", "0");
		}
	}

	/** With the Trace view open, the job's finish message names the file written. */
	@Test
	public void finishMessageNamesFileWritten() throws Exception {
		Display display = PlatformUI.getWorkbench().getDisplay();
		IViewPart[] view = new IViewPart[1];
		display.syncExec(() -> {
			try {
				view[0] = page().showView("org.talvevan.ide.tools.trace.ui.TabTrace");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		try {
			TabTrace.getInstance().setProjectName("sample"); // as the flame button does
			flameOfSample(1);
			assertEquals("File Debug/sample_0.gtef is ready. Double-click to open Flame Graph visualization.",
					closeMessage(display, "Tips"));
		} finally {
			display.syncExec(() -> page().hideView(view[0]));
		}
	}

	/** The first decode dialog of a session, for no project, opens; its Decode asks to write a .gtef file. */
	@Test
	public void decodeDialogOfNoProjectOpens() throws Exception {
		for (String name : new String[] { "tProject", "tScopedStore" }) { // as no dialog has been made for a project
			java.lang.reflect.Field field = TraceToFlameDialog.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		Display display = PlatformUI.getWorkbench().getDisplay();
		TraceToFlameDialog[] dialog = new TraceToFlameDialog[1];
		display.syncExec(() -> {
			dialog[0] = new TraceToFlameDialog(null, null);
			dialog[0].openShell(page().getWorkbenchWindow().getShell(), null);
			List<Text> paths = TraceViewTest.find(dialog[0].getShell(), Text.class);
			paths.get(0).setText(project.getFolder("Debug").getFile("sample.elf").getLocation().toOSString());
			paths.get(1).setText(project.getFolder("Debug").getFile("sample.trace").getLocation().toOSString());
			paths.get(2).setText("/usr/bin/riscv64-unknown-elf-objdump");
		});
		display.asyncExec(() -> dialog[0].getButton().notifyListeners(SWT.MouseDown, new org.eclipse.swt.widgets.Event()));
		String message = closeMessage(display, "Generate Flame Graph");
		display.syncExec(() -> dialog[0].getShell().close());
		assertTrue(message, message.startsWith("The program will decode the trace file and generate a .gtef file."));
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	/** Waits for the message dialog of the given title, closes it and returns its message. */
	static String closeMessage(Display display, String title) throws InterruptedException {
		String[] message = new String[1];
		for (int i = 0; i < 100 && message[0] == null; i++) {
			Thread.sleep(100);
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText())) {
						message[0] = labels(shell);
						shell.close();
					}
				}
			});
		}
		return message[0];
	}

	static String labels(Control control) {
		if (control instanceof Label label) {
			return label.getText();
		}
		String text = "";
		for (Control child : control instanceof org.eclipse.swt.widgets.Composite c ? c.getChildren() : new Control[0]) {
			text += labels(child);
		}
		return text;
	}
}
