/*
 * Builds a modal SWT window that collects the ELF, trace and objdump paths and the decode settings
 * for one hart of a project, then writes them to the project's TracePreferenceStore and to a
 * LocalTrace that callers read through getLocalTrace. The constructor picks the thread ID that
 * scopes every later preference read and write. openShell creates the path group and the settings
 * group, fills them from project defaults and stored preferences, adds Save, sizes and centres the
 * window, and only then attaches the path validators. The stored mode type chooses between the
 * etrace list and the tracebundle list. In bundle mode the decode mode integer keeps the mode code
 * in its low byte and the feature checkbox flags in bits 8 to 16.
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
 * Trace数据解码设置对话框
 */
public class TraceHartSettingDialog extends Dialog implements IWorkbenchPropertyPage {

	/**
	 * Start values for the widgets. DEFAULT_HART_ID is used by setDefaultSetting when there is no
	 * thread ID above zero and no stored hart ID. The other values only seed the spinners, and
	 * setDefaultSetting overwrites them from the preference store whenever a project was given.
	 */
	private static final int	DEFAULT_HART_ID			= 0;
	private static final int	DEFAULT_DECODE_FROM		= 1;
	private static final int	DEFAULT_DECODE_TO		= 5000000;
	private static final int	DEFAULT_TS_SIZE			= 64;
	private static final int	DEFAULT_DATATRACE		= 0;
	private static final int	DEFAULT_CONTEXT_SIZE	= 0;
	/**
	 * Arrow step of both decode range spinners, so one click moves a bound by 100000.
	 */
	private static final int	INCREMENT_DECODE		= 100000;
	private static final int	COMBO_WIDTH_HINT		= 150;
	private static final int	TEXT_WIDTH_HINT			= 300;
	private static final int	SAVE_BUTTON_HORIZONTAL_SPAN	= 10;

	/**
	 * These widgets are created in createSettingArea and stay null until openShell runs, so
	 * setDefaultSetting, getSelectedDecodeMode and saveSetting only work after the window has been
	 * built.
	 */
	private Spinner				spinnerHartID			= null;
	private Label				labelHartID				= null;
	private Combo				comboTDASize			= null;
	private Combo				comboDecodeMode			= null;
	private Spinner				spinnerDecodeFrom		= null;
	private Spinner				spinnerDecodeTo			= null;
	private Spinner				spinnerTSSize			= null;
	private Spinner				spinnerDatatrace		= null;
	private Spinner				spinnerContextSize		= null;

	// Bundle模式的feature bit复选框
	private Button				checkSrcid				= null;	// b8
	private Button				checkTimestamp			= null;	// b9
	private Button				checkLoad				= null;	// b10
	private Button				checkStore				= null;	// b11
	private Button				checkCsr				= null;	// b12
	private Button				checkAmo				= null;	// b13
	private Button				checkZcmp				= null;	// b14
	private Button				checkValue				= null;	// b15
	private Button				checkAddr				= null;	// b16
	private Button				checkDatatraceEn			= null;	// b0: Enable datatrace

	/**
	 * The visible window is created in openShell and is not the Shell handed to the Dialog
	 * constructor. getShell returns it, and the validators use it as the parent of their message
	 * dialogs.
	 */
	private Shell				shell;
	private Button				buttonSave;
	/**
	 * With a null project, both this field and currentThreadID stay null and tracePreferenceStore
	 * is never created.
	 */
	private IProject			currentProject;
	private String				currentThreadID			= null;
	/**
	 * Static, so a value set through setDefaultTraceFile applies to every dialog opened
	 * afterwards. setDefaultPath prefers it over the project's dump file, but only when the
	 * project also supplies a dump file path.
	 */
	private static File			defaultTraceFile		= null;
	private TracePreferenceStore tracePreferenceStore;
	/**
	 * Index 2 ("64") is the default selection. In bundle mode setDefaultSetting forces index 0
	 * ("8") and disables the combo.
	 */
	private static final String[]	TDA_SIZE_LIST			= new String[] { "8", "32", "64" };
	/**
	 * Each entry starts with its code before the colon. In non-bundle mode setDefaultSetting uses
	 * the stored code as the list index, so entry order must follow the codes 0 to 3.
	 */
	private static final String[]	DECODE_MODE_LIST		= new String[] { "0x00: etrace-v1.0", "0x01: etrace-v1.1",
			"0x02: etrace-v1.2(2bit srcid)", "0x03: etrace-v1.3(2bit srcid + thaddr)" };
	/**
	 * getBundleModeIndex maps a code such as 0x11 back to its position here by parsing the text
	 * before the colon, so each code must stay unique in this list.
	 */
	private static final String[]	DECODE_MODE_BUNDLE_LIST	= new String[] { "0x10: tracebundle-v1.0.0",
			"0x11: tracebundle-v1.1.0/v1.2.0/v1.3.0", "0x12: tracebundle-v1.4.0" };
	private Text				textElfPath;
	private Text				textTracePath;
	private Text				textObjdumpPath;
	private Label				labelProjectName;

	/**
	 * Result object filled by saveSetting and returned by getLocalTrace. Its local-trace flag is
	 * set only when Save passes all three path checks.
	 */
	private LocalTrace			localTrace				= new LocalTrace();

	// Shell 图标相关
	private URL					imageUrl				= Platform.getBundle("org.talvevan.ide.tools.trace")
			.getEntry("icons/trace.png");
	/**
	 * Created from imageUrl in setupShellTitleAndIcon. It is released by a dispose listener on the
	 * shell, because an SWT Image is not freed together with the widget that shows it.
	 */
	private Image				shellImage;

	/**
	 * With a project, a null thread ID is replaced by getDefaultThreadID. The chosen ID is then
	 * set on the store again, because getDefaultThreadID leaves the store pointed at the last
	 * thread it probed.
	 */
	public TraceHartSettingDialog(IProject project, String projectThreadID) {
		super(new Shell());
		if (project != null) {
			this.currentProject = project;
			this.tracePreferenceStore = new TracePreferenceStore(this.currentProject);
			if (projectThreadID == null) {
				this.currentThreadID = getDefaultThreadID();
			} else {
				this.currentThreadID = projectThreadID;
			}
			this.tracePreferenceStore.setThreadID(this.currentThreadID);
		}
	}

	public Button getButton() {
		return this.buttonSave;
	}

	/**
	 * Returns null until openShell has created the window.
	 */
	public Shell getShell() {
		return this.shell;
	}

	public void openShell(Shell parentShell, String title) {
		// 窗口样式：标题 | 关闭按钮 | 最小化 | 最大化 | 可调整大小 | 应用模态
		shell = new Shell(parentShell,
				SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);

		// 设置窗口标题和标题栏图标
		setupShellTitleAndIcon();

		// 布置主面板：纵向填充布局
		shell.setLayout(new FillLayout(SWT.VERTICAL));

		// Single bordered panel that takes the whole shell. Both groups and the Save button are
		// stacked in its one-column grid.
		Composite composite = new Composite(shell, SWT.BORDER);
		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		composite.setLayoutData(layoutData);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);

		// Order matters: setDefaultPath and setDefaultSetting write into text boxes, spinners and
		// combos that the two create calls must have built first.
		createProjectArea(composite, title);
		createSettingArea(composite, title);
		setDefaultPath();
		setDefaultSetting();

		// 创建保存按钮
		createSaveButton(composite);

		// 根据内容调整窗口大小和位置
		setupShellSizeAndPosition(parentShell);

		// The modify listeners are added only after this point. Because of that, the setText calls
		// made while filling the defaults do not trigger the path checks and their "does not
		// exist" dialogs.
		shell.open();

		// 添加修改监听器
		addModifyListeners();
	}

	/**
	 * 设置窗口标题和图标
	 */
	private void setupShellTitleAndIcon() {
		String shelltitle = (currentProject == null ? "Set current debug hart configuration"
				: "Set current debug hart configuration for " + currentProject.getName());
		shell.setText(shelltitle);
		shellImage = ImageDescriptor.createFromURL(imageUrl).createImage();
		shell.setImage(shellImage);
		// Ties the icon's lifetime to the window: closing or disposing the shell frees the image
		// exactly once, and the isDisposed check avoids a second dispose. The hidden parent shell
		// made by the constructor goes with it.
		shell.addDisposeListener(e -> {
			if (shellImage != null && !shellImage.isDisposed()) {
				shellImage.dispose();
			}
			getParent().dispose();
		});
	}

	/**
	 * 创建保存按钮
	 */
	private void createSaveButton(Composite composite) {
		buttonSave = new Button(composite, SWT.PUSH);
		buttonSave.setLayoutData(
				new GridData(SWT.CENTER, SWT.CENTER, true, false, SAVE_BUTTON_HORIZONTAL_SPAN, 1));
		buttonSave.setText("  Save  ");

		// Each check runs only if the previous one left the button enabled, so the first missing
		// file stops the chain after one message. Only when ELF, trace and objdump all pass and
		// the decode mode parses are the settings saved and the window closed. Save reruns every
		// check because an edit in one box can re-enable the button while another box is still
		// invalid.
		buttonSave.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				if (buttonSave.getEnabled()) {
					validateELF();
				}
				if (buttonSave.getEnabled()) {
					validateTrace();
				}
				if (buttonSave.getEnabled()) {
					validateObjdump();
				}
				if (buttonSave.getEnabled() && getSelectedDecodeMode() < 0) {
					TraceCommon.tMessageDialog("The decode mode is invalid!", shell);
					return;
				}
				if (buttonSave.getEnabled()) {
					saveSetting();
					shell.close();
				}
			}
		});
	}

	/**
	 * 设置窗口大小和位置
	 */
	private void setupShellSizeAndPosition(Shell parentShell) {
		// The size comes from the preferred size of the main panel, which is the shell's only
		// child. The width is at least 750. For example, a preferred size of 700 by 400 gives
		// max(750, 720) = 750 wide and 460 high.
		Point preferredSize = shell.getChildren()[0].computeSize(-1, -1);
		int width = Math.max(750, preferredSize.x + 20);
		int height = preferredSize.y + 60;
		shell.setSize(width, height);

		Rectangle parentBounds = parentShell.getBounds();
		Rectangle shellBounds = shell.getBounds();
		// Centres the window on the parent. For example, a parent at x = 100 that is 1200 wide,
		// with a shell 750 wide, gives x = 100 + 225 = 325. The result can go negative when the
		// shell is larger than the parent.
		shell.setLocation(parentBounds.x + (parentBounds.width - shellBounds.width) / 2,
				parentBounds.y + (parentBounds.height - shellBounds.height) / 2);
	}

	/**
	 * 添加文本框修改监听器
	 */
	private void addModifyListeners() {
		// Every edit in a path box reruns that box's check, so typing a path that does not exist
		// yet shows a message dialog on each keystroke. The last check that ran decides whether
		// Save is enabled.
		textTracePath.addModifyListener(e -> validateTrace());
		textObjdumpPath.addModifyListener(e -> validateObjdump());
		textElfPath.addModifyListener(e -> validateELF());
	}

	/**
	 * Builds three rows for ELF, trace and objdump. Each row is a label spanning both columns,
	 * followed by a text box and a right-aligned strip of browse buttons. Workspace browsing
	 * writes a ${resource_loc:...} variable and file system browsing writes a plain path. The
	 * objdump row has only the file system button.
	 */
	private void createProjectArea(Composite composite, String title) {
		Group projectGroup = new Group(composite, SWT.NULL);
		projectGroup.setText(Messages.TraceHartSettingDialog_LOCAL_FILE);

		GridLayout layout = new GridLayout(2, false);
		projectGroup.setLayout(layout);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		projectGroup.setLayoutData(data);

		// ELF file label
		Label elfLabel = new Label(projectGroup, SWT.NONE);
		elfLabel.setText(Messages.TraceHartSettingDialog_ELF_PATH);
		data = new GridData();
		data.horizontalSpan = 2;
		elfLabel.setLayoutData(data);

		// ELF BIN Path input text
		textElfPath = new Text(projectGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = TEXT_WIDTH_HINT;
		textElfPath.setLayoutData(data);

		Composite elfBin = new Composite(projectGroup, SWT.NONE);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		elfBin.setLayoutData(data);
		elfBin.setLayout(new GridLayout(2, true));

		// ELF Browse Workspace Button
		Button elfBrowseWorkspaceButton = new Button(elfBin, SWT.PUSH);
		elfBrowseWorkspaceButton.setText(Messages.TraceHartSettingDialog_WORKSPACE);

		// Both browse helpers write straight into the text box, which fires its modify listener
		// and so reruns the matching path check.
		elfBrowseWorkspaceButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			handleBrowseWorkspace(Messages.TraceHartSettingDialog_OPEN_ELF_FILE, textElfPath);
		}));

		// ELF Browse FileSystem Button
		Button elfBrowseFileSystemButton = new Button(elfBin, SWT.PUSH);
		elfBrowseFileSystemButton.setText(Messages.TraceHartSettingDialog_FILE_SYSTEM);

		elfBrowseFileSystemButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			handleBrowse(Messages.TraceHartSettingDialog_OPEN_ELF_FILE, textElfPath);
		}));

		// Trace file label
		Label traceLabel = new Label(projectGroup, SWT.NONE);
		traceLabel.setText(Messages.TraceHartSettingDialog_TRACE_PATH);
		data = new GridData();
		data.horizontalSpan = 2;
		traceLabel.setLayoutData(data);

		// Trace Path input text
		textTracePath = new Text(projectGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = TEXT_WIDTH_HINT;
		textTracePath.setLayoutData(data);

		Composite traceBin = new Composite(projectGroup, SWT.NONE);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		traceBin.setLayoutData(data);
		traceBin.setLayout(new GridLayout(2, true));

		// Trace Browse Button
		Button traceBrowseWorkspaceButton = new Button(traceBin, SWT.PUSH);
		traceBrowseWorkspaceButton.setText(Messages.TraceHartSettingDialog_WORKSPACE);

		traceBrowseWorkspaceButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			handleBrowseWorkspace(Messages.TraceHartSettingDialog_OPEN_TRACE_FILE, textTracePath);
		}));

		// Trace Browse FileSystem Button
		Button traceBrowseFileSystemButton = new Button(traceBin, SWT.PUSH);
		traceBrowseFileSystemButton.setText(Messages.TraceHartSettingDialog_FILE_SYSTEM);

		traceBrowseFileSystemButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			handleBrowse(Messages.TraceHartSettingDialog_OPEN_TRACE_FILE, textTracePath);
		}));

		// Objdump file label
		Label objdumpLabel = new Label(projectGroup, SWT.NONE);
		objdumpLabel.setText(Messages.TraceHartSettingDialog_OBJDUMP_PATH);
		data = new GridData();
		data.horizontalSpan = 2;
		objdumpLabel.setLayoutData(data);

		// Objdump Path input text
		textObjdumpPath = new Text(projectGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = TEXT_WIDTH_HINT;
		textObjdumpPath.setLayoutData(data);

		Composite objdumpBin = new Composite(projectGroup, SWT.NONE);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		objdumpBin.setLayoutData(data);
		objdumpBin.setLayout(new GridLayout(2, true));

		// Objdump Browse Button
		Button objdumpBrowseFileSystemButton = new Button(objdumpBin, SWT.PUSH);
		objdumpBrowseFileSystemButton.setText(Messages.TraceHartSettingDialog_FILE_SYSTEM);

		objdumpBrowseFileSystemButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			handleBrowse(Messages.TraceHartSettingDialog_OPEN_OBJDUMP_FILE, textObjdumpPath);
		}));

		projectGroup.layout();
	}

	/**
	 * Validate the field
	 */
	private void validateELF() {
		// Reads the ELF box, expands any Eclipse string variables, and enables Save only if the
		// result names an existing file or directory.
		String elfValue = textElfPath.getText();

		// The box may hold variables such as the ${resource_loc:...} form written by
		// handleBrowseWorkspace, so they are expanded before the existence test. If expansion
		// throws, the raw text is tested as a path.
		IStringVariableManager mgr = VariablesPlugin.getDefault().getStringVariableManager();
		try {
			elfValue = mgr.performStringSubstitution(elfValue, false);
		} catch (CoreException e1) {
		}

		File f = new File(elfValue);

		// Any existing file or directory passes. The button is enabled on success and disabled on
		// failure, and the disposal check keeps a late modify event from touching a destroyed
		// button.
		if (f.exists()) {
			if (buttonSave != null && !buttonSave.isDisposed()) {
				buttonSave.setEnabled(true);
			}
			return;
		}

		// Set tips
		if (buttonSave != null && !buttonSave.isDisposed()) {
			buttonSave.setEnabled(false);
		}
		// Shown on every failure, including each failing keystroke delivered through the modify
		// listener.
		TraceCommon.tMessageDialog("The elf file does not exists!", shell);
		return;
	}

	private void validateTrace() {
		// Same expansion, existence rule and button handling as validateELF, applied to the trace
		// path box.
		String traceValue = textTracePath.getText();

		IStringVariableManager mgr = VariablesPlugin.getDefault().getStringVariableManager();
		try {
			traceValue = mgr.performStringSubstitution(traceValue, false);
		} catch (CoreException e1) {
		}

		File f = new File(traceValue);

		if (f.exists()) {
			if (buttonSave != null && !buttonSave.isDisposed()) {
				buttonSave.setEnabled(true);
			}
			return;
		}

		// Set tips
		if (buttonSave != null && !buttonSave.isDisposed()) {
			buttonSave.setEnabled(false);
		}
		TraceCommon.tMessageDialog("The trace file does not exists!", shell);
		return;
	}

	private void validateObjdump() {
		// The objdump box is tested as typed, without string variable expansion. It gets its value
		// either from the toolchain lookup or from the file system dialog.
		String objdumpValue = textObjdumpPath.getText();

		File f = new File(objdumpValue);

		if (f.exists()) {
			if (buttonSave != null) {
				buttonSave.setEnabled(true);
			}
			return;
		}

		// Set tips
		if (buttonSave != null) {
			buttonSave.setEnabled(false);
		}
		TraceCommon.tMessageDialog("The objdump does not exists!", shell);
		return;
	}

	/**
	 * Fills the boxes only with values the project yields, so without a project all three boxes
	 * stay empty. A null result for one path leaves that box unchanged.
	 */
	private void setDefaultPath() {
		String defaultelf = null;
		String defaulttrace = null;
		String objdumpPath = null;

		if (currentProject != null) {
			defaultelf = TraceCommon.getDefaultBinary(currentProject);
			// The dump operator for this project supplies the default trace file path.
			TraceOperateFactory traceOperateDump = TraceCommandFactory.createDump(currentProject);
			defaulttrace = traceOperateDump.getDumpFile();

			// Asks the project's toolchain for the objdump tool's path. A null result leaves the
			// objdump box empty.
			objdumpPath = TraceCommon.getToolChainGCCBinPath(currentProject, "objdump");
		}
		if (defaultelf != null) {
			textElfPath.setText(defaultelf);
		}
		if (defaulttrace != null) {
			// The static defaultTraceFile overrides the project's dump file, but this branch is
			// reached only when the project produced a dump file path.
			if (defaultTraceFile != null) {
				textTracePath.setText(defaultTraceFile.getPath());
			} else {
				textTracePath.setText(defaulttrace);
			}
		}
		if (objdumpPath != null) {
			textObjdumpPath.setText(objdumpPath);
		}
	}

	/**
	 * Opens a tree of the whole workspace, sorted by name, with the current project initially
	 * selected. The chosen file is written into the given box.
	 */
	@SuppressWarnings("restriction")
	private void handleBrowseWorkspace(String msg, Text text) {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(),
				new WorkbenchContentProvider());
		dialog.setTitle(msg);
		dialog.setMessage(msg);
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
		dialog.setAllowMultiple(false);

		// 设置初始选中项为当前项目
		if (currentProject != null) {
			dialog.setInitialSelection(currentProject);
		}

		// Keeps OK disabled unless exactly one item is selected and it is a file, so folders and
		// projects cannot be chosen. The empty messages only mark the status as an error.
		dialog.setValidator(selection -> {
			if (selection.length != 1) {
				return Status.error("");
			}
			if (!(selection[0] instanceof IFile)) {
				return Status.error("");
			}
			return Status.OK_STATUS;
		});

		if (dialog.open() == Window.OK) {
			IResource resource = (IResource) dialog.getFirstResult();

			// Stores the workspace path inside a ${resource_loc:...} variable rather than a file
			// system path. The validators and saveSetting expand it later.
			text.setText("${resource_loc:" + resource.getFullPath() + "}");
		}
	}

	/**
	 * Opens a native open-file dialog starting in the folder of the box's current path and writes
	 * the chosen path back into the box.
	 */
	private void handleBrowse(String msg, Text text) {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText(msg);

		// Expands variables first so that a ${resource_loc:...} value still gives a real folder.
		// For example, /opt/tc/bin/objdump opens the dialog at /opt/tc/bin.
		String t = text.getText();
		IStringVariableManager mgr = VariablesPlugin.getDefault().getStringVariableManager();
		try {
			t = mgr.performStringSubstitution(t, false);
		} catch (CoreException e) {
		}
		File f = new File(t);
		// For an empty box or a bare file name, getParent returns null, and that null is passed on
		// as the filter path.
		t = f.getParent();

		dialog.setFilterPath(t);
		String s = dialog.open();
		// A cancelled dialog returns null and leaves the box unchanged.
		if (s != null) {
			text.setText(s);
		}
	}

	/**
	 * Lays out label and control pairs in two columns. The stored mode type is read once here and
	 * decides which decode list is offered and whether the bundle-only rows are shown. Hidden rows
	 * are also excluded from the grid, so they leave no gap.
	 */
	private void createSettingArea(Composite composite, String title) {
		Group settingsGroup = new Group(composite, SWT.NONE);
		settingsGroup.setText(title == null ? "Hart decoding configuration" : title);

		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		settingsGroup.setLayoutData(layoutData);

		GridLayout layout = new GridLayout(2, false);
		settingsGroup.setLayout(layout);

		// Selected Project
		Label labelSelectedProject = new Label(settingsGroup, SWT.NONE);
		labelSelectedProject.setText("Selected Project:");
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		labelSelectedProject.setLayoutData(layoutData);

		this.labelProjectName = new Label(settingsGroup, SWT.VERTICAL);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		this.labelProjectName.setLayoutData(layoutData);

		// HART ID
		labelHartID = new Label(settingsGroup, SWT.NONE);
		labelHartID.setText("SrcID(-srcid=):");
		layoutData = new GridData(SWT.LEFT, GridData.FILL, true, true, 1, 1);
		labelHartID.setLayoutData(layoutData);

		// The range is 0 to Integer.MAX_VALUE. The 0 set here is only a placeholder until
		// setDefaultSetting writes the stored or derived hart ID.
		spinnerHartID = new Spinner(settingsGroup, SWT.BORDER | SWT.VERTICAL);
		spinnerHartID.setMinimum(0);
		spinnerHartID.setMaximum(Integer.MAX_VALUE);
		spinnerHartID.setSelection(0); //keep the value got from the preference
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		spinnerHartID.setLayoutData(layoutData);

		// 禁止键盘输入
		spinnerHartID.addKeyListener(new KeyAdapter() {

			// Cancelling every key press leaves the spinner's arrow buttons as the only way to
			// change the value.
			@Override
			public void keyPressed(KeyEvent e) {
				e.doit = false;
			}

		});

		// Trace Data Align Size
		Label labelTDASize = new Label(settingsGroup, SWT.NONE);
		labelTDASize.setText("Trace Data Align Size(-tdasize=):");
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		labelTDASize.setLayoutData(layoutData);

		// Read-only, so only the three listed sizes can be chosen. select(2) shows "64" until
		// setDefaultSetting applies the stored size.
		comboTDASize = new Combo(settingsGroup, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		comboTDASize.setItems(TDA_SIZE_LIST);
		comboTDASize.select(2); //keep the value got from the preference
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		comboTDASize.setLayoutData(layoutData);

		// Decode Mode
		Label labelDecodeMode = new Label(settingsGroup, SWT.NONE);
		labelDecodeMode.setText("Decode Mode(-decodemode=):");
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		labelDecodeMode.setLayoutData(layoutData);

		// Left editable so a code can be typed as well as picked. The verify listener below limits
		// what typing may produce.
		comboDecodeMode = new Combo(settingsGroup, SWT.BORDER | SWT.DROP_DOWN);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		comboDecodeMode.setLayoutData(layoutData);
		// Read once while building. getSelectedDecodeMode, setDefaultSetting and saveSetting each
		// read the mode type from the store again instead of reusing this value.
		String modeType = tracePreferenceStore != null ? tracePreferenceStore.getTraceModeTypePreferenceStore()
				: "atb2axi";
		if ("bundle".equals(modeType)) {
			comboDecodeMode.setItems(DECODE_MODE_BUNDLE_LIST);
		} else {
			comboDecodeMode.setItems(DECODE_MODE_LIST);
		}
		comboDecodeMode.select(0);

		comboDecodeMode.addListener(SWT.Verify, event -> {
			String text = event.text;
			String oldText = comboDecodeMode.getText();
			// Rebuilds the text the edit would produce by splicing event.text between event.start
			// and event.end. For example, typing "1" at position 2 of "0x" gives "0x1".
			String newText = oldText.substring(0, event.start) + text + oldText.substring(event.end);

			// 根据当前模式检查是否为预设选项
			String[] currentList = "bundle".equals(modeType)
					? DECODE_MODE_BUNDLE_LIST
					: DECODE_MODE_LIST;

			// Keeps the edit if the result is a list entry, an optional minus followed by decimal
			// digits, or "0x" followed by hex digits. Partial states such as "-", "0x" or empty
			// therefore pass, so a value can be typed one character at a time. An uppercase "0X"
			// is refused.
			if (!Arrays.asList(currentList).contains(newText) && !newText.matches("-?\\d*")
					&& !newText.matches("0x[0-9a-fA-F]*")) {
				event.doit = false;
			}
		});

		// 第一列占位，使feature复选框位于Decode Mode下方的第二列
		Label featurePlaceholder = new Label(settingsGroup, SWT.NONE);
		featurePlaceholder.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false, false, 1, 1));

		// Feature checkboxes: 新增checkbox时，仅需在featureComposite里创建控件
		// 即可（内部采用3列网格），无需改动下方spinner布局逻辑。
		Composite featureRowComposite = new Composite(settingsGroup, SWT.NONE);
		GridData featureRowData = new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1);
		featureRowComposite.setLayoutData(featureRowData);

		// Margins are zeroed on both nested layouts so the checkboxes line up with the left edge
		// of the column holding the other controls.
		GridLayout featureRowLayout = new GridLayout(1, false);
		featureRowLayout.marginWidth = 0;
		featureRowLayout.marginHeight = 0;
		featureRowLayout.marginLeft = 0;
		featureRowLayout.marginRight = 0;
		featureRowLayout.marginTop = 0;
		featureRowLayout.marginBottom = 0;
		featureRowComposite.setLayout(featureRowLayout);

		Composite featureComposite = new Composite(featureRowComposite, SWT.NONE);
		GridData featureData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		featureComposite.setLayoutData(featureData);

		// The checkboxes fill three columns in creation order. The order of the constructors below
		// therefore fixes the on-screen grid: srcid, timestamp, store; load, value, addr; csr,
		// amo, zcmp.
		GridLayout featureGridLayout = new GridLayout(3, false);
		featureGridLayout.marginWidth = 0;
		featureGridLayout.marginHeight = 0;
		featureGridLayout.marginLeft = 0;
		featureGridLayout.marginRight = 0;
		featureGridLayout.marginTop = 0;
		featureGridLayout.marginBottom = 0;
		featureComposite.setLayout(featureGridLayout);

		checkSrcid = new Button(featureComposite, SWT.CHECK);
		checkSrcid.setText("has-srcid");
		// The bit number kept on each checkbox matches the shift that getFeatureBits and
		// setDefaultSetting use for it. Those methods use their own literals, so both places must
		// change together.
		checkSrcid.setData("bit", 8);

		checkTimestamp = new Button(featureComposite, SWT.CHECK);
		checkTimestamp.setText("has-timestamp");
		checkTimestamp.setData("bit", 9);

		// Datatrace related feature checkboxes: has-store, has-load, has-value, has-addr
		checkStore = new Button(featureComposite, SWT.CHECK);
		checkStore.setText("has-store");
		checkStore.setData("bit", 11);

		checkLoad = new Button(featureComposite, SWT.CHECK);
		checkLoad.setText("has-load");
		checkLoad.setData("bit", 10);

		checkValue = new Button(featureComposite, SWT.CHECK);
		checkValue.setText("has-value");
		checkValue.setData("bit", 15);

		checkAddr = new Button(featureComposite, SWT.CHECK);
		checkAddr.setText("has-addr");
		checkAddr.setData("bit", 16);

		// Other feature checkboxes: has-csr, has-amo, has-zcmp
		checkCsr = new Button(featureComposite, SWT.CHECK);
		checkCsr.setText("has-csr");
		checkCsr.setData("bit", 12);

		checkAmo = new Button(featureComposite, SWT.CHECK);
		checkAmo.setText("has-amo");
		checkAmo.setData("bit", 13);

		checkZcmp = new Button(featureComposite, SWT.CHECK);
		checkZcmp.setText("has-zcmp");
		checkZcmp.setData("bit", 14);

		// 根据模式类型显示或隐藏feature checkbox
		boolean isBundle = "bundle".equals(modeType);
		// setVisible alone would leave an empty row. Setting exclude on the GridData also takes
		// the controls out of the layout, and the later sizing in openShell lays out the grid
		// without them.
		featureRowComposite.setVisible(isBundle);
		((GridData) featureRowComposite.getLayoutData()).exclude = !isBundle;
		featurePlaceholder.setVisible(isBundle);
		((GridData) featurePlaceholder.getLayoutData()).exclude = !isBundle;

		// TS Size (Timestamp size in bits)
		Label labelTSSize = new Label(settingsGroup, SWT.NONE);
		labelTSSize.setText("TS Size(-tssize=):");
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		labelTSSize.setLayoutData(layoutData);
		labelTSSize.setToolTipText("Specify size in bits of timestamp counter; used for timestamp wrap");

		// Timestamp counter width in bits, from 0 to 64 in steps of 1, starting at 64.
		spinnerTSSize = new Spinner(settingsGroup, SWT.BORDER | SWT.VERTICAL);
		spinnerTSSize.setMinimum(0);
		spinnerTSSize.setMaximum(64); // Maximum 64 bits for timestamp
		spinnerTSSize.setSelection(DEFAULT_TS_SIZE);
		spinnerTSSize.setIncrement(1);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		spinnerTSSize.setLayoutData(layoutData);
		spinnerTSSize.setToolTipText("Specify size in bits of timestamp counter; used for timestamp wrap");

		// Datatrace (Enable data-trace; may specify decode index_width number)
		Label labelDatatrace = new Label(settingsGroup, SWT.NONE);
		labelDatatrace.setText("Datatrace(-datatrace=):");
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		labelDatatrace.setLayoutData(layoutData);
		labelDatatrace.setToolTipText("Set data-trace decode mode, n is index_width");

		// Starts at 0 and accepts any non-negative integer. It is shown only in bundle mode, but
		// saveSetting stores its value in every mode.
		spinnerDatatrace = new Spinner(settingsGroup, SWT.BORDER | SWT.VERTICAL);
		spinnerDatatrace.setMinimum(0);
		spinnerDatatrace.setMaximum(Integer.MAX_VALUE);
		spinnerDatatrace.setSelection(DEFAULT_DATATRACE);
		spinnerDatatrace.setIncrement(1);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		spinnerDatatrace.setLayoutData(layoutData);
		spinnerDatatrace.setToolTipText("Set data-trace decode mode, n is index_width");

		// Context Size
		Label labelContextSize = new Label(settingsGroup, SWT.NONE);
		labelContextSize.setText("Context Size(-contextsize=):");
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		labelContextSize.setLayoutData(layoutData);
		labelContextSize.setToolTipText(
				"Specify size in bits of context; default read from TRPATAMETER1 trContextWidth (bit 15:8 of Trace Config Addr + 0x4E04)");

		spinnerContextSize = new Spinner(settingsGroup, SWT.BORDER | SWT.VERTICAL);
		spinnerContextSize.setMinimum(0);
		spinnerContextSize.setMaximum(64); // Maximum 64 bits for context
		spinnerContextSize.setSelection(DEFAULT_CONTEXT_SIZE);
		spinnerContextSize.setIncrement(1);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		spinnerContextSize.setLayoutData(layoutData);
		spinnerContextSize.setToolTipText(
				"Specify size in bits of context; default read from TRPATAMETER1 trContextWidth (bit 15:8 of Trace Config Addr + 0x4E04)");

		// 根据模式类型显示或隐藏 TS Size, Datatrace, Context Size
		labelTSSize.setVisible(isBundle);
		spinnerTSSize.setVisible(isBundle);
		((GridData) labelTSSize.getLayoutData()).exclude = !isBundle;
		((GridData) spinnerTSSize.getLayoutData()).exclude = !isBundle;
		labelDatatrace.setVisible(isBundle);
		spinnerDatatrace.setVisible(isBundle);
		((GridData) labelDatatrace.getLayoutData()).exclude = !isBundle;
		((GridData) spinnerDatatrace.getLayoutData()).exclude = !isBundle;
		labelContextSize.setVisible(isBundle);
		spinnerContextSize.setVisible(isBundle);
		((GridData) labelContextSize.getLayoutData()).exclude = !isBundle;
		((GridData) spinnerContextSize.getLayoutData()).exclude = !isBundle;

		// Decode Limit
		Label labelDecodeLimit = new Label(settingsGroup, SWT.NONE);
		labelDecodeLimit.setText("Decode Limit:");
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		labelDecodeLimit.setLayoutData(layoutData);
		labelDecodeLimit.setToolTipText("A higher Decode Limit value consumes more memory. Please configure it carefully.");

		// The From spinner, the "~" label and the To spinner share one cell of the outer grid
		// through this three-column composite with zeroed margins.
		Composite limitComposite = new Composite(settingsGroup, SWT.NONE);
		layoutData = new GridData(GridData.FILL, SWT.CENTER, true, false);
		limitComposite.setLayoutData(layoutData);

		GridLayout limitRowLayout = new GridLayout(3, false);
		limitRowLayout.marginWidth = 0;
		limitRowLayout.marginHeight = 0;
		limitRowLayout.marginLeft = 0;
		limitRowLayout.marginRight = 0;
		limitRowLayout.marginTop = 0;
		limitRowLayout.marginBottom = 0;
		limitComposite.setLayout(limitRowLayout);

		// Both bounds start at 1 and 5000000, move in steps of 100000, and are replaced by stored
		// values in setDefaultSetting.
		spinnerDecodeFrom = new Spinner(limitComposite, SWT.BORDER | SWT.VERTICAL);
		spinnerDecodeFrom.setMinimum(0);
		spinnerDecodeFrom.setMaximum(Integer.MAX_VALUE);
		spinnerDecodeFrom.setSelection(DEFAULT_DECODE_FROM); //keep the value got from the preference
		spinnerDecodeFrom.setIncrement(INCREMENT_DECODE);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		spinnerDecodeFrom.setLayoutData(layoutData);
		spinnerDecodeFrom.setToolTipText("A higher Decode Limit value consumes more memory. Please configure it carefully.");

		Label toLabel = new Label(limitComposite, SWT.NONE);
		toLabel.setText("~");

		spinnerDecodeTo = new Spinner(limitComposite, SWT.BORDER | SWT.VERTICAL);
		spinnerDecodeTo.setMinimum(0);
		spinnerDecodeTo.setMaximum(Integer.MAX_VALUE);
		spinnerDecodeTo.setSelection(DEFAULT_DECODE_TO); //keep the value got from the preference
		spinnerDecodeTo.setIncrement(INCREMENT_DECODE);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		spinnerDecodeTo.setLayoutData(layoutData);
		spinnerDecodeTo.setToolTipText("A higher Decode Limit value consumes more memory. Please configure it carefully.");
	}

	/**
	 * 获取当前选择的解码模式（整数）
	 * 支持三种输入格式：
	 * 1. 预设选项："0x00: etrace-v1.0", "0x01: etrace-v1.1", ..., "0x10: tracebundle-v1.0.0", ...
	 * 2. 十进制数字："0", "1", "2", "3", "16", ...
	 * 3. 十六进制数字："0x00", "0x01", "0x02", "0x03", "0x10", ...
	 *
	 * 当模式类型为 bundle 时，结果为 (mode & 0xFF) | feature bits，
	 * feature bits 来自选中的 checkbox
	 * @return 解码模式的整数值，解析失败返回-1
	 */
	public int getSelectedDecodeMode() {
		String selectedItem = comboDecodeMode.getText();
		if (selectedItem == null || selectedItem.isEmpty()) {
			return -1;
		}

		try {
			int mode;

			// 尝试解析预设选项格式（如 "0x00: etrace-v1.0" 或 "0x10: tracebundle-v1.0.0"）
			if (selectedItem.contains(":")) {
				// Takes the text before the first colon. For example, "0x11:
				// tracebundle-v1.1.0/v1.2.0/v1.3.0" yields 0x11 = 17.
				String modePart = selectedItem.split(":")[0].trim();
				if (modePart.startsWith("0x") || modePart.startsWith("0X")) {
					// 十六进制：0x00, 0x01, ...
					mode = Integer.parseInt(modePart.substring(2), 16);
				} else {
					// 十进制：0, 1, ...
					mode = Integer.parseInt(modePart);
				}
				// The mode type is read from the store at every call, so the result follows the
				// store even if it differs from the list built in createSettingArea.
				String modeType = tracePreferenceStore != null ? tracePreferenceStore.getTraceModeTypePreferenceStore()
						: "atb2axi";
				if (!"bundle".equals(modeType)) {
					return mode;
				}
				int featureBits = getFeatureBits();
				// Keeps the low byte of the mode and ORs in the checkbox bits. For example, mode
				// 0x11 with has-srcid and has-timestamp checked gives 0x11 | 0x100 | 0x200 = 0x311
				// = 785.
				return (mode & 0xFF) | featureBits;
			}

			// 尝试解析十六进制格式（如 "0x00", "0x10"）
			if (selectedItem.startsWith("0x") || selectedItem.startsWith("0X")) {
				// A bare "0x", which the verify listener allows, makes parseInt fail on an empty
				// string and ends in the catch with -1.
				mode = Integer.parseInt(selectedItem.substring(2), 16);
				String modeType = tracePreferenceStore != null ? tracePreferenceStore.getTraceModeTypePreferenceStore()
						: "atb2axi";
				if (!"bundle".equals(modeType)) {
					return mode;
				}
				int featureBits = getFeatureBits();
				return (mode & 0xFF) | featureBits;
			}

			// 尝试解析十进制格式
			mode = Integer.parseInt(selectedItem.trim());
			String modeType = tracePreferenceStore != null ? tracePreferenceStore.getTraceModeTypePreferenceStore()
					: "atb2axi";
			if (!"bundle".equals(modeType)) {
				return mode;
			}
			// Bundle模式需要加上feature bits
			int featureBits = getFeatureBits();
			return (mode & 0xFF) | featureBits;
		} catch (Exception e) {
			// Every parse failure is logged and becomes -1, which Save refuses to store.
			Logging.sys("无效的选择: " + selectedItem);
			return -1;
		}
	}

	/**
	 * 根据模式值获取 DECODE_MODE_BUNDLE_LIST 的索引
	 * @param modeValue 模式值（0x10, 0x11, 0x12）
	 * @return 对应的索引，未找到返回 -1
	 */
	private int getBundleModeIndex(int modeValue) {
		// Parses the hex digits between "0x" and the colon of each entry and returns the first
		// match. For example, 0x12 matches "0x12: tracebundle-v1.4.0" at index 2, and 0x15 matches
		// nothing and gives -1.
		for (int i = 0; i < DECODE_MODE_BUNDLE_LIST.length; i++) {
			String item = DECODE_MODE_BUNDLE_LIST[i];
			// 格式为 "0x10: tracebundle-v1.0.0"
			if (item.startsWith("0x") || item.startsWith("0X")) {
				int itemMode = Integer.parseInt(item.substring(2, item.indexOf(':')), 16);
				if (itemMode == modeValue) {
					return i;
				}
			} else {
				int itemMode = Integer.parseInt(item.substring(0, item.indexOf(':')));
				if (itemMode == modeValue) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 从checkbox获取feature bits值
	 * @return feature bits的合并值
	 */
	private int getFeatureBits() {
		// Each selected checkbox sets one bit from 8 to 16, so the result never touches the low
		// byte that holds the mode. For example, has-load and has-addr give (1 << 10) | (1 << 16)
		// = 0x10400 = 66560. A hidden or disabled checkbox still counts if it is selected.
		int features = 0;
		if (checkSrcid != null && checkSrcid.getSelection()) {
			features |= (1 << 8);
		}
		if (checkTimestamp != null && checkTimestamp.getSelection()) {
			features |= (1 << 9);
		}
		if (checkLoad != null && checkLoad.getSelection()) {
			features |= (1 << 10);
		}
		if (checkStore != null && checkStore.getSelection()) {
			features |= (1 << 11);
		}
		if (checkCsr != null && checkCsr.getSelection()) {
			features |= (1 << 12);
		}
		if (checkAmo != null && checkAmo.getSelection()) {
			features |= (1 << 13);
		}
		if (checkZcmp != null && checkZcmp.getSelection()) {
			features |= (1 << 14);
		}
		if (checkValue != null && checkValue.getSelection()) {
			features |= (1 << 15);
		}
		if (checkAddr != null && checkAddr.getSelection()) {
			features |= (1 << 16);
		}
		return features;
	}

	/**
	 * Enables the load, store, value and addr checkboxes only while the datatrace-enable checkbox
	 * exists and is checked, and disables them otherwise. Disabling keeps each checkbox's
	 * selection, so getFeatureBits still counts them.
	 */
	private void updateDatatraceFeatureEnabled() {
		boolean datatraceEnabled = checkDatatraceEn != null && checkDatatraceEn.getSelection();
		if (checkLoad != null && !checkLoad.isDisposed()) {
			checkLoad.setEnabled(datatraceEnabled);
		}
		if (checkStore != null && !checkStore.isDisposed()) {
			checkStore.setEnabled(datatraceEnabled);
		}
		if (checkValue != null && !checkValue.isDisposed()) {
			checkValue.setEnabled(datatraceEnabled);
		}
		if (checkAddr != null && !checkAddr.isDisposed()) {
			checkAddr.setEnabled(datatraceEnabled);
		}
	}

	/**
	 * Overrides checkbox states with values derived from the stored bundle settings, so it must
	 * run after setDefaultSetting has restored them from the decode mode. Each setting is a hex
	 * string with an optional 0x or 0X prefix. An absent, empty or unparsable setting leaves its
	 * checkboxes as they were.
	 */
	private void syncFeatureBitsFromBundleConfig() {
		if (tracePreferenceStore == null) {
			return;
		}

		String datatraceHex = tracePreferenceStore.getTraceBundleDatatracePreferenceStore();
		if (datatraceHex != null && !datatraceHex.isEmpty()) {
			try {
				// For example, "0x1E" parses to 30, which is binary 11110. Bits 4, 3, 2 and 1
				// select store, load, value and addr, and bit 0 is clear.
				int datatraceValue = Integer.parseInt(datatraceHex.replace("0x", "")
						.replace("0X", ""), 16);
				boolean hasStore = (datatraceValue & (1 << 4)) != 0;
				boolean hasLoad = (datatraceValue & (1 << 3)) != 0;
				boolean hasValue = (datatraceValue & (1 << 2)) != 0;
				boolean hasAddr = (datatraceValue & (1 << 1)) != 0;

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

				// The enable flag is true when any of those four bits or bit 0 is set. With 0x1E
				// it is true even though bit 0 is clear.
				boolean datatraceEnabled = hasStore || hasLoad || hasValue || hasAddr || ((datatraceValue & 1) != 0);
				if (checkDatatraceEn != null && !checkDatatraceEn.isDisposed()) {
					checkDatatraceEn.setSelection(datatraceEnabled);
					updateDatatraceFeatureEnabled();
				}

				// Enable/disable datatrace related checkboxes under bit0
				boolean datatraceEnEnabled = (datatraceValue & 1) != 0;
				// This pass looks at bit 0 alone and replaces the enabled state set just above.
				// With 0x1E the four checkboxes therefore end up selected but disabled.
				if (checkLoad != null && !checkLoad.isDisposed()) {
					checkLoad.setEnabled(datatraceEnEnabled);
				}
				if (checkStore != null && !checkStore.isDisposed()) {
					checkStore.setEnabled(datatraceEnEnabled);
				}
				if (checkValue != null && !checkValue.isDisposed()) {
					checkValue.setEnabled(datatraceEnEnabled);
				}
				if (checkAddr != null && !checkAddr.isDisposed()) {
					checkAddr.setEnabled(datatraceEnEnabled);
				}
			} catch (NumberFormatException e) {
				// Ignore invalid cached datatrace value
			}
		}

		String timestampHex = tracePreferenceStore.getTraceBundleTimestampDivPreferenceStore();
		if (timestampHex != null && !timestampHex.isEmpty()) {
			try {
				int timestampValue = Integer.parseInt(timestampHex.replace("0x", "")
						.replace("0X", ""), 16);
				// Only the low four bits count. For example, "0x10" gives 16, whose low nibble is
				// 0, so has-timestamp is cleared, while "0x3" checks it.
				boolean hasTimestamp = (timestampValue & 0xF) != 0;
				if (checkTimestamp != null && !checkTimestamp.isDisposed()) {
					checkTimestamp.setSelection(hasTimestamp);
				}
			} catch (NumberFormatException e) {
				// Ignore invalid cached timestamp value
			}
		}

		String coreMaskHex = tracePreferenceStore.getTraceBundleCoreMaskPreferenceStore();
		if (coreMaskHex != null && !coreMaskHex.isEmpty()) {
			try {
				int coreMask = Integer.parseInt(coreMaskHex.replace("0x", "")
						.replace("0X", ""), 16);
				// For example, mask "0x5" has two bits set, so has-srcid is checked. A mask with
				// one or no bits set leaves has-srcid as it was and never clears it.
				boolean multiCore = Integer.bitCount(coreMask) > 1;
				// only auto-enable srcid when multiple cores are enabled
				if (multiCore && checkSrcid != null && !checkSrcid.isDisposed()) {
					checkSrcid.setSelection(true);
				}
			} catch (NumberFormatException e) {
				// Ignore invalid cached core mask value
			}
		}
	}

	/**
	 * Copies stored preferences into the widgets. Without a store the widget defaults stay. In
	 * bundle mode the order is: checkboxes from the stored decode mode, then
	 * syncFeatureBitsFromBundleConfig, then the hardware datatrace flag, then the bundle version,
	 * which may replace the mode.
	 */
	private void setDefaultSetting() {
		if (tracePreferenceStore != null) {
			// Picks the index whose text equals the stored TDA size and keeps index 2 ("64") when
			// nothing matches. The stored string is assumed non-null, since equals is called on
			// it.
			int tda = 2; //default size is 64
			String defaultTDASizeString = tracePreferenceStore.getTraceTDASizePreferenceStore();
			for (int i = 0; i < TDA_SIZE_LIST.length; i++) {
				if (defaultTDASizeString.equals(TDA_SIZE_LIST[i])) { //find the match item
					tda = i;
					break;
				}
			}

			String modeType = tracePreferenceStore.getTraceModeTypePreferenceStore();
			// Bundle mode forces "8" and disables the combo, matching the fixed "8" that
			// saveSetting stores in that mode.
			if ("bundle".equals(modeType)) {
				tda = 0; //default size is 8
				comboTDASize.select(tda);
				comboTDASize.setEnabled(false);
			} else {
				comboTDASize.select(tda);
				comboTDASize.setEnabled(true);
			}

			if (labelHartID != null && !labelHartID.isDisposed()) {
				labelHartID.setText("bundle".equals(modeType)
						? "SrcID(-srcid=):"
						: "SrcID/CoreID(-srcid=):");
			}

			// The hart starts as the thread ID minus one. For example, thread "3" gives 2, while
			// thread "0" or no thread keeps 0. A non-numeric thread ID throws
			// NumberFormatException from Integer.valueOf.
			int hartID = DEFAULT_HART_ID;
			if (currentThreadID != null && Integer.valueOf(currentThreadID).intValue() > 0) {
				hartID = Integer.valueOf(currentThreadID).intValue() - 1;
			}

			// A non-empty stored hart ID replaces the value derived from the thread and must be a
			// decimal integer.
			if (!tracePreferenceStore.getTraceHartIDPreferenceStore().isEmpty()) {
				hartID = Integer.valueOf(tracePreferenceStore.getTraceHartIDPreferenceStore()).intValue();
			}
			spinnerHartID.setSelection(hartID);

			// The stored decode mode is one integer. In bundle mode its low byte is the mode code
			// and bits 8 to 16 hold the checkbox flags.
			int decodemode = tracePreferenceStore.getTraceDecodeModePreferenceStore();
			int modeValue = decodemode;

			if ("bundle".equals(modeType)) {
				// Bundle模式：从合并的decodemode中分离出mode和feature bits
				modeValue = decodemode & 0xFF;
				// 恢复feature checkbox状态
				if (checkSrcid != null) {
					// For example, a stored 785 (0x311) gives mode 0x11, checks has-srcid (bit 8)
					// and has-timestamp (bit 9), and clears the other feature boxes.
					checkSrcid.setSelection((decodemode & (1 << 8)) != 0);
				}
				if (checkTimestamp != null) {
					checkTimestamp.setSelection((decodemode & (1 << 9)) != 0);
				}
				if (checkLoad != null) {
					checkLoad.setSelection((decodemode & (1 << 10)) != 0);
				}
				if (checkStore != null) {
					checkStore.setSelection((decodemode & (1 << 11)) != 0);
				}
				if (checkCsr != null) {
					checkCsr.setSelection((decodemode & (1 << 12)) != 0);
				}
				if (checkAmo != null) {
					checkAmo.setSelection((decodemode & (1 << 13)) != 0);
				}
				if (checkZcmp != null) {
					checkZcmp.setSelection((decodemode & (1 << 14)) != 0);
				}
				if (checkValue != null) {
					checkValue.setSelection((decodemode & (1 << 15)) != 0);
				}
				if (checkAddr != null) {
					checkAddr.setSelection((decodemode & (1 << 16)) != 0);
				}

				syncFeatureBitsFromBundleConfig();

				// When the hardware flag reports no datatrace support, the enable checkbox, if
				// there is one, is disabled and cleared, and the four datatrace feature
				// checkboxes are disabled.
				boolean hwDatatraceSupport = tracePreferenceStore.getTraceHwDatatraceSupportPreferenceStore();
				if (checkDatatraceEn != null && !checkDatatraceEn.isDisposed()) {
					checkDatatraceEn.setEnabled(hwDatatraceSupport);
					if (!hwDatatraceSupport) {
						checkDatatraceEn.setSelection(false);
					}
				}
				if (!hwDatatraceSupport) {
					updateDatatraceFeatureEnabled();
				}

				// 根据bundle版本信息自动选择模式
				String bundleVersion = tracePreferenceStore.getTraceBundleVersionPreferenceStore();
				// A version that maps to a mode of 0 or more replaces the stored mode. A negative
				// result keeps the stored low byte.
				int versionMode = TraceCapabilityChecker.getBundleDecodeModeFromVersion(bundleVersion);
				if (versionMode >= 0) {
					modeValue = versionMode;
				}
				// 将模式值映射到DECODE_MODE_BUNDLE_LIST的索引
				int listIndex = getBundleModeIndex(modeValue);
				// If the code has no list entry, for example 0x15, the whole combined value is
				// shown as decimal text. getSelectedDecodeMode later keeps only its low byte and
				// takes the feature bits from the checkboxes again.
				if (listIndex >= 0 && listIndex < comboDecodeMode.getItemCount()) {
					comboDecodeMode.select(listIndex);
				} else {
					comboDecodeMode.setText(String.valueOf(decodemode));
				}
			} else {
				// 普通模式：直接选择对应索引
				if (modeValue < 0 || modeValue >= comboDecodeMode.getItemCount()) {
					modeValue = 0; // 默认选择第一项
				}
				if (modeValue >= 0 && modeValue < comboDecodeMode.getItemCount()) {
					comboDecodeMode.select(modeValue);
				} else {
					comboDecodeMode.setText(String.valueOf(decodemode));
				}
			}

			// Spinners clamp values outside their range, so a stored negative shows as 0 and a
			// stored TS or context size above 64 shows as 64.
			int decodefrom = tracePreferenceStore.getTraceDecodeFromPreferenceStore();
			spinnerDecodeFrom.setSelection(decodefrom);
			int decodeto = tracePreferenceStore.getTraceDecodeToPreferenceStore();
			spinnerDecodeTo.setSelection(decodeto);

			// 恢复 TS Size, Datatrace, Context Size (Bundle模式专用)
			int tssize = tracePreferenceStore.getTraceTSSizePreferenceStore();
			spinnerTSSize.setSelection(tssize);
			int datatrace = tracePreferenceStore.getTraceHartDatatracePreferenceStore();
			spinnerDatatrace.setSelection(datatrace);
			int contextSize = tracePreferenceStore.getTraceContextSizePreferenceStore();
			spinnerContextSize.setSelection(contextSize);
		}

		// tracePreferenceStore is non-null whenever currentProject is, because the constructor
		// sets them together. The suffix shows which trace type the project is configured for.
		if (currentProject != null) {
			String modeType = tracePreferenceStore.getTraceModeTypePreferenceStore();
			String modeLabel = "bundle".equals(modeType)
					? " [Trace bundle]" : " [ATB2AXI Trace]";
			labelProjectName.setText(currentProject.getName() + modeLabel);
		}

	}

	/**
	 * Splits the stored thread ID list at commas and returns the first ID whose hart ID preference
	 * is non-empty, or "0" if none has one. For example, "1,2,3" with a hart stored only for "2"
	 * returns "2". Each probe calls setThreadID, so the caller must set the wanted ID again
	 * afterwards.
	 */
	private String getDefaultThreadID() {
		String threadID = "0";
		String defaultTraceThreadID = tracePreferenceStore.getThreadIDPreferenceStore();

        if (defaultTraceThreadID != null) {
            for(String traceThreadID : defaultTraceThreadID.split(",")) {
                tracePreferenceStore.setThreadID(traceThreadID);
                String hartID  = tracePreferenceStore.getTraceHartIDPreferenceStore();
                if(!hartID.isEmpty()) {
                    threadID = traceThreadID;
                    break;
                }
            }
        }

		return threadID;
	}

	/**
	 * Filled only by a successful Save. Until then it is the empty LocalTrace created with the
	 * dialog.
	 */
	public LocalTrace getLocalTrace() {
		return this.localTrace;
	}

	/**
	 * Only dialogs opened after this call see the new file, because setDefaultPath reads it while
	 * building the window.
	 */
	public static void setDefaultTraceFile(File defaultTraceFile) {
		TraceHartSettingDialog.defaultTraceFile = defaultTraceFile;
	}

	/**
	 * Reads every widget, writes the project-scoped preferences and saves the store, sizes both
	 * trace caches, then fills localTrace with expanded paths and the same values. Without a
	 * project the preferences are skipped, but localTrace is still filled and flagged as local.
	 */
	private void saveSetting() {
		// Bundle模式下tda_size固定为8
		String modeType = tracePreferenceStore != null ? tracePreferenceStore.getTraceModeTypePreferenceStore()
				: "atb2axi";
		// In bundle mode "8" is saved whatever the combo shows. Otherwise the combo's selection
		// index picks the size.
		String tda = "bundle".equals(modeType)
				? "8"
				: TDA_SIZE_LIST[comboTDASize.getSelectionIndex()];
		String hid = String.valueOf(spinnerHartID.getSelection());
		int decodeMode = getSelectedDecodeMode();
		// Both bounds are saved as entered.
		int decodefrom = spinnerDecodeFrom.getSelection();
		int decodeto = spinnerDecodeTo.getSelection();

		if (currentProject != null) {

			this.localTrace.setProject(currentProject);

			tracePreferenceStore.setTraceTDASizePreferenceStore(tda);
			tracePreferenceStore.setTraceDecodeModePreferenceStore(decodeMode);
			tracePreferenceStore.setTraceDecodeFromPreferenceStore(decodefrom);
			tracePreferenceStore.setTraceDecodeToPreferenceStore(decodeto);

			tracePreferenceStore.setTraceHartIDPreferenceStore(String.valueOf(spinnerHartID.getSelection()));

			// 保存 TS Size, Datatrace, Context Size (Bundle模式专用)
			tracePreferenceStore.setTraceTSSizePreferenceStore(spinnerTSSize.getSelection());
			tracePreferenceStore.setTraceHartDatatracePreferenceStore(spinnerDatatrace.getSelection());
			tracePreferenceStore.setTraceContextSizePreferenceStore(spinnerContextSize.getSelection());

			tracePreferenceStore.save();
		}

		// The cache capacity never goes below 20000000. For example, decode-to 5000000 gives
		// 20000000, and decode-to 30000000 gives 30000000.
		int capacity = Math.max(decodeto, 20000000);// 20000000 is 20M Limit

		CacheManagerSingleton.setCacheConfigurationBuilder(capacity);
		TraceDataCache.getInstance().setCacheConfigurationBuilder(capacity);

		this.localTrace.setLocaltrace(true);

		// The paths are expanded again because the boxes may hold ${resource_loc:...} variables.
		// If expansion throws, the raw text is kept.
		IStringVariableManager mgr = VariablesPlugin.getDefault().getStringVariableManager();

		String elfValue = textElfPath.getText();
		try {
			elfValue = mgr.performStringSubstitution(elfValue, false);
		} catch (CoreException e1) {
		}

		String traceValue = textTracePath.getText();
		try {
			traceValue = mgr.performStringSubstitution(traceValue, false);
		} catch (CoreException e1) {
		}

		String objdumpValue = textObjdumpPath.getText();
		try {
			objdumpValue = mgr.performStringSubstitution(objdumpValue, false);
		} catch (CoreException e1) {
		}

		if (elfValue != null) {
			this.localTrace.setELFPath(elfValue);
		}

		if (traceValue != null) {
			this.localTrace.setTracePath(traceValue);
		}

		if (objdumpValue != null) {
			this.localTrace.setObjdumpPath(objdumpValue);
		}

		// The hart goes into LocalTrace as the decimal text of the spinner value. The bundle-only
		// spinner values below are copied in every mode.
		this.localTrace.setTraceHart(hid);
		this.localTrace.setTraceTDASize(tda);
		this.localTrace.setDecodeMode(decodeMode);
		this.localTrace.setDecodeFrom(decodefrom);
		this.localTrace.setDecodeTo(decodeto);

		// 设置 TS Size, Datatrace, Context Size (Bundle模式专用)
		this.localTrace.setTSSize(spinnerTSSize.getSelection());
		this.localTrace.setDatatrace(spinnerDatatrace.getSelection());
		this.localTrace.setContextSize(spinnerContextSize.getSelection());
	}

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
