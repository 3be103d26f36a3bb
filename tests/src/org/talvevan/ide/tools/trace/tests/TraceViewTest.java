package org.talvevan.ide.tools.trace.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.talvevan.ide.tools.trace.bfd.data.CacheManagerSingleton;
import org.talvevan.ide.tools.trace.bfd.data.TraceDataCache;
import org.talvevan.ide.tools.trace.operate.LocalTraceDecodeJob;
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
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		project = root.getProject("sample");
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IFolder debug = project.getFolder("Debug");
		debug.create(true, true, null);
		for (String name : new String[] { "sample.c", "start.S", "Debug/sample.elf", "Debug/sample.lst", "Debug/sample.trace" }) {
			try (FileInputStream in = new FileInputStream("tests/sample/" + name)) {
				project.getFile(name).create(in, true, null);
			}
		}
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			view = (TabTrace) page.showView(VIEW);
			((ISetSelectionTarget) page.showView("org.eclipse.ui.navigator.ProjectExplorer"))
					.selectReveal(new StructuredSelection(project));
			page.showView(VIEW);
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
		assertEquals("1", first[0]);
		assertEquals("0", first[1]);
		assertEquals(166, (int) ui(() -> table().getItemCount()));
		assertTrue(Arrays.toString(first), first[7].endsWith("start.S"));
		File txt = project.getFile("Debug/sample.core0.trace.txt").getLocation().toFile();
		assertTrue(txt.exists());
		assertTrue(Files.readString(txt.toPath()).contains("<main>"));
		assertEquals(" total 166 records / 1 pages", ui(() -> statusItems().get(0).getText()));
		assertArrayEquals(new String[] { "Page 1" }, ui(() -> pageCombo().getItems()));
	}

	static void decodeSample() throws Exception {
		List<Shell> before = ui(() -> Arrays.asList(display.getShells()));
		ui(() -> select("reload trace file"));
		Shell dialog = waitForShell(before);
		ui(() -> {
			assertTrue(dialog.getText(), dialog.getText().startsWith("Set current debug hart configuration"));
			List<Text> texts = find(dialog, Text.class);
			assertTrue(texts.get(0).getText(), texts.get(0).getText().endsWith("Debug/sample.elf"));
			assertTrue(texts.get(1).getText(), texts.get(1).getText().endsWith("Debug/sample.trace"));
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

	static Shell waitForShell(List<Shell> before) throws Exception {
		AtomicReference<Shell> found = new AtomicReference<>();
		waitUntil(() -> ui(() -> {
			for (Shell s : display.getShells()) {
				if (!before.contains(s) && s.isVisible()) {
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
