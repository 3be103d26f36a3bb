/*
 * Builds a modal window that gathers the ELF, trace and objdump paths plus the hart decoding
 * options, and on Decode stores them in a shared LocalTrace and sizes the trace caches. The
 * constructor picks the project and thread ID and points the scoped preference store at that
 * thread. openShell builds the file area and the settings area, fills them from project defaults
 * and stored preferences, and then attaches listeners that check each path as it is edited. All
 * widgets and settings sit in static fields, so the static helpers read whatever the most recently
 * opened dialog created, and openShell must run before any of them. In bundle mode the decode mode
 * is one packed int: the low byte is the version mode and bits 8 to 16 carry the feature
 * checkboxes.
 */
package org.talvevan.ide.tools.trace.gdb.setting.ui;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.Messages;
import org.talvevan.ide.tools.trace.bfd.data.CacheManagerSingleton;
import org.talvevan.ide.tools.trace.bfd.data.TraceDataCache;
import org.talvevan.ide.tools.trace.gdb.setting.LocalTrace;
import org.talvevan.ide.tools.trace.gdb.setting.TracePreferenceStore;
import org.talvevan.ide.tools.trace.gdb.utils.TraceCapabilityChecker;
import org.talvevan.ide.tools.trace.gdb.utils.TraceCommandFactory;
import org.talvevan.ide.tools.trace.gdb.utils.TraceOperateFactory;
import org.talvevan.ide.tools.trace.utils.TraceCommon;

/**
 * Extends the SWT Dialog only to hand it a parent shell; the window the user sees is a separate
 * Shell built in openShell and kept in the static shell field. The IWorkbenchPropertyPage methods
 * at the end do nothing or return null or false.
 */
@SuppressWarnings("unused")
public class TraceToFlameDialog extends Dialog implements IWorkbenchPropertyPage {

	private static Spinner spinnerCoreHartID = null;
	private static Combo comboTDASize = null;
	private static Combo traceDecodemode = null;
	private static Spinner spinnerTSSize = null;
	private static Spinner spinnerDatatrace = null;
	private static Spinner spinnerContextSize = null;
	private static Button checkSrcid = null;
	private static Button checkTimestamp = null;
	private static Button checkLoad = null;
	private static Button checkStore = null;
	private static Button checkCsr = null;
	private static Button checkAmo = null;
	private static Button checkZcmp = null;
	private static Button checkValue = null;
	private static Button checkAddr = null;
	private static Spinner spinnerFrom = null;
	private static Spinner spinnerTo = null;
	private static Shell shell;
	private static Button decodeButton;
	private static IProject tProject;
	/**
	 * Thread ID kept as a string; setDefaultSetting parses it as an integer to derive the default
	 * hart.
	 */
	private static String sThreadID = null;
	/**
	 * When set, replaces the project's default dump path in the trace field, but only when the
	 * project itself yields a default trace path.
	 */
	public static File fTracefile = null;
	/**
	 * Preference store bound to tProject and to the current thread ID. It is created only in the
	 * constructor when a project is given, and most setup and save steps read the trace mode type
	 * from it.
	 */
	private static org.talvevan.ide.tools.trace.gdb.setting.TracePreferenceStore tScopedStore;
	/**
	 * Index 2 ("64") is the initial selection; bundle mode forces index 0 and saves "8".
	 */
	private static String tdasizeList[] = { "8", "32", "64" };
	/**
	 * In this list each item's index equals its mode value, 0x00 through 0x03, so
	 * setDefaultSetting can select an etrace mode by value directly.
	 */
	private static String decodemodeList[] = { "0x00: etrace-v1.0",
			"0x01: etrace-v1.1", "0x02: etrace-v1.2(2bit srcid)",
			"0x03: etrace-v1.3(2bit srcid + thaddr)" };
	/**
	 * Bundle modes start at 0x10, so their list index differs from the mode value and has to be
	 * looked up with getBundleModeIndex.
	 */
	private static String decodemodeBundleList[] = { "0x10: tracebundle-v1.0.0",
			"0x11: tracebundle-v1.1.0/v1.2.0/v1.3.0", "0x12: tracebundle-v1.4.0" };
	private static Text elfText;
	private static Text traceText;
	private static Text objdumpText;
	private static Label projectNameLabel;

	/**
	 * Filled by saveSetting when Decode is confirmed and handed out by getLocalTrace; being
	 * static, it outlives any single dialog.
	 */
	private static LocalTrace localtrace = new LocalTrace();
	/**
	 * Copied from the TraceFlameDialog result just before saveSetting, which writes it into
	 * localtrace.
	 */
	private static long cpuHz;
	/**
	 * The icon is loaded from the plug-in bundle; the image made from it is freed by the shell's
	 * dispose listener.
	 */
	private URL imageURL = Platform.getBundle("org.talvevan.ide.tools.trace").getEntry("icons/flame.png");
	private Image shellImage;

	/**
	 * @Comments: Creates the dialog for the given project and thread.
	 * @param project
	 * @param projectThreadID
	 */
	public TraceToFlameDialog(IProject project, String projectThreadID) {
		super(new Shell());
		// With a null project nothing here changes, so the static project, store and thread ID
		// keep whatever an earlier dialog set.
		if (project != null) {
			tProject = project;
			tScopedStore = new TracePreferenceStore(tProject);
			// getThreadIDFromPro reads tScopedStore, so the store must be created on the line
			// above first.
			if (projectThreadID == null) {
				sThreadID = getThreadIDFromPro();
			} else {
				sThreadID = projectThreadID;
			}
			// Set again even after getThreadIDFromPro, because that method leaves the store
			// pointing at the last thread ID it tried.
			tScopedStore.setThreadID(sThreadID);
		}
	}

	/**
	 * Returns the Decode button; it is null until openShell has run.
	 */
	public Button getButton() {
		return decodeButton;
	}

	/**
	 * @return the dialog shell
	 */
	public Shell getShell() {
		// Returns the shell created by openShell, not the parent shell given to the Dialog
		// superclass.
		return shell;
	}


	/**
	 * @Comments:    flame decode dialog box frame
	 * @param parentShell
	 * @param title
	 */
	public void openShell(final Shell parentShell, String title) {
		// APPLICATION_MODAL blocks input to the application's other windows. openShell returns
		// right after shell.open() and runs no event loop of its own, so the caller's display loop
		// keeps driving the window.
		shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		String shelltitle = (tProject == null) ? "Decode trace into flame" : "Decode " + tProject.getName()+ "'s trace into flame";
		shell.setText(shelltitle);
		// Initialize an icon attribute
		shellImage = ImageDescriptor.createFromURL(this.imageURL).createImage();
		shell.setImage(shellImage);
		// SWT images hold native resources that garbage collection does not free, so the icon is
		// disposed together with the shell, and so is the hidden parent shell the constructor made.
		shell.addDisposeListener(e -> {
			if (shellImage != null && !shellImage.isDisposed()) {
				shellImage.dispose();
			}
			getParent().dispose();
		});
		shell.setLayout(new FillLayout(SWT.VERTICAL));
		// Parent bounds are captured here and used at the end to center the finished shell over
		// the parent.
		Rectangle parentBounds = parentShell.getBounds();

		// 2.shell draw 2 region
		Composite composite = new Composite(shell, SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		composite.setLayoutData(layoutData);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);

		// 2.1. project setting
		createProjectArea(composite,title);
		// 2.2. Trace Setting
		createSettingArea(composite,title);

		// 2.3. set a default setting
		setDefaultPath();
		// Defaults are written only after both areas exist, since they fill those widgets. This
		// also happens before the modify listeners are attached at the end, so loading them shows
		// no validation messages.
		setDefaultSetting();

		// 3. Decode button
		decodeButton = new Button(composite, SWT.PUSH);
		decodeButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 10, 1));
		decodeButton.setText("  Decode  ");
		// Reacts to the mouse press on the button, not to a selection event.
		decodeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				// Decoding starts only when all three files exist and the decode mode parses; only
				// then does TraceFlameDialog ask for the CPU frequency.
				if (validateAll()) {
					if (getSelectedDecodeMode() < 0) {
						TraceCommon.tMessageDialog("The decode mode is invalid!", shell);
						return;
					}
					TraceFlameDialog.Result result = TraceFlameDialog.open(parentShell, tProject, sThreadID,
							String.valueOf(spinnerCoreHartID.getSelection()));
					// If that dialog is cancelled, nothing is saved and this window stays open for
					// more changes.
					if (result.isConfirmed()) {
						cpuHz = result.getCpuHz();
						// cpuHz must be set before saveSetting, which copies it into localtrace.
						saveSetting();
						shell.close();
					}
				}
			}
		});

        composite.layout(true);
		Point preferredSize = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Width is at least 750 pixels, and height adds 80 pixels to the preferred size; a
        // preferred size of 600 by 400 gives a 750 by 480 shell.
        int width = Math.max(750, preferredSize.x + 40);
        int height = preferredSize.y + 80;
        shell.setSize(width, height);
		Rectangle shellBounds = shell.getBounds();
		// Centers over the parent: with the parent at x=100 and 1200 wide and the shell 750 wide,
		// x = 100 + (1200 - 750) / 2 = 325.
		shell.setLocation(
				parentBounds.x + (parentBounds.width - shellBounds.width) / 2,
				parentBounds.y + (parentBounds.height - shellBounds.height) / 2
		);
		shell.open();

		// From now on, each edit to a path field re-runs that field's check, which enables or
		// disables Decode; the message of a missing path waits for Decode.
		objdumpText.addModifyListener(new objdumpModifyListener());
		elfText.addModifyListener(new ELFModifyListener());
		traceText.addModifyListener(new traceModifyListener());
	}

	/**
	 * Returns false at once while Decode is disabled. Otherwise it checks ELF, trace and objdump
	 * in that order and stops at the first missing file, so one click shows at most one message.
	 */
	private boolean validateAll() {
		if (!decodeButton.getEnabled()) {
			return false;
		}
		if (!validateELF(true)) {
			return false;
		}
		if (!validateTrace(true)) {
			return false;
		}
		if (!validateObjdump(true)) {
			return false;
		}
		return true;
	}

	/**
	 * @Comments: Edit page(project)
	 * @param composite
	 */
	private void createProjectArea(Composite composite,String title) {
		// Two-column group: each path label spans both columns on its own row, and below it sit a
		// text field and a composite of browse buttons.
		Group c = new Group(composite, SWT.NONE);
		c.setText(Messages.TraceHartSettingDialog_LOCAL_FILE);
		GridLayout layout = new GridLayout(2, false);
		c.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		c.setLayoutData(data);

		// ELF setting

		Label elfLabel = new Label(c, SWT.NONE);
		elfLabel.setText(Messages.TraceHartSettingDialog_ELF_PATH);
		data = new GridData();
		data.horizontalSpan = 2;
		elfLabel.setLayoutData(data);

		elfText = new Text(c, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		// The 300-pixel width hint feeds into the preferred size that openShell uses to size the
		// shell.
		data.widthHint = 300;
		elfText.setLayoutData(data);

		Composite elfBin = new Composite(c, SWT.NONE);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		elfBin.setLayoutData(data);

		elfBin.setLayout(new GridLayout(2, true));
		Button elfBrowseWorkspaceButton = new Button(elfBin, SWT.PUSH);
		elfBrowseWorkspaceButton.setText(Messages.TraceHartSettingDialog_WORKSPACE);
		// The workspace browser writes a ${resource_loc:...} variable rather than a plain path;
		// the checks and saveSetting resolve it through the string variable manager.
		elfBrowseWorkspaceButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> handleBrowseWorkspace(Messages.TraceHartSettingDialog_OPEN_ELF_FILE, elfText)));

		Button elfBrowseFileSystemButton = new Button(elfBin, SWT.PUSH);
		elfBrowseFileSystemButton.setText(Messages.TraceHartSettingDialog_FILE_SYSTEM);
		elfBrowseFileSystemButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> handleBrowse(Messages.TraceHartSettingDialog_OPEN_ELF_FILE, elfText)));

		// Trace setting
		Label traceLabel = new Label(c, SWT.NONE);
		traceLabel.setText(Messages.TraceHartSettingDialog_TRACE_PATH);
		data = new GridData();
		data.horizontalSpan = 2;
		traceLabel.setLayoutData(data);

		traceText = new Text(c, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 300;
		traceText.setLayoutData(data);

		Composite traceBin = new Composite(c, SWT.NONE);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		traceBin.setLayoutData(data);

		traceBin.setLayout(new GridLayout(2, true));
		Button traceBrowseWorkspaceButton = new Button(traceBin, SWT.PUSH);
		traceBrowseWorkspaceButton.setText(Messages.TraceHartSettingDialog_WORKSPACE);
		traceBrowseWorkspaceButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> handleBrowseWorkspace(Messages.TraceHartSettingDialog_OPEN_TRACE_FILE, traceText)));

		Button traceBrowseFileSystemButton = new Button(traceBin, SWT.PUSH);
		traceBrowseFileSystemButton.setText(Messages.TraceHartSettingDialog_FILE_SYSTEM);
		traceBrowseFileSystemButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> handleBrowse(Messages.TraceHartSettingDialog_OPEN_TRACE_FILE, traceText)));

		// objdump setting
		Label objdumpLabel = new Label(c, SWT.NONE);
		objdumpLabel.setText(Messages.TraceHartSettingDialog_OBJDUMP_PATH);
		data = new GridData();
		data.horizontalSpan = 2;
		objdumpLabel.setLayoutData(data);

		objdumpText = new Text(c, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 300;
		objdumpText.setLayoutData(data);

		Composite objdumpBin = new Composite(c, SWT.NONE);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		objdumpBin.setLayoutData(data);

		objdumpBin.setLayout(new GridLayout(2, true));
		// The objdump field offers only a file-system browser, with no workspace browser.
		Button objdumpBrowseFileSystemButton = new Button(objdumpBin, SWT.PUSH);
		objdumpBrowseFileSystemButton.setText(Messages.TraceHartSettingDialog_FILE_SYSTEM);
		objdumpBrowseFileSystemButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> handleBrowse(Messages.TraceHartSettingDialog_OPEN_OBJDUMP_FILE, objdumpText)));
		c.layout();
	}

	private class ELFModifyListener implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
			validateELF(false);
		}
	}

	/**
	 * Resolves variables first. If resolution throws, the raw text is checked as typed. The
	 * existence check then enables or disables Decode, and on failure with tell a message appears.
	 * The disposal test covers edits arriving after the shell has closed.
	 */
	private boolean validateELF(boolean tell) {
		String elfValue = elfText.getText();
		IStringVariableManager mgr = VariablesPlugin.getDefault().getStringVariableManager();
		try {
			elfValue = mgr.performStringSubstitution(elfValue, false);
		} catch (CoreException ex) {
		}
		File f = new File(elfValue);
		if (f.exists()) {
			if (decodeButton != null && !decodeButton.isDisposed()) {
				decodeButton.setEnabled(true);
			}
			return true;
		} else {
			if (decodeButton != null && !decodeButton.isDisposed()) {
				decodeButton.setEnabled(false);
			}
			if (tell) {
				TraceCommon.tMessageDialog("The elf file does not exists  !", shell);
			}
			return false;
		}
	}

	private class traceModifyListener implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
			validateTrace(false);
		}
	}

	/**
	 * Same steps as validateELF, but for the trace path; being static, it works only on the shared
	 * widgets.
	 */
	private static boolean validateTrace(boolean tell) {
		String traceValue = traceText.getText();
		IStringVariableManager mgr = VariablesPlugin.getDefault().getStringVariableManager();
		try {
			traceValue = mgr.performStringSubstitution(traceValue, false);
		} catch (CoreException ex) {
		}
		File f = new File(traceValue);
		if (f.exists()) {
			if (decodeButton != null && !decodeButton.isDisposed()) {
				decodeButton.setEnabled(true);
			}
			return true;
		} else {
			if (decodeButton != null && !decodeButton.isDisposed()) {
				decodeButton.setEnabled(false);
			}
			if (tell) {
				TraceCommon.tMessageDialog("The trace file does not exists 222!", shell);
			}
			return false;
		}
	}

	private class objdumpModifyListener implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
			validateObjdump(false);
		}
	}

	/**
	 * Unlike the ELF and trace checks, this one uses the objdump text as typed, with no variable
	 * resolution, and tests the button only for null.
	 */
	private boolean validateObjdump(boolean tell) {
		String objdumpValue = objdumpText.getText();
		File f = new File(objdumpValue);
		if (f.exists()) {
			if (decodeButton != null) {
				decodeButton.setEnabled(true);
			}
			return true;
		} else {
			if (decodeButton != null) {
				decodeButton.setEnabled(false);
			}
			if (tell) {
				TraceCommon.tMessageDialog("The objdump does not exists!", shell);
			}
			return false;
		}
	}

	/**
	 * All three defaults come from the project: its default binary, the dump file of its trace
	 * dump operation, and the objdump in its toolchain bin directory. Without a project, the
	 * fields keep whatever text they already hold.
	 */
	private static void setDefaultPath() {
		// default
		String defaultelf = null;
		String defaulttrace = null;
		String objdumpPath = null;
		if (tProject != null) {
			defaultelf = TraceCommon.getDefaultBinary(tProject);
			TraceOperateFactory traceOperateDump = TraceCommandFactory.createDump(tProject);
			defaulttrace = traceOperateDump.getDumpFile();
			objdumpPath = TraceCommon.getToolChainGCCBinPath(tProject,"objdump");
		}
		if (defaultelf != null) {
			elfText.setText(defaultelf);
		}
		if (defaulttrace != null) {
			if (fTracefile != null) {
				traceText.setText(fTracefile.getPath());
			} else {
				traceText.setText(defaulttrace);
			}
		}
		if (objdumpPath != null) {
			objdumpText.setText(objdumpPath);
		}
	}

	/**
	 * Shows a single-selection tree of the workspace, sorted by name and opened on the current
	 * project when there is one.
	 */
	private static void handleBrowseWorkspace(String msg, Text text) {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(),
				new WorkbenchContentProvider());
		dialog.setTitle(msg);
		dialog.setMessage(msg);
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
		dialog.setAllowMultiple(false);
		if (tProject != null) {
			dialog.setInitialSelection(tProject);
		}
		// OK is allowed only when exactly one file is selected; folders and projects return an
		// error status, which keeps OK disabled.
		dialog.setValidator(selection -> {
			if (selection.length == 1) {
				if (selection[0] instanceof IFile) {
					return Status.OK_STATUS;
				}
			}
			return Status.error("");
		});
		if (dialog.open() == Window.OK) {
			IResource resource = (IResource) dialog.getFirstResult();
			// Stores the pick as a variable, e.g. /proj/Debug/app.elf becomes
			// ${resource_loc:/proj/Debug/app.elf}, resolved to a file-system path when it is used.
			text.setText("${resource_loc:" + resource.getFullPath() + "}");
		}

	}

	/**
	 * Opens the native file dialog in the folder of the current value. The field's text is
	 * resolved first, so a ${resource_loc:...} value also opens in its real directory.
	 */
	private static void handleBrowse(String msg, Text text) {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText(msg);
		String t = text.getText();
		IStringVariableManager mgr = VariablesPlugin.getDefault().getStringVariableManager();
		try {
			t = mgr.performStringSubstitution(t, false);
		} catch (CoreException ex) {
		}
		File f = new File(t);
		// getParent returns null when the text has no directory part, and that null becomes the
		// filter path.
		t = f.getParent();
		dialog.setFilterPath(t);
		String s = dialog.open();
		// A cancelled dialog returns null and leaves the field unchanged.
		if (s != null) {
			text.setText(s);
		}
	}

	/**
	 * @Comments: hart decoding settings area
	 * @param composite
	 */
	private static void createSettingArea(Composite composite,String title) {
		Group settingsGroup = new Group(composite, SWT.NULL);
		settingsGroup.setText((title==null)?"Hart decoding configuration":title);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		settingsGroup.setLayoutData(layoutData);
		GridLayout layout = new GridLayout(2, false);
		settingsGroup.setLayout(layout);
		Label projectLabel = new Label(settingsGroup, SWT.NULL);
		projectLabel.setText("Selected Project:");
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		projectLabel.setLayoutData(layoutData);
		projectNameLabel = new Label(settingsGroup, SWT.VERTICAL);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		projectNameLabel.setLayoutData(layoutData);

		Label srcidLabel = new Label(settingsGroup, SWT.NULL);
		String srcidModeType = (tScopedStore != null) ? tScopedStore.getTraceModeTypePreferenceStore() : "atb2axi";
		// The srcid label text depends on the stored mode type: bundle or not.
		srcidLabel.setText("bundle".equals(srcidModeType) ? "SrcID(-srcid=):" : "SrcID/CoreID(-srcid=):");
		layoutData = new GridData(SWT.LEFT, GridData.FILL, true, true, 1, 1);
		srcidLabel.setLayoutData(layoutData);
		spinnerCoreHartID = new Spinner(settingsGroup, SWT.BORDER | SWT.VERTICAL);
		spinnerCoreHartID.setMinimum(0);
		spinnerCoreHartID.setMaximum(Integer.MAX_VALUE);
		spinnerCoreHartID.setSelection(0);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		spinnerCoreHartID.setLayoutData(layoutData);
		// Keyboard input is blocked; the value can only be changed with the arrows
		spinnerCoreHartID.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				e.doit = false;
			}
		});

		Label tdaSizeLabel = new Label(settingsGroup, SWT.NULL);
		tdaSizeLabel.setText("Trace Data Align Size(-tdasize=):");
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		tdaSizeLabel.setLayoutData(layoutData);

		comboTDASize = new Combo(settingsGroup, SWT.READ_ONLY | SWT.BORDER | SWT.DROP_DOWN);
		comboTDASize.setItems(tdasizeList);
		// Starts on "64"; setDefaultSetting later replaces this with the stored or mode-forced
		// value.
		comboTDASize.select(2);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		comboTDASize.setLayoutData(layoutData);

		Label decodeModeLabel = new Label(settingsGroup, SWT.NULL);
		decodeModeLabel.setText("Decode Mode(-decodemode=):");
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		decodeModeLabel.setLayoutData(layoutData);
		// Unlike the TDA combo, this combo is editable, so custom mode numbers can be typed; the
		// Verify listener below limits what the text may become.
		traceDecodemode = new Combo(settingsGroup, SWT.BORDER | SWT.DROP_DOWN);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		traceDecodemode.setLayoutData(layoutData);
		traceDecodemode.setItems(decodemodeList);
		traceDecodemode.select(0);
		// Builds the text as it would read after the edit by replacing event.start to event.end
		// with event.text. Typing "1" after "0x" gives "0x1", which matches the hex pattern and is
		// kept; typing "a" after "12" gives "12a", which is rejected.
		traceDecodemode.addListener(SWT.Verify, event -> {
			String text = event.text;
			String oldText = traceDecodemode.getText();
			String newText = oldText.substring(0, event.start) + text + oldText.substring(event.end);

			// According to the current mode, select the corresponding option list
			String modeType1 = (tScopedStore != null) ? tScopedStore.getTraceModeTypePreferenceStore() : "atb2axi";
			String[] currentList = ("bundle".equals(modeType1)) ? decodemodeBundleList : decodemodeList;

			// Only three kinds of full text pass: an exact list item, an optionally signed run of
			// digits, or 0x followed by hex digits. So a list item cannot be partly edited;
			// deleting one character from "0x00: etrace-v1.0" is refused, while clearing the field
			// passes the digit pattern.
			if (!Arrays.asList(currentList).contains(newText) && !newText.matches("-?\\d*")
					&& !newText.matches("0x[0-9a-fA-F]*")) {
				event.doit = false;
			}
		});
		// Add a blank Label element to the first column of the feature options row
		Label featurePlaceholder = new Label(settingsGroup, SWT.NONE);
		featurePlaceholder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		// Create a Composite container and store the feature options row
		Composite featureRowComposite = new Composite(settingsGroup, SWT.NONE);
		GridData featureRowData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		featureRowComposite.setLayoutData(featureRowData);
		GridLayout featureRowLayout = new GridLayout(1, false);
		featureRowLayout.marginWidth = 0;
		featureRowLayout.marginHeight = 0;
		featureRowLayout.marginLeft = 0;
		featureRowLayout.marginRight = 0;
		featureRowLayout.marginTop = 0;
		featureRowLayout.marginBottom = 0;
		featureRowComposite.setLayout(featureRowLayout);

		// Create a Composite for the CheckBox row, which is added to the second column
		Composite featureComposite = new Composite(featureRowComposite, SWT.NONE);
		GridData featureData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		featureComposite.setLayoutData(featureData);
		// Three columns, so the nine checkboxes wrap into three rows in the order they are
		// created.
		GridLayout featureGridLayout = new GridLayout(3, false);
		featureGridLayout.marginWidth = 0;
		featureGridLayout.marginHeight = 0;
		featureGridLayout.marginLeft = 0;
		featureGridLayout.marginRight = 0;
		featureGridLayout.marginTop = 0;
		featureGridLayout.marginBottom = 0;
		featureComposite.setLayout(featureGridLayout);

		// Row 1: has-srcid, has-timestamp, has-store checkboxes
		checkSrcid = new Button(featureComposite, SWT.CHECK);
		checkSrcid.setText("has-srcid");
		// The "bit" value matches the mask getFeatureBits and setDefaultSetting use for this box
		// (8 gives 0x0100). Those masks are written out by hand, so any change must update both.
		checkSrcid.setData("bit", 8);

		checkTimestamp = new Button(featureComposite, SWT.CHECK);
		checkTimestamp.setText("has-timestamp");
		checkTimestamp.setData("bit", 9);

		checkStore = new Button(featureComposite, SWT.CHECK);
		checkStore.setText("has-store");
		checkStore.setData("bit", 11);

		// Row 2: has-load, has-value, has-addr checkboxes
		checkLoad = new Button(featureComposite, SWT.CHECK);
		checkLoad.setText("has-load");
		checkLoad.setData("bit", 10);

		checkValue = new Button(featureComposite, SWT.CHECK);
		checkValue.setText("has-value");
		checkValue.setData("bit", 15);

		checkAddr = new Button(featureComposite, SWT.CHECK);
		checkAddr.setText("has-addr");
		checkAddr.setData("bit", 16);

		// Row 3: has-csr, has-amo, has-zcmp checkboxes
		checkCsr = new Button(featureComposite, SWT.CHECK);
		checkCsr.setText("has-csr");
		checkCsr.setData("bit", 12);

		checkAmo = new Button(featureComposite, SWT.CHECK);
		checkAmo.setText("has-amo");
		checkAmo.setData("bit", 13);

		checkZcmp = new Button(featureComposite, SWT.CHECK);
		checkZcmp.setText("has-zcmp");
		checkZcmp.setData("bit", 14);

		// -tssize: defaults to 64; in bits, used for timestamp wrap counter
		Label tsSizeLabel = new Label(settingsGroup, SWT.NULL);
		tsSizeLabel.setText("TS Size(-tssize=):");
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		tsSizeLabel.setLayoutData(layoutData);
		tsSizeLabel.setToolTipText("Specify size in bits of timestamp counter; used for timestamp wrap");
		spinnerTSSize = new Spinner(settingsGroup, SWT.BORDER | SWT.VERTICAL);
		spinnerTSSize.setMinimum(0);
		spinnerTSSize.setMaximum(64);
		// Accepts 0 to 64 and starts at 64 until the stored value is loaded.
		spinnerTSSize.setSelection(64);
		spinnerTSSize.setIncrement(1);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		spinnerTSSize.setLayoutData(layoutData);
		spinnerTSSize.setToolTipText("Specify size in bits of timestamp counter; used for timestamp wrap");

		// -datatrace: data-trace decode mode, index_width bits
		Label datatraceLabel = new Label(settingsGroup, SWT.NULL);
		datatraceLabel.setText("Datatrace(-datatrace=):");
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		datatraceLabel.setLayoutData(layoutData);
		datatraceLabel.setToolTipText("Set data-trace decode mode, n is index_width");
		spinnerDatatrace = new Spinner(settingsGroup, SWT.BORDER | SWT.VERTICAL);
		spinnerDatatrace.setMinimum(0);
		spinnerDatatrace.setMaximum(Integer.MAX_VALUE);
		spinnerDatatrace.setSelection(0);
		spinnerDatatrace.setIncrement(1);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		spinnerDatatrace.setLayoutData(layoutData);
		spinnerDatatrace.setToolTipText("Set data-trace decode mode, n is index_width");

		// -contextsize: context size in bits, default 0
		Label contextSizeLabel = new Label(settingsGroup, SWT.NULL);
		contextSizeLabel.setText("Context Size(-contextsize=):");
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		contextSizeLabel.setLayoutData(layoutData);
		contextSizeLabel.setToolTipText("Specify size in bits of context; default read from TRPATAMETER1 trContextWidth (bit 15:8 of Trace Config Addr + 0x4E04)");
		spinnerContextSize = new Spinner(settingsGroup, SWT.BORDER | SWT.VERTICAL);
		spinnerContextSize.setMinimum(0);
		// Accepts 0 to 64 and starts at 0 until the stored value is loaded.
		spinnerContextSize.setMaximum(64);
		spinnerContextSize.setSelection(0);
		spinnerContextSize.setIncrement(1);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		spinnerContextSize.setLayoutData(layoutData);
		spinnerContextSize.setToolTipText("Specify size in bits of context; default read from TRPATAMETER1 trContextWidth (bit 15:8 of Trace Config Addr + 0x4E04)");

		// 根据当前模式动态显示/隐藏 Bundle 特有的设置项（必须在创建完所有控件后调用）
		String modeType = (tScopedStore != null) ? tScopedStore.getTraceModeTypePreferenceStore() : "atb2axi";
		// Each hidden row is both made invisible and excluded from the GridLayout; invisibility
		// alone would still reserve its space and leave a gap.
		final boolean isBundle = "bundle".equals(modeType);
		if (isBundle) {
			traceDecodemode.setItems(decodemodeBundleList);
		} else {
			traceDecodemode.setItems(decodemodeList);
		}
		// setItems clears the selection; without a store setDefaultSetting selects no mode.
		traceDecodemode.select(0);
		
		// 控制各控件的显示/隐藏
		// 特征选项行（feature options row）：bundle 模式下显示，atb2axi 模式下隐藏
		featureRowComposite.setVisible(isBundle);
		((GridData)featureRowComposite.getLayoutData()).exclude = !isBundle;
		// 特征选项行的占位标签
		featurePlaceholder.setVisible(isBundle);
		((GridData)featurePlaceholder.getLayoutData()).exclude = !isBundle;

		// ts-size行
		tsSizeLabel.setVisible(isBundle);
		spinnerTSSize.setVisible(isBundle);
		((GridData)tsSizeLabel.getLayoutData()).exclude = !isBundle;
		((GridData)spinnerTSSize.getLayoutData()).exclude = !isBundle;

		// 仅在Bundle模式显示：-datatrace（DataTrace Filters）
		datatraceLabel.setVisible(isBundle);
        spinnerDatatrace.setVisible(isBundle);
		((GridData)datatraceLabel.getLayoutData()).exclude = !isBundle;
		((GridData)spinnerDatatrace.getLayoutData()).exclude = !isBundle;

        // 仅在Bundle模式显示：-contextsize（Context Size）
		contextSizeLabel.setVisible(isBundle);
        spinnerContextSize.setVisible(isBundle);
		((GridData)contextSizeLabel.getLayoutData()).exclude = !isBundle;
		((GridData)spinnerContextSize.getLayoutData()).exclude = !isBundle;

		// Decode Limit: single row [Spinner#1] ~ [Spinner#2]
		Label traceLimit = new Label(settingsGroup, SWT.NULL);
		traceLimit.setText("Decode Limit:");
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		traceLimit.setLayoutData(layoutData);
		traceLimit.setToolTipText("A higher Decode Limit value consumes more memory. Please configure it carefully.");
		// Create a composite for the Spinner and label to display in the same row
		Composite limitComposite = new Composite(settingsGroup, SWT.NONE);
		// Three columns hold the from spinner, the "~" label and the to spinner on one line.
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		limitComposite.setLayoutData(layoutData);
		GridLayout limitRowLayout = new GridLayout(3, false);
		limitRowLayout.marginWidth = 0;
		limitRowLayout.marginHeight = 0;
		limitRowLayout.marginLeft = 0;
		limitRowLayout.marginRight = 0;
		limitRowLayout.marginTop = 0;
		limitRowLayout.marginBottom = 0;
		limitComposite.setLayout(limitRowLayout);
		// Display the Spinner and label in the same row
		spinnerFrom = new Spinner(limitComposite, SWT.BORDER | SWT.VERTICAL);
		spinnerFrom.setMinimum(0);
		spinnerFrom.setMaximum(Integer.MAX_VALUE);
		// These starting values (from 1, to 5000000, step 100000) apply only until
		// setDefaultSetting loads the stored range.
		spinnerFrom.setSelection(1);
		spinnerFrom.setIncrement(100000);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		spinnerFrom.setLayoutData(layoutData);
		spinnerFrom.setToolTipText("A higher Decode Limit value consumes more memory. Please configure it carefully.");

		// Separator label between the two Spinners
		Label toLabel = new Label(limitComposite, SWT.NULL);
		toLabel.setText("~");
		spinnerTo = new Spinner(limitComposite, SWT.BORDER | SWT.VERTICAL);
		spinnerTo.setMinimum(0);
		spinnerTo.setMaximum(Integer.MAX_VALUE);
		spinnerTo.setSelection(5000000);
		spinnerTo.setIncrement(100000);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		spinnerTo.setLayoutData(layoutData);
		spinnerTo.setToolTipText("A higher Decode Limit value consumes more memory. Please configure it carefully.");
	}

	/**
	 * @Comments: Get the mode selected in the user interface
	 * @return Returns decode mode value, or -1 if invalid
	 */
	public static int getSelectedDecodeMode() {
		// Reads the text before any colon, or the whole text, as hex with a 0x or 0X prefix and as
		// decimal otherwise. For "0x11: tracebundle-v1.1.0/v1.2.0/v1.3.0" in bundle mode, with
		// has-srcid and has-timestamp checked, the result is (0x11 & 0xFF) | 0x300 = 0x311. Text
		// such as "-" or "0x" fails to parse, is logged, and gives -1.
		String selectedItem = traceDecodemode.getText();
		if (selectedItem != null && !selectedItem.isEmpty()) {
			try {
				// Extract the number from the combo box text
				// The format is like "0x00: ..." or directly a number
				int mode;
				if (selectedItem.contains(":")) {
					String modePart = selectedItem.split(":")[0].trim();
					if (modePart.startsWith("0x") || modePart.startsWith("0X")) {
						mode = Integer.parseInt(modePart.substring(2), 16);
					} else {
						mode = Integer.parseInt(modePart);
					}
				} else {
					if (selectedItem.startsWith("0x") || selectedItem.startsWith("0X")) {
						mode = Integer.parseInt(selectedItem.substring(2), 16);
					} else {
						mode = Integer.parseInt(selectedItem.trim());
					}
				}
				String modeType = (tScopedStore != null) ? tScopedStore.getTraceModeTypePreferenceStore() : "atb2axi";
				// Outside bundle mode the parsed number is returned as is, so a typed 300 stays
				// 300 and no feature bits are added.
				if (!"bundle".equals(modeType)) {
					return mode;
				}
				int featureBits = getFeatureBits();
				return (mode & 0x00FF) | featureBits;
			} catch (Exception e) {
				Logging.sys("无效的选择: " + selectedItem);
			}
		}
		return -1;
	}

	/**
	 * @Comments: Get the index of the specified mode in decodemodeBundleList
	 */
	private static int getBundleModeIndex(int modeValue) {
		// Parses each item's prefix before the colon and compares it with modeValue, so 0x12 gives
		// index 2. Returns -1 when no item matches.
		for (int i = 0; i < decodemodeBundleList.length; i++) {
			String item = decodemodeBundleList[i];
			// Extract the numbers from items like "0x10: tracebundle-v1.0.0"
			int itemMode;
			if (item.startsWith("0x") || item.startsWith("0X")) {
				itemMode = Integer.parseInt(item.substring(2, item.indexOf(':')), 16);
			} else {
				itemMode = Integer.parseInt(item.substring(0, item.indexOf(':')));
			}
			if (itemMode == modeValue) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * @Comments: Get feature bits from checkboxes
	 */
	private static int getFeatureBits() {
		// Maps the nine checkboxes to bits 8 through 16. The null checks let this run before the
		// widgets exist, and it then returns 0.
		int features = 0;
		if (checkSrcid != null && checkSrcid.getSelection()) features |= 0x0100;
		if (checkTimestamp != null && checkTimestamp.getSelection()) features |= 0x0200;
		if (checkLoad != null && checkLoad.getSelection()) features |= 0x0400;
		if (checkStore != null && checkStore.getSelection()) features |= 0x0800;
		if (checkCsr != null && checkCsr.getSelection()) features |= 0x1000;
		if (checkAmo != null && checkAmo.getSelection()) features |= 0x2000;
		if (checkZcmp != null && checkZcmp.getSelection()) features |= 0x4000;
		if (checkValue != null && checkValue.getSelection()) features |= 0x8000;
		if (checkAddr != null && checkAddr.getSelection()) features |= 0x10000;
		return features;
	}

	/**
	 * Loads the stored settings into the widgets. Every step depends on the store, so without a
	 * project only the project label logic is reached.
	 */
	private static void setDefaultSetting() {
		if (tScopedStore != null) {
			// Determine the trace mode type (atb2axi or bundle)
			String modeType = tScopedStore.getTraceModeTypePreferenceStore();
			final boolean isBundle = "bundle".equals(modeType);
			
			// default tda
			int tda = 2;
			// A stored TDA string that matches no list entry keeps index 2, which is "64".
			String defaultTDASizeString = tScopedStore.getTraceTDASizePreferenceStore();
			for (int i = 0; i < tdasizeList.length; i++) {
				if (defaultTDASizeString.equals(tdasizeList[i])) {
					tda = i;
					break;
				}
			}
			// Bundle mode: fixed tda=8, disable the control; atb2axi mode: restore the selection and enable it
			if (isBundle) {
				tda = 0;
				comboTDASize.select(tda);
				comboTDASize.setEnabled(false);
			} else {
				comboTDASize.select(tda);
				comboTDASize.setEnabled(true);
			}
			// Default hartid: thread ID minus one, overridden by the stored hart ID if there is one
			int dhid = 0;
			// The default hart is the thread ID minus one, so thread "3" gives hart 2 and threads
			// "0" and "1" give 0. A non-empty stored hart ID replaces this default.
			if (sThreadID != null && Integer.valueOf(sThreadID) > 0) {
				dhid = Integer.valueOf(sThreadID) - 1;
			}
			if (!"".equals(tScopedStore.getTraceHartIDPreferenceStore())) {
				dhid = Integer.valueOf(tScopedStore.getTraceHartIDPreferenceStore());
			}
			spinnerCoreHartID.setSelection(dhid);
			// get preference
			int decodemode = tScopedStore.getTraceDecodeModePreferenceStore();
			int modeValue = decodemode;
			
			// Bundle模式下需要特殊处理 decode mode 的显示
			if (isBundle) {
				traceDecodemode.setItems(decodemodeBundleList);
				// Extract the decode mode and feature bits
				modeValue = decodemode & 0x00FF;
				if (checkSrcid != null) checkSrcid.setSelection((decodemode & 0x0100) != 0);
				if (checkTimestamp != null) checkTimestamp.setSelection((decodemode & 0x0200) != 0);
				if (checkLoad != null) checkLoad.setSelection((decodemode & 0x0400) != 0);
				if (checkStore != null) checkStore.setSelection((decodemode & 0x0800) != 0);
				if (checkCsr != null) checkCsr.setSelection((decodemode & 0x1000) != 0);
				if (checkAmo != null) checkAmo.setSelection((decodemode & 0x2000) != 0);
				if (checkZcmp != null) checkZcmp.setSelection((decodemode & 0x4000) != 0);
				if (checkValue != null) checkValue.setSelection((decodemode & 0x8000) != 0);
				if (checkAddr != null) checkAddr.setSelection((decodemode & 0x10000) != 0);
				
				// Runs after the stored bits are restored, so whatever the bundle register
				// configuration sets here overrides those restored checkboxes.
				syncFeatureBitsFromBundleConfig();

				// A recognised bundle version maps to a decode mode and takes priority over the
				// mode kept in the stored value.
				String bundleVersion = tScopedStore.getTraceBundleVersionPreferenceStore();
				int versionMode = TraceCapabilityChecker.getBundleDecodeModeFromVersion(bundleVersion);
				if (versionMode >= 0) {
					modeValue = versionMode;
				}
			} else {
				traceDecodemode.setItems(decodemodeList);
				if (modeValue < 0 || modeValue >= traceDecodemode.getItemCount()) {
					modeValue = 0;
				} // unsupported value: fall back to the first etrace decode mode
			}
			
			if (isBundle) {
				// Bundle modes are selected through a lookup of their list index. If the mode is
				// not in the list, the whole stored number is shown in decimal; 0x311, for
				// example, appears as "785".
				int listIndex = getBundleModeIndex(modeValue);
				if (listIndex >= 0 && listIndex < traceDecodemode.getItemCount()) {
					traceDecodemode.select(listIndex);
				} else {
					traceDecodemode.setText(String.valueOf(decodemode));
				}
			} else {
				// For etrace the mode value is the list index itself, and it was already limited
				// to the list range above.
				if (modeValue >= 0 && modeValue < traceDecodemode.getItemCount()) {
					traceDecodemode.select(modeValue);
				} else {
					traceDecodemode.setText(String.valueOf(decodemode));
				}
			}
			int decodefrom = tScopedStore.getTraceDecodeFromPreferenceStore();
			spinnerFrom.setSelection(decodefrom);
			int decodeto = tScopedStore.getTraceDecodeToPreferenceStore();
			spinnerTo.setSelection(decodeto);
			int tsSize = tScopedStore.getTraceTSSizePreferenceStore();
			spinnerTSSize.setSelection(tsSize);
			int datatrace = tScopedStore.getTraceHartDatatracePreferenceStore();
			spinnerDatatrace.setSelection(datatrace);
			int contextSize = tScopedStore.getTraceContextSizePreferenceStore();
			spinnerContextSize.setSelection(contextSize);
		}
		// Labels the project with its trace kind, so the user can see which option set applies.
		if (tProject != null) {
		    String modeType = tScopedStore.getTraceModeTypePreferenceStore();
		    String modeLabel = ("bundle".equals(modeType)) ? " [Trace bundle]" : " [ATB2AXI Trace]";
		    projectNameLabel.setText(tProject.getName() + modeLabel);
		}
	}

	/**
	 * 在 Bundle 模式下，从 datatrace、timestamp 和 core mask 配置同步特征选项位的勾选状态
	 */
	private static void syncFeatureBitsFromBundleConfig() {
		// Replaces some restored feature checkboxes with values from the stored bundle register
		// settings, and returns at once without a store.
		if (tScopedStore == null) {
			return;
		}

		// 读取 datatrace 配置
		String datatraceHex = tScopedStore.getTraceBundleDatatracePreferenceStore();
		if (datatraceHex != null && !datatraceHex.isEmpty()) {
			try {
				// Drops the 0x prefix and parses as hex. "0x1F" gives 31: store, load, value and
				// addr are checked, and bit 0 leaves them enabled. "0x1E" checks the same four but
				// disables them because bit 0 is clear.
				int datatraceValue = Integer.parseInt(datatraceHex.replace("0x", "").replace("0X", ""), 16);

				// datatrace 配置：bit[0]=DataTrace Enable, bit[1]=Addr, bit[2]=Value, bit[3]=Load, bit[4]=Store
				// 根据 datatrace 配置的位来设置对应的特征复选框
				boolean hasStore = (datatraceValue & 0x10) != 0;  // bit[4]
				boolean hasLoad = (datatraceValue & 0x08) != 0;   // bit[3]
				boolean hasValue = (datatraceValue & 0x04) != 0;  // bit[2]
				boolean hasAddr = (datatraceValue & 0x02) != 0;   // bit[1]
				
				// 设置 has-store, has-load, has-value, has-addr 复选框
				if (checkStore != null && !checkStore.isDisposed()) {
					checkStore.setSelection(hasStore);
				}
				if (checkLoad != null && !checkLoad.isDisposed()) {
					checkLoad.setSelection(hasLoad);
				}
				if (checkValue != null && !checkValue.isDisposed()) {
					checkValue.setSelection(hasValue);
				}
				if (checkAddr != null && !checkAddr.isDisposed()) {
					checkAddr.setSelection(hasAddr);
				}
				
				// data-trace 关闭时（datatrace==0 或 bit[0]==0）：has-load/has-store/has-value/has-addr 都置灰
				// 这里用 bit[0] 判定 DataTrace Enable
				boolean datatraceEnEnabled = (datatraceValue & 0x01) != 0;
				if (checkLoad != null && !checkLoad.isDisposed()) checkLoad.setEnabled(datatraceEnEnabled);
				if (checkStore != null && !checkStore.isDisposed()) checkStore.setEnabled(datatraceEnEnabled);
				if (checkValue != null && !checkValue.isDisposed()) checkValue.setEnabled(datatraceEnEnabled);
				if (checkAddr != null && !checkAddr.isDisposed()) checkAddr.setEnabled(datatraceEnEnabled);

			} catch (NumberFormatException e) {

			}
		}
		String timestampHex = tScopedStore.getTraceBundleTimestampDivPreferenceStore();
		if (timestampHex != null && !timestampHex.isEmpty()) {
			try {
				int timestampValue = Integer.parseInt(timestampHex.replace("0x", "").replace("0X", ""), 16);
				// Only the low four bits decide has-timestamp, so "0x10" leaves it unchecked and
				// "0x1" checks it.
				boolean hasTimestamp = (timestampValue & 0x0F) != 0;
				if (checkTimestamp != null && !checkTimestamp.isDisposed()) {
					checkTimestamp.setSelection(hasTimestamp);
				}
			} catch (NumberFormatException e) {
			}
		}
		String coreMaskHex = tScopedStore.getTraceBundleCoreMaskPreferenceStore();
		if (coreMaskHex != null && !coreMaskHex.isEmpty()) {
			try {
				int coreMask = Integer.parseInt(coreMaskHex.replace("0x", "").replace("0X", ""), 16);
				// A mask with more than one core set, such as "0x3", checks has-srcid. A
				// single-core mask such as "0x4" never clears it.
				boolean multiCore = (Integer.bitCount(coreMask) > 1);
				if (multiCore && checkSrcid != null && !checkSrcid.isDisposed()) {
					checkSrcid.setSelection(true);
				}
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Walks the stored comma-separated thread list, such as "1,2,3", and returns the first thread
	 * whose hart ID is non-empty, or "0" when none has one. Each try switches the store's thread
	 * ID as a side effect.
	 */
	private String getThreadIDFromPro() {
		String threadID = "0";
		// get Default setting
		String defaultTraceThreadID = tScopedStore.getThreadIDPreferenceStore();
		if (defaultTraceThreadID != null) {
			String[] traceThreadIDs = defaultTraceThreadID.split(",");
			for (String traceThreadID : traceThreadIDs) {
				tScopedStore.setThreadID(traceThreadID);
				if (!"".equals(tScopedStore.getTraceHartIDPreferenceStore())) {
					threadID = traceThreadID;
					return threadID;
				}
			}
		}
		return threadID;
	}

	/**
	 * Returns the static LocalTrace, which holds the chosen values only after a confirmed Decode.
	 */
	public LocalTrace getLocalTrace() {
		return localtrace;
	}


	/**
	 * Must be called before openShell to affect the trace field. Being static, it also applies to
	 * later dialogs until it is changed.
	 */
	public static void setDefaultTraceFile(File defaultTraceFile) {
		fTracefile = defaultTraceFile;
	}

	/**
	 * Without a store the mode type is treated as non-bundle, so the TDA size comes from the combo
	 * selection.
	 */
	private static void saveSetting() {
		// Bundle mode always uses tda=8
		String modeType = (tScopedStore != null) ? tScopedStore.getTraceModeTypePreferenceStore() : "atb2axi";
		final String tda = "bundle".equals(modeType) ? "8" : tdasizeList[comboTDASize.getSelectionIndex()];
		String hid = String.valueOf(spinnerCoreHartID.getSelection());
		int decodeMode = getSelectedDecodeMode();
		int decodefrom = spinnerFrom.getSelection();
		int decodeto = spinnerTo.getSelection();
		localtrace.setLocaltrace(true);
		IStringVariableManager mgr = VariablesPlugin.getDefault().getStringVariableManager();
		String elfValue = elfText.getText();
		try {
			elfValue = mgr.performStringSubstitution(elfValue, false);
		} catch (CoreException ex) {
		}
		String traceValue = traceText.getText();
		try {
			traceValue = mgr.performStringSubstitution(traceValue, false);
		} catch (CoreException ex) {
		}
		String objdumpValue = objdumpText.getText();
		try {
			objdumpValue = mgr.performStringSubstitution(objdumpValue, false);
		} catch (CoreException ex) {
		}
		// If variable resolution throws, the raw field text is stored instead.
		if (elfValue != null) {
			localtrace.setELFPath(elfValue);
		}
		if (traceValue != null) {
			localtrace.setTracePath(traceValue);
		}
		if (objdumpValue != null) {
			localtrace.setObjdumpPath(objdumpValue);
		}
		localtrace.setTraceHart(hid);
		localtrace.setTraceTDASize(tda);
		localtrace.setDecodeMode(decodeMode);
		localtrace.setDecodeFrom(decodefrom);
		localtrace.setDecodeTo(decodeto);
		// The TS size, data trace and context size rows are the bundle mode's; as in the view's
		// decode, every other mode uses the fixed values 13, 0 and 0.
		boolean bundle = "bundle".equals(modeType);
		localtrace.setTSSize(bundle ? spinnerTSSize.getSelection() : 13);
		localtrace.setDatatrace(bundle ? spinnerDatatrace.getSelection() : 0);
		localtrace.setContextSize(bundle ? spinnerContextSize.getSelection() : 0);
		localtrace.setCpuHz(cpuHz);
		
		// 设置 cache 容量：取解码上限与 20000000 中的较大值
		int capacity = Math.max(decodeto, 20000000);
		CacheManagerSingleton.setCacheConfigurationBuilder(capacity);
		TraceDataCache.getInstance().setCacheConfigurationBuilder(capacity);
	}

	/**
	 * These property-page methods only satisfy the interface; the dialog is driven through
	 * openShell and the static helpers instead.
	 */
	@Override
	public IAdaptable getElement() {
		return null;
	}

	@Override
	public void setElement(IAdaptable element) {
	}

	@Override
	public Point computeSize() {
		return null;
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public boolean okToLeave() {
		return false;
	}

	@Override
	public boolean performCancel() {
		return false;
	}

	@Override
	public boolean performOk() {
		return false;
	}

	@Override
	public void setContainer(IPreferencePageContainer preferencePageContainer) {
	}

	@Override
	public void setSize(Point size) {
	}

	@Override
	public void createControl(Composite parent) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Control getControl() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getMessage() {
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void performHelp() {
	}

	@Override
	public void setDescription(String description) {
	}

	@Override
	public void setImageDescriptor(ImageDescriptor image) {
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public void setVisible(boolean visible) {
	}

}
