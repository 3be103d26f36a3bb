package org.talvevan.ide.tools.trace.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.talvevan.ide.tools.trace.bfd.data.CacheManagerSingleton;
import org.talvevan.ide.tools.trace.bfd.data.TraceEntity;
import org.talvevan.ide.tools.trace.bfd.data.TraceDataCache;
import org.talvevan.ide.tools.trace.gdb.setting.TracePreferenceStore;
import org.talvevan.ide.tools.trace.gdb.setting.ui.TraceHartSettingDialog;
import org.talvevan.ide.tools.trace.Common;
import org.talvevan.ide.tools.trace.operate.GetTraceFromCacheJob;
import org.talvevan.ide.tools.trace.operate.LocalTraceDecodeJob;
import org.talvevan.ide.tools.trace.operate.TraceFileOperate;
import org.talvevan.ide.tools.trace.operate.TraceDecodeToFlameJob;
import org.talvevan.ide.tools.trace.operate.TraceSaveAsCSVJob;
import org.talvevan.ide.tools.trace.ui.TabTrace;

/**
 * The Trace view on the sample imported as a workspace project laid out as Embedded CDT leaves it:
 * "reload trace file" → hart dialog Save → LocalTraceDecodeJob → table, then the table's jobs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TraceViewTest {
	static final String VIEW = "org.talvevan.ide.tools.trace.ui.TabTrace";
	static final Display display = PlatformUI.getWorkbench().getDisplay();
	static IProject project;
	static TabTrace view;

	@BeforeClass
	public static void importSampleAndOpenView() throws Exception {
		project = importProject("sample", "tests/sample/", "sample.c", "start.S", "Debug/sample.lst", "Debug/sample.trace");
		// built in the project as Embedded CDT's build does, so its debug information names the
		// project's sources (the same code as tests/sample/Debug/sample.elf, which the trace is of)
		String dir = project.getLocation().toOSString();
		Process gcc = new ProcessBuilder("riscv64-unknown-elf-gcc", "-march=rv32imac_zicsr", "-mabi=ilp32",
				"-nostdlib", "-gdwarf-4", "-O0", "-T", new File("tests/sample/link.ld").getAbsolutePath(),
				"-Wl,--no-warn-rwx-segments", "-o", dir + "/Debug/sample.elf", dir + "/start.S", dir + "/sample.c")
				.directory(new File(dir)).inheritIO().start();
		assertEquals(0, gcc.waitFor());
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.closeAllEditors(false);
			view = (TabTrace) page.showView(VIEW);
			((ISetSelectionTarget) page.showView("org.eclipse.ui.navigator.ProjectExplorer"))
					.selectReveal(new StructuredSelection(project));
			page.showView(VIEW);
			return null;
		});
	}

	/** A new workspace project of the given files of a sample folder, laid out as Embedded CDT leaves it. */
	static IProject importProject(String name, String folder, String... files) throws Exception {
		IProject imported = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (imported.exists()) {
			imported.delete(true, true, null);
		}
		imported.create(null);
		imported.open(null);
		imported.getFolder("Debug").create(true, true, null);
		for (String file : files) {
			try (FileInputStream in = new FileInputStream(folder + file)) {
				imported.getFile(file).create(in, true, null);
			}
		}
		return imported;
	}

	/** Closes the dialogs a failed test left open, which would block the workbench's exit. */
	@After
	public void closeDialogs() {
		ui(() -> {
			for (Shell s : display.getShells()) {
				if (s.isVisible() && (s.getStyle() & SWT.APPLICATION_MODAL) != 0) {
					s.close();
				}
			}
			return null;
		});
	}

	/** Window > Show View > Trace: four tool bars, nine columns; the explorer selection reaches the view. */
	@Test
	public void a_viewShowsToolbarsColumnsAndSelectedProject() throws Exception {
		assertEquals(9, (int) ui(() -> table().getColumnCount()));
		assertEquals(4, (int) ui(() -> toolBars(table().getParent()).size()));
		assertEquals("sample is Selected", ui(() -> statusItems().get(1).getText()));
	}

	/** Job 2: Save in the hart dialog decodes the sample into the table and the text file. */
	@Test
	public void b_reloadTraceFileDecodesSampleIntoTable() throws Exception {
		decodeSample();
		String[] first = ui(() -> row(0));
		assertEquals(166, (int) ui(() -> table().getItemCount()));
		assertEquals(Arrays.toString(first), "1", first[0]);
		assertEquals("0", first[1]);
		assertTrue(first[2], first[2].contains("80000000"));
		assertEquals("00010117", first[5]);
		assertEquals("auipc sp,0x10", first[6]);
		assertTrue(first[7], first[7].endsWith("sample/start.S"));
		assertEquals("8", first[8]);
		String[] fifth = ui(() -> row(4));
		assertEquals(Arrays.toString(fifth), "5", fifth[0]);
		assertEquals("csrw mtvec,t0", fifth[6]);
		assertEquals("10", fifth[8]);
		File txt = project.getFile("Debug/sample.core0.trace.txt").getLocation().toFile();
		assertTrue(txt.exists());
		assertTrue(Files.readString(txt.toPath()).contains("<main>"));
		assertEquals(" total 166 records / 1 pages", ui(() -> statusItems().get(0).getText()));
		assertArrayEquals(new String[] { "Page 1" }, ui(() -> pageCombo().getItems()));
	}

	/** Job 4: stepping selects rows and opens the row's source file and the project's listing. */
	@Test
	public void bb_steppingOpensSourceAndListing() throws Exception {
		ui(() -> {
			table().setSelection(4);
			return select("toggle instruction stepping");
		});
		waitUntil(() -> ui(() -> editorTitles().containsAll(List.of("start.S", "sample.lst"))));
		ui(() -> select("step into next line"));
		waitUntil(() -> ui(() -> table().getSelectionIndex() == 5));
		ui(() -> select("step into previous line"));
		waitUntil(() -> ui(() -> table().getSelectionIndex() == 4));
	}

	/** Job 4 on a project kept outside the workspace folder: jumping to assembly opens its listing. */
	@Test
	public void bc_listingOfProjectOutsideWorkspaceOpens() throws Exception {
		File dir = Files.createTempDirectory("outside").toFile();
		new File(dir, "Debug").mkdir();
		Files.copy(new File("tests/sample/Debug/sample.lst").toPath(), new File(dir, "Debug/outside.lst").toPath());
		IProject outside = ResourcesPlugin.getWorkspace().getRoot().getProject("outside");
		IProjectDescription description = outside.getWorkspace().newProjectDescription("outside");
		description.setLocation(new Path(dir.getPath()));
		outside.create(description, null);
		try {
			outside.open(null);
			TraceEntity entry = new TraceEntity();
			entry.setAddr("0x80000000");
			ui(() -> {
				TraceFileOperate.openAssemblyFile(outside, new StructuredSelection(entry));
				return null;
			});
			waitUntil(() -> ui(() -> editorTitles().contains("outside.lst")));
		} finally {
			outside.delete(true, true, null);
		}
	}

	static List<String> editorTitles() {
		List<String> titles = new ArrayList<>();
		for (IEditorReference editor : view.getSite().getPage().getEditorReferences()) {
			titles.add(editor.getTitle());
		}
		return titles;
	}

	/** Job 5: forward and backward search wrap around; one match and no match give their messages. */
	@Test
	public void d_searchByAddressBothWays() throws Exception {
		int first = ui(() -> rowsAt("80000018").get(0));
		int last = ui(() -> rowsAt("80000018").get(1));
		ui(() -> {
			table().setSelection(0);
			return null;
		});
		search("80000018", "search forward");
		waitUntil(() -> ui(() -> table().getSelectionIndex() == first));
		search("80000018", "search forward");
		waitUntil(() -> ui(() -> table().getSelectionIndex() == last));
		search("0x80000018", "search backward");
		waitUntil(() -> ui(() -> table().getSelectionIndex() == first));
		search("80000018", "search backward");
		waitUntil(() -> ui(() -> table().getSelectionIndex() == last));
		ui(() -> {
			table().setSelection(0);
			return null;
		});
		assertTrue(dialogOf(() -> search("80000000", "search forward")).contains("It is the only record exists in this table !"));
		assertTrue(dialogOf(() -> search("DEADBEEF", "search backward")).contains("No data exists in the table."));
	}

	static Void search(String keyword, String toolTip) {
		display.syncExec(() -> {
			searchCombo().setText(keyword);
			select(toolTip);
		});
		return null;
	}

	static List<Integer> rowsAt(String address) {
		List<Integer> rows = new ArrayList<>();
		for (int i = 0; i < table().getItemCount(); i++) {
			if (table().getItem(i).getText(2).contains(address)) {
				rows.add(i);
			}
		}
		return rows;
	}

	/** Job 6: the sample's two ecall traps are listed; picking the second selects its row. */
	@Test
	public void e_exceptionListSelectsTrapRow() throws Exception {
		pickException(2, 1);
		// the trap row is coloured as an exception and hovering it shows its details
		List<Shell> shells = ui(() -> Arrays.asList(display.getShells()));
		ui(() -> {
			TableItem trap = table().getItem(table().getSelectionIndex());
			assertEquals(display.getSystemColor(SWT.COLOR_YELLOW), trap.getBackground(0));
			Event hover = new Event();
			hover.x = trap.getBounds(0).x + 1;
			hover.y = trap.getBounds(0).y + 1;
			table().notifyListeners(SWT.MouseHover, hover);
			return null;
		});
		String tip = ui(() -> {
			String text = "";
			for (Shell s : display.getShells()) {
				if (!shells.contains(s)) {
					for (CLabel l : find(s, CLabel.class)) {
						text += l.getText();
					}
				}
			}
			return text;
		});
		assertTrue(tip, tip.startsWith("Exception Details:\nException: Yes\nInterrupt: No"));
		assertTrue(tip, tip.contains("Ecause: 11"));
	}

	/**
	 * Picks item index of the exception list, which must hold count ecall traps, and waits until the view selects
	 * its record.
	 */
	static void pickException(int count, int index) throws Exception {
		List<Shell> before = ui(() -> Arrays.asList(display.getShells()));
		display.asyncExec(() -> select("search interrupts or exceptions"));
		Shell dialog = waitForShell(before);
		String record = ui(() -> {
			Table list = find(dialog, Table.class).get(0);
			assertEquals(count, list.getItemCount());
			assertEquals("11", list.getItem(0).getText(5));
			list.setSelection(index);
			String picked = list.getItem(index).getText(0);
			Button ok = find(dialog, Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get();
			// the list is laid out: its table and the OK button's bar are seen, not left at no size
			assertTrue(list.getSize() + " " + ok.getParent().getSize(), list.getSize().y > 0 && ok.getParent().getSize().y > 0);
			ok.notifyListeners(SWT.Selection, new Event());
			return picked;
		});
		waitUntil(() -> ui(() -> table().getSelectionIndex() >= 0 && row(table().getSelectionIndex())[0].equals(record)));
	}

	/** Job 7: the CSV job writes a header and one line a record, and reports a path it cannot write. */
	@Test
	public void f_saveTraceLogWritesCsv() throws Exception {
		File csv = File.createTempFile("sample", ".csv");
		Object decoded = field("traceDecodeObject");
		String message = dialogOf(() -> TraceSaveAsCSVJob.doJob((org.talvevan.ide.tools.trace.ui.TraceDecodeObject) decoded,
				(org.eclipse.jface.viewers.TableViewer) field("viewer"), "0", csv.getPath()));
		assertTrue(message, message.contains("Trace save as " + csv.getPath() + " is ready."));
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals(167, lines.size());
		assertTrue(lines.get(1), lines.get(1).startsWith("\"1\",\"0\","));
		assertTrue(lines.get(1), lines.get(1).contains("auipc sp,0x10"));
		// a folder that does not exist: the export reports the failure, not a ready file
		message = dialogOf(() -> TraceSaveAsCSVJob.doJob((org.talvevan.ide.tools.trace.ui.TraceDecodeObject) decoded,
				(org.eclipse.jface.viewers.TableViewer) field("viewer"), "0", "/nonexistent/sample.csv"));
		assertTrue(message, message.contains("Trace save as /nonexistent/sample.csv failed."));
	}

	static Object field(String name) {
		try {
			java.lang.reflect.Field f = TabTrace.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Job 8: clear viewer empties the table and both caches. */
	@Test
	public void g_clearViewerEmptiesTableAndCache() throws Exception {
		ui(() -> select("clear viewer"));
		assertEquals(0, (int) ui(() -> table().getItemCount()));
		assertEquals(0, CacheManagerSingleton.getOline("sample", "0"));
		assertEquals(0, TraceDataCache.getInstance().getOline("sample", "0"));
	}

	/** Job 2, error paths: a missing ELF or trace file is reported and disables Save. */
	@Test
	public void h_hartDialogRejectsMissingFiles() throws Exception {
		List<Shell> before = ui(() -> Arrays.asList(display.getShells()));
		ui(() -> select("reload trace file"));
		Shell dialog = waitForShell(before);
		List<Text> texts = ui(() -> find(dialog, Text.class));
		Button save = ui(() -> find(dialog, Button.class).stream().filter(b -> b.getText().trim().equals("Save")).findFirst().get());
		assertTrue(dialogOf(() -> texts.get(0).setText("/nonexistent/sample.elf")).contains("The elf file does not exists!"));
		assertFalse(ui(() -> save.getEnabled()));
		ui(() -> {
			texts.get(0).setText(project.getFile("Debug/sample.elf").getLocation().toOSString());
			return null;
		});
		assertTrue(ui(() -> save.getEnabled()));
		assertTrue(dialogOf(() -> texts.get(1).setText("")).contains("The trace file does not exists!"));
		assertFalse(ui(() -> save.getEnabled()));
		ui(() -> {
			dialog.close();
			return null;
		});
		assertEquals(0, (int) ui(() -> table().getItemCount()));
	}

	static void decodeSample() throws Exception {
		decodeSample("sample", () -> select("reload trace file"));
	}

	/** Saves the hart dialog that open brings up for the project's ELF and trace and waits for the decode. */
	static void decodeSample(String name, Callable<Object> open) throws Exception {
		List<Shell> before = ui(() -> Arrays.asList(display.getShells()));
		ui(open);
		Shell dialog = waitForShell(before);
		ui(() -> {
			assertTrue(dialog.getText(), dialog.getText().startsWith("Set current debug hart configuration"));
			List<Text> texts = find(dialog, Text.class);
			assertTrue(texts.get(0).getText(), texts.get(0).getText().endsWith("Debug/" + name + ".elf"));
			assertTrue(texts.get(1).getText(), texts.get(1).getText().endsWith("Debug/" + name + ".trace"));
			Button save = find(dialog, Button.class).stream().filter(b -> b.getText().trim().equals("Save")).findFirst().get();
			save.notifyListeners(SWT.MouseDown, new Event());
			return null;
		});
		for (Job job : Job.getJobManager().find(null)) {
			if (job instanceof LocalTraceDecodeJob) {
				job.join();
			}
		}
		waitUntil(() -> ui(() -> table().getItemCount() > 0));
	}

	/** Job 9: opening the trace file in the workspace decodes it through the view and opens the text. */
	@Test
	public void i_openingTraceFileDecodesAndOpensText() throws Exception {
		project.getFile("Debug/sample.core0.trace.txt").delete(true, null);
		decodeSample("sample", () -> IDE.openEditor(view.getSite().getPage(), project.getFile("Debug/sample.trace")));
		assertEquals(166, (int) ui(() -> table().getItemCount()));
		waitUntil(() -> ui(() -> editorTitles().contains("sample.core0.trace.txt")));
	}

	/** Job 3 on the second sample's 36301 records: eight pages of 5000, the combo moves between them. */
	@Test
	public void hh_pageComboMovesBetweenPages() throws Exception {
		IProject gcd = importProject("gcd", "tests/sample2/", "Debug/gcd.elf", "Debug/gcd.trace");
		ui(() -> {
			((ISetSelectionTarget) view.getSite().getPage().showView("org.eclipse.ui.navigator.ProjectExplorer"))
					.selectReveal(new StructuredSelection(gcd));
			return null;
		});
		decodeSample("gcd", () -> select("reload trace file"));
		assertEquals(8, (int) ui(() -> pageCombo().getItemCount()));
		assertEquals(5000, (int) ui(() -> table().getItemCount()));
		for (int page : new int[] { 2, 7 }) {
			showPage(page, String.valueOf(page * 5000 + 1));
		}
		assertEquals(36301 - 7 * 5000, (int) ui(() -> table().getItemCount()));
	}

	/** Picks the page in the page combo as the user does and waits until the table starts at firstRecord. */
	static void showPage(int page, String firstRecord) throws Exception {
		ui(() -> {
			pageCombo().select(page);
			pageCombo().notifyListeners(SWT.Selection, new Event());
			return null;
		});
		waitUntil(() -> ui(() -> table().getItemCount() > 0 && row(0)[0].equals(firstRecord)));
	}

	/** Job 5 across pages: from the last row of page 1 the forward search finds the first row of page 2. */
	@Test
	public void hha_searchFindsFirstRowOfNextPage() throws Exception {
		String address = Common.hexToAddress(TraceDataCache.getInstance().getTraceRecord("gcd", "0", 5001).getAddr());
		showPage(0, "1");
		ui(() -> {
			table().setSelection(4999);
			return null;
		});
		search(address, "search forward");
		waitUntil(() -> ui(() -> table().getSelectionIndex() == 0 && row(0)[0].equals("5001")));
	}

	/** Job 8: Cancel on the progress bar stops the running decode of the second sample. */
	@Test
	public void hi_cancelStopsRunningDecode() throws Exception {
		ui(() -> select("clear viewer"));
		List<Shell> before = ui(() -> Arrays.asList(display.getShells()));
		ui(() -> select("reload trace file"));
		Shell dialog = waitForShell(before);
		ui(() -> {
			find(dialog, Button.class).stream().filter(b -> b.getText().trim().equals("Save")).findFirst().get()
					.notifyListeners(SWT.MouseDown, new Event());
			return null;
		});
		AtomicReference<Job> decode = new AtomicReference<>();
		waitUntil(() -> {
			for (Job job : Job.getJobManager().find(null)) {
				if (job instanceof LocalTraceDecodeJob && job.getState() == Job.RUNNING) {
					decode.set(job);
				}
			}
			return decode.get() != null;
		});
		ui(() -> {
			find(view.getSite().getShell(), Button.class).stream().filter(b -> b.getText().equals("Cancel")).findFirst().get()
					.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		decode.get().join();
		assertEquals(IStatus.CANCEL, decode.get().getResult().getSeverity());
		assertTrue(CacheManagerSingleton.getOline("gcd", "0") < 36301);
	}

	/** Job 14 from the view, nothing cached: the flame button's two dialogs decode the second sample into its .gtef. */
	@Test
	public void hj_flameButtonWritesGtefOfDecode() throws Exception {
		ui(() -> select("clear viewer"));
		File gtef = ResourcesPlugin.getWorkspace().getRoot().getProject("gcd").getFile("Debug/gcd_0.gtef").getLocation().toFile();
		gtef.delete();
		List<Shell> before = ui(() -> Arrays.asList(display.getShells()));
		display.asyncExec(() -> select("decode trace into flame ")); // the tool tip ends in a space
		Shell decode = waitForShell(before);
		List<Shell> withDecode = ui(() -> Arrays.asList(display.getShells()));
		display.asyncExec(() -> find(decode, Button.class).stream().filter(b -> b.getText().trim().equals("Decode")).findFirst()
				.get().notifyListeners(SWT.MouseDown, new Event()));
		Shell confirm = waitForShell(withDecode);
		ui(() -> {
			find(confirm, Button.class).stream().filter(b -> b.getText().equals("Yes")).findFirst().get()
					.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		waitUntil(() -> gtef.length() > 0);
		for (Job job : Job.getJobManager().find(null)) {
			if (job instanceof TraceDecodeToFlameJob) {
				job.join();
			}
		}
		String json = Files.readString(gtef.toPath());
		// one frame a call of gcd (199 rounds) and one a trap (3), over the trace's 36400 cycles
		assertEquals(199, json.split("\"name\":\"gcd\"", -1).length - 1);
		assertEquals(3, json.split("\"name\":\"trap_handler\"", -1).length - 1);
	}

	/**
	 * Job 2 with a decode limit from 5001 to 15001 in the project's settings: two pages of records 5001 to 15000;
	 * stepping stops at either end, and the one trap of the range picked from the exception list is selected.
	 */
	@Test
	public void hk_decodeLimitStartsAtDecodeFrom() throws Exception {
		TracePreferenceStore store = new TracePreferenceStore(ResourcesPlugin.getWorkspace().getRoot().getProject("gcd"));
		new TracePreferenceStore(project); // another project's store opened since leaves this one as it is
		store.setTraceDecodeFromPreferenceStore(5001);
		store.setTraceDecodeToPreferenceStore(15001);
		store.save();
		decodeSample("gcd", () -> select("reload trace file"));
		assertEquals("5001", ui(() -> row(0)[0]));
		assertEquals(5000, (int) ui(() -> table().getItemCount()));
		assertArrayEquals(new String[] { "Page 1", "Page 2" }, ui(() -> pageCombo().getItems()));
		ui(() -> {
			table().setSelection(0);
			return select("step into previous line");
		});
		assertEquals("5001", ui(() -> row(0)[0]));
		pickException(1, 0);
		showPage(1, "10001");
		ui(() -> {
			table().setSelection(4999);
			return select("step into next line");
		});
		assertEquals("10001", ui(() -> row(0)[0]));
		assertEquals(5000, (int) ui(() -> table().getItemCount()));
	}

	/** Two loads from the cache asked for before either runs: each job keeps the project it was asked for. */
	@Test
	public void hl_cacheLoadsAskedTogetherKeepTheirProjects() throws Exception {
		IProject gcd = ResourcesPlugin.getWorkspace().getRoot().getProject("gcd");
		Job.getJobManager().beginRule(gcd.getWorkspace().getRoot(), null);
		List<GetTraceFromCacheJob> jobs;
		try {
			jobs = ui(() -> List.of(GetTraceFromCacheJob.getTraceFromCache(project, "0"), GetTraceFromCacheJob.getTraceFromCache(gcd, "0")));
		} finally {
			Job.getJobManager().endRule(gcd.getWorkspace().getRoot());
		}
		for (Job job : jobs) {
			job.join();
		}
		assertEquals(project, jobs.get(0).getProject());
	}

	/** The hart dialog of no project (a trace file decoded offline) opens, and its Save keeps ATB2AXI's decode mode 0. */
	@Test
	public void k_hartDialogOfNoProjectSaves() throws Exception {
		TraceHartSettingDialog dialog = ui(() -> {
			TraceHartSettingDialog hart = new TraceHartSettingDialog(null, null);
			hart.openShell(view.getSite().getShell(), null);
			List<Text> texts = find(hart.getShell(), Text.class);
			texts.get(0).setText(project.getFile("Debug/sample.elf").getLocation().toOSString());
			texts.get(1).setText(project.getFile("Debug/sample.trace").getLocation().toOSString());
			texts.get(2).setText("/usr/bin/riscv64-unknown-elf-objdump");
			return hart;
		});
		display.asyncExec(() -> dialog.getButton().notifyListeners(SWT.MouseDown, new Event()));
		waitUntil(() -> ui(() -> dialog.getShell().isDisposed()));
		assertTrue(dialog.getLocalTrace().isLocaltrace());
		assertEquals(0, dialog.getLocalTrace().getDecodeMode());
	}

	static Shell waitForShell(List<Shell> before) throws Exception {
		AtomicReference<Shell> found = new AtomicReference<>();
		waitUntil(() -> ui(() -> {
			for (Shell s : display.getShells()) {
				if (!before.contains(s) && s.isVisible() && (s.getStyle() & SWT.APPLICATION_MODAL) != 0) {
					found.set(s);
				}
			}
			return found.get() != null;
		}));
		return found.get();
	}

	/** Runs action later on the UI thread, returns the text of the modal dialog it opens and closes it. */
	static String dialogOf(Runnable action) throws Exception {
		List<Shell> before = ui(() -> Arrays.asList(display.getShells()));
		display.asyncExec(action);
		Shell shell = waitForShell(before);
		return ui(() -> {
			StringBuilder text = new StringBuilder();
			for (Label l : find(shell, Label.class)) {
				text.append(l.getText()).append('\n');
			}
			shell.close();
			return text.toString();
		});
	}

	static void waitUntil(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static <T> T ui(Callable<T> callable) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		display.syncExec(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw new RuntimeException(error.get());
		}
		return result.get();
	}

	/** The view's table: the only nine-column table of the workbench window. */
	static Table table() {
		return find(view.getSite().getShell(), Table.class).stream().filter(t -> t.getColumnCount() == 9).findFirst().get();
	}

	static String[] row(int index) {
		Table t = table();
		String[] cells = new String[t.getColumnCount()];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = t.getItem(index).getText(i);
		}
		return cells;
	}

	static List<ToolBar> toolBars(Composite viewForm) {
		return find(viewForm, ToolBar.class);
	}

	/** The page total and the status message. */
	static List<ToolItem> statusItems() {
		List<ToolItem> items = new ArrayList<>();
		for (ToolBar bar : toolBars(table().getParent())) {
			for (ToolItem item : bar.getItems()) {
				if ((item.getStyle() & SWT.WRAP) != 0 && item.getControl() == null && item.getImage() == null) {
					items.add(item);
				}
			}
		}
		return items;
	}

	static Combo pageCombo() {
		return find(table().getParent(), Combo.class).stream().filter(c -> c.getToolTipText() == null).findFirst().get();
	}

	static Combo searchCombo() {
		return find(table().getParent(), Combo.class).stream().filter(c -> c.getToolTipText() != null).findFirst().get();
	}

	static Void select(String toolTip) {
		for (ToolBar bar : toolBars(table().getParent())) {
			for (ToolItem item : bar.getItems()) {
				if (toolTip.equals(item.getToolTipText())) {
					item.notifyListeners(SWT.Selection, new Event());
					return null;
				}
			}
		}
		throw new AssertionError("no tool item " + toolTip);
	}

	static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(find((Composite) c, type));
			}
		}
		return found;
	}
}
