/*
 * Backs a workbench view that lists decoded RISC-V trace records for the selected project and hart
 * in a paged table. It drives GDB trace commands, and runs dump, decode, search, CSV and flame
 * jobs behind a timed progress bar. Selections in the Debug view and the Project Explorer decide
 * which project, thread and session the toolbar acts on. Per-project flags such as tracing, dumped
 * and dialog-shown live in a shared TraceProjectContext keyed by project name. For that reason,
 * the project name must be set before any of the get/set helpers are called. Finished jobs call
 * back into the single live instance, which repaints the page combo, the table and the status
 * texts on the display thread.
 */
package org.talvevan.ide.tools.trace.ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IStack;
import org.eclipse.cdt.dsf.mi.service.IMIContainerDMContext;
import org.eclipse.cdt.dsf.mi.service.IMIExecutionDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.linuxtools.binutils.utils.STSymbolManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.Common;
import org.talvevan.ide.tools.trace.bfd.data.CacheManagerSingleton;
import org.talvevan.ide.tools.trace.bfd.data.TraceDataCache;
import org.talvevan.ide.tools.trace.bfd.data.TraceRecord;
import org.talvevan.ide.tools.trace.bfd.data.TraceEntity;
import org.talvevan.ide.tools.trace.bfd.data.exception.ExceptionEntry;
import org.talvevan.ide.tools.trace.bfd.data.exception.TraceException;
import org.talvevan.ide.tools.trace.bfd.data.exception.TraceExceptionManager;
import org.talvevan.ide.tools.trace.gdb.TraceGDBCommand;
import org.talvevan.ide.tools.trace.gdb.setting.LocalTrace;
import org.talvevan.ide.tools.trace.gdb.setting.TracePreferenceStore;
import org.talvevan.ide.tools.trace.gdb.setting.ui.TraceExceptionDialog;
import org.talvevan.ide.tools.trace.gdb.setting.ui.TraceFlameDialog;
import org.talvevan.ide.tools.trace.gdb.setting.ui.TraceGDBSettingDialog;
import org.talvevan.ide.tools.trace.gdb.setting.ui.TraceHartSettingDialog;
import org.talvevan.ide.tools.trace.gdb.setting.ui.TraceToFlameDialog;
import org.talvevan.ide.tools.trace.gdb.utils.OperateResult;
import org.talvevan.ide.tools.trace.gdb.utils.TraceCommandFactory;
import org.talvevan.ide.tools.trace.gdb.utils.TraceOperateFactory;
import org.talvevan.ide.tools.trace.listeners.ValuePropertyChangeManager;
import org.talvevan.ide.tools.trace.model.TraceProjectContext;
import org.talvevan.ide.tools.trace.operate.GetTraceFromCacheJob;
import org.talvevan.ide.tools.trace.operate.LocalTraceDecodeJob;
import org.talvevan.ide.tools.trace.operate.TraceDecodeJob;
import org.talvevan.ide.tools.trace.operate.TraceDecodeToFlameJob;
import org.talvevan.ide.tools.trace.operate.TraceFileOperate;
import org.talvevan.ide.tools.trace.operate.TraceSaveAsCSVJob;
import org.talvevan.ide.tools.trace.operate.TraceSearchJob;
import org.talvevan.ide.tools.trace.service.TraceDecodeService;
import org.talvevan.ide.tools.trace.service.TraceGdbService;
import org.talvevan.ide.tools.trace.Messages;
import org.talvevan.ide.tools.trace.utils.TraceCommon;

/**
 * A view part that is also a selection provider, so other parts can follow the row picked in the
 * trace table. It also listens for preference property changes, which carry session stop and
 * restart events.
 */
public class TabTrace extends ViewPart
    implements ISelectionListener, IProgressMonitor, ISelectionProvider, IPropertyChangeListener {
  /**
   * Holds the one live view. It is set in createPartControl and cleared in dispose, so background
   * jobs calling getInstance get null once the view is closed.
   */
  private static TabTrace instance = null;

  private TableViewer viewer = null;
  /**
   * Listeners registered through addSelectionChangedListener. setSelection forwards each table
   * selection to all of them.
   */
  private ArrayList<ISelectionChangedListener> myListeners = new ArrayList<ISelectionChangedListener>();

  private ToolItem traceConfigToolItem;
  private ToolItem traceDoToolItem;
  private ToolItem traceDumpToolItem;
  private ToolItem traceClearToolItem;
  /**
   * lastProjectName and lastThreadID hold the last Debug view pair that triggered a reload.
   * Selecting the same project and thread again does not reload the table.
   */
  private String lastProjectName;
  private String lastThreadID;
  private IProject project = null;
  private String projectName = null;
  private IBinaryParser.IBinaryObject projectBinary;
  private String projectThreadID = null;
  /**
   * Id of the DSF/GDB session that every trace command goes to. While it is null, start, clear and
   * dump do nothing, and checkSession re-registers the listeners to pick up a session.
   */
  private String fSessionId = null;
  private Shell parentShell = null;

  private ToolItem fileToolItemReload;
  private ToolItem pageItemMessage;
  private ToolItem fileToolItemClearViewer;
  private ToolItem fileToolItemSaveTraceLog;
  private ToolItem makeTraceFlame;

  private ToolItem toolItemToggleInstructionStepping;

  private ToolItem toolItemStepIntoPreviousLine;
  private ToolItem toolItemStepIntoNextLine;

  // search combo box
  private Combo toolItemSearch;
  private ToolItem toolItemSearchBackward;
  private ToolItem toolItemSearchForward;
  private ToolItem toolItemSearchException;

  // select page combo box
  private Combo combopage;

  private ISelectionChangedListener debugViewListener;
  private ISelectionListener proExplorerListener;

  private ToolBar toolBar3;
  private ProgressBar progressBar;
  private Timer timer;
  private ToolItem progressBarToolItem;
  private ToolItem cancelButtonToolItem;
  private Button toolBar3cancelButton;
  /**
   * Number of one-second timer ticks shown so far by the progress bar. addProgressBar and
   * removeProgressBar reset it to 0.
   */
  private int currentStep = 0;
  private ToolItem progressItemMessage;

  /**
   * rpage and rrow are the page and row a search starts from. They are refreshed on every table
   * selection and whenever the search text is edited.
   */
  private int rpage;
  private int rrow;
  /**
   * Trace file whose text form is still to be opened. doRefreshSurface uses it after a decode and
   * retries opening it. It is set only when openTraceTextFile found no decoded text file yet.
   */
  private File openTraceFile = null;

  /**
   * Result of the most recent GDB trace command. Each toolbar action overwrites this shared field,
   * so a check on it reads whatever command ran last.
   */
  private OperateResult gdbResult = null;

  /**
   * Paths of the last local (offline) decode: project, ELF, objdump and trace file. The CSV save
   * job reads them.
   */
  private TraceDecodeObject traceDecodeObject = new TraceDecodeObject();

  /**
   * False when the launch picked in the Debug view is not of the OpenOCD launch type. setEnabled
   * then greys out start, dump and clear, and the debug listener skips loading the trace.
   */
  private boolean isopenocd = true;

  private TableTrace myTableTrace;

  /**
   * Captured once when the class loads. All asyncExec calls go through it to reach the UI thread
   * from timers, jobs and listeners.
   */
  static Display display = PlatformUI.getWorkbench().getDisplay();

  /**
   * Returns null before the view is created and after it is disposed.
   */
  public static TabTrace getInstance() {
    return instance;
  }

  /**
   * Builds a cool bar with four toolbars above a nine-column trace table. It hooks selection,
   * double-click and hover handling, then registers listeners and picks up the current project.
   * instance is set first so jobs started during setup can already reach the view.
   */
  public void createPartControl(Composite parent) {
    instance = this;
    /* 1th part start */
    ViewForm viewForm = new ViewForm(parent, SWT.NONE);
    viewForm.setLayoutData(new FillLayout());

    // 0: create coolBar
    CoolBar coolBar = new CoolBar(viewForm, SWT.NONE);

    // 2: create toolbar items
    ToolBar toolBarFile = createToolBarFile(viewForm, coolBar);
    // The last argument is extra width added to the toolbar's own width. The page toolbar gets 200
    // px so the combo and its record/page text fit.
    CoolItem coolItemFile = createCoolItem(viewForm, coolBar, toolBarFile, 5);

    ToolBar toolBarStep = createToolBarStep(viewForm, coolBar);
    CoolItem coolItemStep = createCoolItem(viewForm, coolBar, toolBarStep, 5);

    ToolBar toolBarPage = createToolBarPage(viewForm, coolBar);
    CoolItem coolItemPage = createCoolItem(viewForm, coolBar, toolBarPage, 200);

    ToolBar toolBarStatus = createToolOtherPage(viewForm, coolBar);
    CoolItem coolItemStatus = createCoolItem(viewForm, coolBar, toolBarStatus, 5);

    viewForm.setTopLeft(coolBar);

    /* 1th part ends */
    /* 2th part start */
    viewer = new TableViewer(viewForm, SWT.MULTI | SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
    // The table is the view's only content. The cool bar toolbars all act on the rows it holds.
    final Table table = viewer.getTable();
    table.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    TableLayout layout = new TableLayout();
    table.setLayout(layout);
    // Relative column weights that sum to 98. The same array later turns the table's client width
    // into pixel widths on resize.
    int columnWidths[] =
        {4, 6, 12, 8, 8, 8, 24, 24, 4};// record, core, addr, clock, clock diff, instruction code, instruction, file, file line
    layout.addColumnData(new ColumnWeightData(columnWidths[0]));
    TableColumn column1 = new TableColumn(table, SWT.NONE);
    column1.setText(Messages.getString("TabTrace.TableColumn_Record_Text"));
    layout.addColumnData(new ColumnWeightData(columnWidths[1]));
    TableColumn column2 = new TableColumn(table, SWT.NONE);
    column2.setText(Messages.getString("TabTrace.TableColumn_CoreId_Text"));
    layout.addColumnData(new ColumnWeightData(columnWidths[2]));
    TableColumn column3 = new TableColumn(table, SWT.NONE);
    column3.setText(Messages.getString("TabTrace.TableColumn_Addr_Text"));
    layout.addColumnData(new ColumnWeightData(columnWidths[3]));
    TableColumn column4 = new TableColumn(table, SWT.NONE);
    column4.setText(Messages.getString("TabTrace.TableColumn_CPU_Clock_Text"));
    layout.addColumnData(new ColumnWeightData(columnWidths[4]));
    TableColumn column5 = new TableColumn(table, SWT.NONE);
    column5.setText(Messages.getString("TabTrace.TableColumn_CPU_Clock_Diff_Text"));
    layout.addColumnData(new ColumnWeightData(columnWidths[5]));
    TableColumn column6 = new TableColumn(table, SWT.NONE);
    column6.setText(Messages.getString("TabTrace.TableColumn_Instruction_Code_Text"));
    layout.addColumnData(new ColumnWeightData(columnWidths[6]));
    TableColumn column7 = new TableColumn(table, SWT.NONE);
    column7.setText(Messages.getString("TabTrace.TableColumn_Instruction_Text"));
    layout.addColumnData(new ColumnWeightData(columnWidths[7]));
    TableColumn column8 = new TableColumn(table, SWT.NONE);
    column8.setText(Messages.getString("TabTrace.TableColumn_File_Text"));
    layout.addColumnData(new ColumnWeightData(columnWidths[8]));
    TableColumn column9 = new TableColumn(table, SWT.NONE);
    column9.setText(Messages.getString("TabTrace.TableColumn_File_Line_Text"));
    viewer.setContentProvider(ArrayContentProvider.getInstance());

    viewForm.setContent(viewer.getControl());
    /* 2th part ends */

    // Set up the table viewer.
    final String[] columnProperties = {Messages.getString("TabTrace.TableColumn_Record_Text"),
        Messages.getString("TabTrace.TableColumn_CoreId_Text"), Messages.getString("TabTrace.TableColumn_Addr_Text"),
        Messages.getString("TabTrace.TableColumn_CPU_Clock_Text"),
        Messages.getString("TabTrace.TableColumn_CPU_Clock_Diff_Text"),
        Messages.getString("TabTrace.TableColumn_Instruction_Code_Text"),
        Messages.getString("TabTrace.TableColumn_Instruction_Text"), Messages.getString("TabTrace.TableColumn_File_Text"),
        Messages.getString("TabTrace.TableColumn_File_Line_Text")};
    // Column properties reuse the localized header texts, so MyCellModifier tells columns apart by
    // these strings.
    viewer.setColumnProperties(columnProperties);

    /* edit text */
    CellEditor[] cellEditors = new CellEditor[columnProperties.length];
    // Each column gets a single-line text editor, so cells can be opened for text selection or
    // copying.
    for (int i = 0; i < cellEditors.length; i++) {
      cellEditors[i] = new TextCellEditor(table, SWT.SINGLE | SWT.BORDER);
    }

    // Assign the cell editors to the viewer
    viewer.setCellEditors(cellEditors);
    // Set the cell modifier for the viewer
    viewer.setCellModifier(new MyCellModifier(viewer));

    // Add the selection change listener
    viewer.addSelectionChangedListener(new ISelectionChangedListener() {

      // Forwards the table selection to this view's own listeners. It also records the page and
      // row as the start point for the next search.
      public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        TabTrace.this.setSelection(selection);
        rpage = combopage.getSelectionIndex();
        rrow = viewer.getTable().getSelectionIndex();
      }
    });

    viewer.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(DoubleClickEvent event) {
        // Double-clicking a row does the same as the toggle-instruction-stepping button. It
        // reselects the row, and jumps to its source line and assembly.
        TabTrace.this.setTableSelection(viewer.getTable().getSelectionIndex());
      }
    });
    // 悬停事件
    viewer.getTable().addMouseTrackListener(new MouseTrackAdapter() {
      // One tooltip per hover listener. It is kept so a later hover over a row with no exception,
      // or leaving the table, can hide it.
      private DefaultToolTip toolTip = null;

      @Override
      public void mouseHover(MouseEvent e) {
        // The item under the mouse is looked up from the hover coordinates. Rows whose data is not
        // a TraceEntity are ignored.
        TableItem item = viewer.getTable().getItem(new Point(e.x, e.y));
        if (item != null) {
          Object data = item.getData();
          if (data instanceof TraceEntity) {
            TraceEntity entity = (TraceEntity) data;
            TraceException manager = TraceExceptionManager.getTraceException(getProjectName());
            Map<Integer, ExceptionEntry> exceptionMap =
                manager != null ? manager.getAllEntries() : null;
            // Only records with a positive number that the project's exception map holds get a
            // tooltip. A record of 0 or below never matches.
            if (entity.getRecord() > 0 && exceptionMap != null && exceptionMap.containsKey(entity.getRecord())) {
              ExceptionEntry entry = exceptionMap.get(entity.getRecord());
              // 显示详细信息的工具提示
              toolTip = new DefaultToolTip(viewer.getTable(), DefaultToolTip.RECREATE, true) {};
              StringBuilder sb = new StringBuilder();
              sb.append("Exception Details:\n");
              // The exception, interrupt and branch flags count as set only when they equal 1. Any
              // other value prints "No".
              sb.append("Exception: ").append(entry.getException() == 1 ? "Yes" : "No").append("\n");
              sb.append("Interrupt: ").append(entry.getInterrupt() == 1 ? "Yes" : "No").append("\n");
              sb.append("Branch: ").append(entry.getBranch() == 1 ? "Yes" : "No").append("\n");
              sb.append("Privilege: ").append(entry.getPrivilege()).append("\n");
              sb.append("Ecause: ").append(entry.getEcause()).append("\n");
              sb.append("Address: ")
                  .append(Common.hexToAddress(Common.safeConvert(entry.getAddress())))
                  .append("\n");
              sb.append("Tvalepc: ").append(entry.getTvalepc());
              toolTip.setShift(new Point(10, 10));
              toolTip.setText(sb.toString());
              toolTip.show(new Point(e.x, e.y));
            } else {
              if (toolTip != null) {
                toolTip.hide();
              }
            }
          }
        }
      }

      @Override
      public void mouseEnter(MouseEvent e) {}

      @Override
      public void mouseExit(MouseEvent e) {
        // Leaving the table hides any open tooltip, so it does not stay over other controls.
        if (toolTip != null) {
          toolTip.hide();
        }
      }
    });

    // 添加监听器以响应首选项更改
    ValuePropertyChangeManager.getInstance().addPropertyChangeListener(getContentDescription(),
        this);

    // This must run before any toolbar action fires. It creates myTableTrace, which paging,
    // stepping and search results all use.
    initializationBase();

    // add the listeners.
    addProjectExplorerListener();
    addDebugViewListener();

    // Column widths are set in proportion to the weights each time the view resizes. Example: a
    // 980 px client area with weights summing to 98 gives the instruction column 24 * 980 / 98 =
    // 240 px.
    parent.addControlListener(new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
        parent.layout();
        final int t_width = table.getClientArea().width;
        int all_colwidth = 0;
        for (int colwidth : columnWidths) {
          all_colwidth += colwidth;
        }
        for (int j = 0; j < table.getColumnCount(); j++) {
          TableColumn column = table.getColumn(j);
          column.setWidth((columnWidths[j] * t_width / all_colwidth));
        }
      }
    });

    // Starts from the workbench's current project, if any. A later Project Explorer or Debug view
    // selection replaces it.
    IProject pro = Common.getCurrentProject();
    if (pro != null) {
      setProject(pro);
      setProjectName(pro.getName());
    }
    // Stores the id of the thread running createPartControl as the project thread ID until a Debug
    // view selection replaces it. The start/stop icon is then set for that thread.
    Thread currentThread = Thread.currentThread();
    if (currentThread != null && currentThread.getId() > 0) {
      setProjectThreadID(Long.toString(currentThread.getId()));
      initializeTraceDoToolItem();
    }
    // setEnabled runs asynchronously. The buttons are therefore toggled after createPartControl
    // returns, once all items exist.
    setEnabled(true);
  }

  /**
   * Resolves the project, then takes the workbench shell for dialogs. myTableTrace is created only
   * when both the window and its shell exist, so without them paging and stepping have no table
   * helper.
   */
  public void initializationBase() {
    // init the project and shell.
    getProject();

    IWorkbenchWindow workwindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (workwindow != null) {
      parentShell = workwindow.getShell();
      if (parentShell != null) {
        myTableTrace = new TableTrace();
      } else {
        Logging.sys("initializationBase parentShell is null!");
      }
    } else {
      Logging.sys("IWorkbenchWindow is null!");
    }
  };

  /**
   * Focus re-runs setEnabled, which also rechecks the debug session and may re-register the
   * listeners when none is known.
   */
  public void setFocus() {
    setEnabled(true);
  }

  /**
   * Sets the start/stop icon and tooltip from the stored tracing state of the current project
   * thread. It does not change that state.
   */
  public void initializeTraceDoToolItem() {
    if (threadIsTracing() == false) {
      traceDoToolItem.setImage(TraceImageRegistry.getTraceIcon("start_trace.png"));
      traceDoToolItem.setToolTipText("start trace");
    } else {
      traceDoToolItem.setImage(TraceImageRegistry.getTraceIcon("stop_trace.png"));
      traceDoToolItem.setToolTipText("stop trace");
    }

    setEnabled(true);
  }

  /**
   * Shows the stop icon before the GDB commands are sent. Each failure path calls setUiStopping to
   * restore the start icon.
   */
  private void setUiStarting() {
    traceDoToolItem.setImage(TraceImageRegistry.getTraceIcon("stop_trace.png"));
    traceDoToolItem.setToolTipText("stop trace");
  }

  private void setUiStopping() {
    traceDoToolItem.setImage(TraceImageRegistry.getTraceIcon("start_trace.png"));
    traceDoToolItem.setToolTipText("start trace");
  }

  /**
   * Sends the trace commands in order: config (only when the project is not yet tracing), bundle
   * detection, enable, then start (only on the first tracing thread). Any GDB failure restores the
   * start icon, shows the message and stops. Only full success marks the thread as tracing.
   */
  private void doStartTrace(TraceGDBSettingDialog settingDialog) {
    setUiStarting();

    if (coreIsSupportsTrace() == false) {
      setUiStopping();
      TraceCommon.tMessageDialog(Messages.getString("TabTrace.CPUDoesNotSupportTrace"), parentShell);
      return;
    }

    // The trace configuration is only sent when the project is not tracing yet.
    gdbResult = null;
    if (projectIsTracing() == false && settingDialog.traceNeedConfigured()) {
      gdbResult = TraceGdbService.getInstance().sendTraceConfig(getProjectName(), fSessionId);
      // Check if target not examined yet, and in such case, do a
      // silent halt and retry the trace config once.
      if (gdbResult != null && gdbResult.getStatus() == false
          && gdbResult.getMessage() != null
          && (gdbResult.getMessage().contains("Target not examined yet")
              || gdbResult.getMessage().contains("not halted"))) {
        Logging.sys(
            "[doStartTrace] trace config failed because the target is not halted - halting the target and retrying the config once...");
        gdbResult = TraceGdbService.getInstance().sendTraceHalt(getProjectName(), fSessionId);
        // The config is resent only when the silent halt succeeded or returned nothing. A failed
        // halt leaves its own result in gdbResult for the check below.
        if (gdbResult == null || gdbResult.getStatus() == true) {
          gdbResult = TraceGdbService.getInstance().sendTraceConfig(getProjectName(), fSessionId);
        }
      }
    }
    // When no config was sent above, gdbResult is null and this check passes.
    if (gdbResult != null && gdbResult.getStatus() == false) {
      setUiStopping();
      TraceCommon.tMessageDialog(gdbResult.getMessage(), parentShell);
      return;
    }

    // re-detect bundle configuration on trace start
    if (settingDialog.traceNeedConfigured()) {
      TraceGdbService.getInstance().detectAndSaveBundleConfig(getProjectName(), fSessionId);
    }

    // Enable is sent on every start, even when another thread of the project already started the
    // trace.
    gdbResult = TraceGdbService.getInstance().sendTraceEnable(getProjectName(), fSessionId);
    if (gdbResult != null && gdbResult.getStatus() == false) {
      setUiStopping();
      TraceCommon.tMessageDialog(gdbResult.getMessage(), parentShell);
      return;
    }

    // This check runs before setThreadTracing(true). A project where no thread is tracing yet
    // therefore still gets the start command here.
    if (projectIsTracing() == false && settingDialog.traceNeedConfigured()) {
      gdbResult = TraceGdbService.getInstance().sendTraceStart(getProjectName(), fSessionId);
      if (gdbResult != null && gdbResult.getStatus() == false) {
        setUiStopping();
        TraceCommon.tMessageDialog(gdbResult.getMessage(), parentShell);
        return;
      }
    }

    // Recorded only after every command above succeeded. threadIsTracing then drives the icon and
    // the next click.
    setThreadTracing(true);
  }

  /**
   * Mirrors doStartTrace in reverse. Disable is always sent, then the thread is marked idle, then
   * stop is sent only when no thread of the project is still tracing. A failed disable keeps the
   * thread marked as tracing.
   */
  private void doStopTrace(TraceGDBSettingDialog settingDialog) {
    setUiStopping();

    gdbResult = TraceGdbService.getInstance().sendTraceDisable(getProjectName(), fSessionId);
    if (gdbResult != null && gdbResult.getStatus() == false) {
      setUiStarting();
      TraceCommon.tMessageDialog(gdbResult.getMessage(), parentShell);
      return;
    }

    // This must come before the projectIsTracing check. Otherwise this thread would still count as
    // tracing and stop would never be sent.
    setThreadTracing(false);

    // The trace is only stopped when no other thread of the project is tracing.
    if (projectIsTracing() == false && settingDialog.traceNeedConfigured()) {
      gdbResult = TraceGdbService.getInstance().sendTraceStop(getProjectName(), fSessionId);
      if (gdbResult != null && gdbResult.getStatus() == false) {
        setUiStarting();
        TraceCommon.tMessageDialog(gdbResult.getMessage(), parentShell);
        return;
      }
    }

    // Rereads the stored state instead of assuming idle, so the icon matches the context once stop
    // has finished.
    initializeTraceDoToolItem();
  }

  /**
   * Sizes the cool item to the packed toolbar plus toNext pixels. The toolbar must be packed
   * before this call, or its size is still zero.
   */
  public CoolItem createCoolItem(ViewForm viewForm, CoolBar coolBar, ToolBar toolBar, int toNext) {
    Point toolBarPoint = toolBar.getSize();
    CoolItem coolItem = new CoolItem(coolBar, SWT.NONE);
    coolItem.setControl(toolBar);
    Point preferredPoint = coolItem.computeSize(toolBarPoint.x + toNext, toolBarPoint.y);
    coolItem.setSize(preferredPoint);
    return coolItem;
  }

  /**
   * Toolbar for trace control: settings, start/stop, clear and dump. Each action first checks that
   * the settings exist and that a session is known.
   */
  public ToolBar createToolBarFile(ViewForm viewForm, CoolBar coolBar) {
    ToolBar toolBar = new ToolBar(coolBar, SWT.WRAP | SWT.RIGHT);

    traceConfigToolItem = new ToolItem(toolBar, SWT.NONE);
    traceConfigToolItem.setImage(TraceImageRegistry.getTraceIcon("setting_trace.png"));
    traceConfigToolItem.setToolTipText("trace setting");
    traceConfigToolItem.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Emptying the table before the settings dialog opens keeps old rows from showing under a
        // changed configuration.
        viewer.getTable().removeAll();

        TraceGDBSettingDialog settingDialog = new TraceGDBSettingDialog(getProject());
        settingDialog.openShell(viewer, parentShell);
      }
    });

    traceDoToolItem = new ToolItem(toolBar, SWT.NONE);
    traceDoToolItem.setImage(TraceImageRegistry.getTraceIcon("start_trace.png"));
    traceDoToolItem.setToolTipText("start trace");
    traceDoToolItem.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        TraceGDBSettingDialog settingDialog = new TraceGDBSettingDialog(getProject());

        // When settings are needed but none are saved, the settings dialog opens instead and the
        // click ends there.
        if (settingDialog.traceNeedConfigured() && settingDialog.traceConfigsIsEmpty()) {
          settingDialog.openShell(viewer, parentShell);
          return;
        }

        // Without a known debug session no GDB command can be sent, so the click does nothing.
        if (fSessionId == null) {
          return;
        }

        // One button toggles start and stop, depending on whether the current thread is marked as
        // tracing.
        if (threadIsTracing() == false) {
          doStartTrace(settingDialog);
        } else {
          doStopTrace(settingDialog);
        }
      }
    });

    // Clear stops the trace when no other thread still traces, then clears it on the target. Only
    // after both succeed are the local context, table, dump file and caches reset.
    traceClearToolItem = new ToolItem(toolBar, SWT.NONE);
    traceClearToolItem.setImage(TraceImageRegistry.getTraceIcon("clear_trace.png"));
    traceClearToolItem.setToolTipText("trace clear");
    traceClearToolItem.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        TraceGDBSettingDialog settingDialog = new TraceGDBSettingDialog(getProject());
        if (settingDialog.traceNeedConfigured() && settingDialog.traceConfigsIsEmpty()) {
          settingDialog.openShell(viewer, parentShell);
          return;
        }
        if (fSessionId == null) {
          return;
        }
        if (coreIsSupportsTrace() == false) {
          TraceCommon.tMessageDialog(Messages.getString("TabTrace.CPUDoesNotSupportTrace"), parentShell);
          return;
        }
        // The current thread is marked idle first, so projectIsTracing below reflects only the
        // other threads.
        setThreadTracing(false);

        if (projectIsTracing() == false && settingDialog.traceNeedConfigured()) {
          gdbResult = TraceGdbService.getInstance().sendTraceStop(getProjectName(), fSessionId);
          if (gdbResult != null && gdbResult.getStatus() == false) {
            TraceCommon.tMessageDialog(gdbResult.getMessage(), parentShell);
            return;
          }
        }

        gdbResult = TraceGdbService.getInstance().sendTraceClear(getProjectName(), fSessionId);
        if (gdbResult != null && gdbResult.getStatus() == false) {
          TraceCommon.tMessageDialog(gdbResult.getMessage(), parentShell);
          return;
        }
        // only when clear was successful...
        // ...clear the local copy of the trace.
        clearTraceStatus();
        viewer.getTable().removeAll();

        // Removes the dumped trace file, so a later reload or dump cannot show the cleared data.
        TraceOperateFactory traceOperateDump = TraceCommandFactory.createDump(getProject());
        File fTracefile = new File(traceOperateDump.getDumpFile());
        if (fTracefile.exists()) {
          try {
            Files.delete(fTracefile.toPath());
          } catch (IOException e1) {
            Logging.logError("Exception occurred", e1, "");
          }
        }
        // Clears the decode cache of every hart mapped to a thread in the project context. Threads
        // with no stored hart id are skipped.
        String projectName = getProjectName();
        String threadID = null;
        TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
        if (ctx != null) {
          Map<String, String> pThreads = ctx.getHartThreads();
          for (Map.Entry<String, String> entry : pThreads.entrySet()) {
            threadID = entry.getKey();
            TracePreferenceStore tScopedStore = new TracePreferenceStore(getProject());
            tScopedStore.setThreadID(threadID);
            String traceHartID = tScopedStore.getTraceHartIDPreferenceStore();
            if (traceHartID != null) {
              CacheManagerSingleton.clearCacheByProjectCoreId(projectName, traceHartID);
            }
          }
        }

        // Only the current thread's dumped flag is reset. The flags of other threads stay as they
        // were.
        delProjectTraceDumpedByThread();
      }
    });

    // Dump refuses while any thread still traces, deletes the old dump file, asks GDB to dump the
    // current hart, checks the new file, and then starts decoding it into the table.
    traceDumpToolItem = new ToolItem(toolBar, SWT.NONE);
    traceDumpToolItem.setImage(TraceImageRegistry.getTraceIcon("download_trace.png"));
    traceDumpToolItem.setToolTipText("dump trace file");
    traceDumpToolItem.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {

        TraceGDBSettingDialog settingDialog = new TraceGDBSettingDialog(getProject());
        if (settingDialog.traceNeedConfigured() && settingDialog.traceConfigsIsEmpty()) {
          settingDialog.openShell(viewer, parentShell);
          return;
        }

        if (coreIsSupportsTrace() == false) {
          TraceCommon.tMessageDialog(Messages.getString("TabTrace.CPUDoesNotSupportTrace"), parentShell);
          return;
        }

        // Dump goes on only when the context reports no tracing thread id, even if the project is
        // marked as tracing.
        if (projectIsTracing() == true) {
          String ttid = getTracingThreadID();
          if (ttid != null) {
            TraceCommon.tMessageDialog(
                "Project " + getProjectName() + " Thread #" + ttid + " is tracing , Please Stop it!",
                parentShell);
            return;
          }
        }

        // All buttons are greyed out while dumping, except the dump button itself.
        setEnabled(false);
        traceDumpToolItem.setEnabled(true);

        // The old file is removed first, so the checks after the GDB call see only what this dump
        // wrote.
        TraceOperateFactory tdump = TraceCommandFactory.createDump(getProject());
        File fTracefile = new File(tdump.getDumpFile());
        if (fTracefile.exists()) {
          try {
            Files.delete(fTracefile.toPath());
          } catch (IOException e1) {
            Logging.logError("Exception occurred", e1, "");
          }
        }

        if (fSessionId == null) {
          setEnabled(true);
          return;
        }

        // The hart id comes from the thread's trace preferences and defaults to "0" when no
        // project or thread is known.
        String hartId = getProjectCoreID();
        gdbResult = TraceGdbService.getInstance().sendTraceDump(getProjectName(), fSessionId, hartId);
        if (gdbResult != null && gdbResult.getStatus() == false) {
          setEnabled(true);
          TraceCommon.tMessageDialog(gdbResult.getMessage(), parentShell);
          return;
        }

        // The dumped flag is set before the file is checked. It is cleared again if the file is
        // missing or empty.
        setProjectTraceDumped(true);

        setEnabled(true);

        if (!fTracefile.exists()) {
          setProjectTraceDumped(false);
          TraceCommon.tMessageDialog(Messages.getString("TabTrace.NoTraceMessage"), parentShell);
          return;
        }

        if (fTracefile.exists() && fTracefile.length() <= 0) {
          setProjectTraceDumped(false);
          TraceCommon.tMessageDialog(Messages.getString("TabTrace.TraceMessageIsEmpty"), parentShell);
          return;
        }

        // Decoding starts only after a non-empty file exists and the dumped flag is set, both of
        // which openTraceOnViewerForDebug requires.
        openTraceOnViewerForDebug();
      }
    });

    toolBar.pack();
    return toolBar;
  }

  /**
   * Toolbar for working with a decoded trace: reload, clear, CSV, flame, stepping, address search
   * and exception search. Searches run as jobs and report back through searchTraceFinish.
   */
  public ToolBar createToolBarStep(ViewForm viewForm, CoolBar coolBar) {
    ToolBar toolBar = new ToolBar(coolBar, SWT.WRAP | SWT.RIGHT);

    fileToolItemReload = new ToolItem(toolBar, SWT.NONE);
    fileToolItemReload.setImage(TraceImageRegistry.getTraceIcon("reload_trace_file.png"));
    fileToolItemReload.setToolTipText("reload trace file");
    fileToolItemReload.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Passing null opens the hart decoding dialog with no preset trace file.
        openTraceOnViewerForOffline(null);
      }
    });

    fileToolItemClearViewer = new ToolItem(toolBar, SWT.NONE);
    fileToolItemClearViewer.setImage(TraceImageRegistry.getTraceIcon("clear_viewer.png"));
    fileToolItemClearViewer.setToolTipText("clear viewer");
    fileToolItemClearViewer.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Clears the table, the decode cache for this project and hart, and the TraceDataCache
        // entry. It also resets the dialog-shown flag, so the next decode asks for hart settings
        // again.
        viewer.getTable().removeAll();
        CacheManagerSingleton.clearCacheByProjectCoreId(getProjectName(), getProjectCoreID());
        // Also clear the TraceFileOperate instance in TraceDataCache
        // associated with this (Project,Hart).
        TraceDataCache.getInstance().clear(getProjectName(), getProjectCoreID());
        setShowedTraceHartSettingDialog(false);
      }
    });

    fileToolItemSaveTraceLog = new ToolItem(toolBar, SWT.NONE);
    fileToolItemSaveTraceLog.setImage(TraceImageRegistry.getTraceIcon("save_trace_log.png"));
    fileToolItemSaveTraceLog.setToolTipText("save trace log");
    fileToolItemSaveTraceLog.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // A null return from the file dialog means the user cancelled, and nothing is saved.
        FileDialog filedlg = new FileDialog(parentShell, SWT.SAVE);
        filedlg.setText("save trace as csv");
        filedlg.setFilterExtensions(new String[] {"*.csv"});
        String selected = filedlg.open();
        if (selected != null) {

          TraceOperateFactory traceOperateDump = TraceCommandFactory.createDump(getProject());
          // The dump file's size only sets how long the progress bar runs. The CSV content comes
          // from traceDecodeObject and the viewer.
          File fTracefile = new File(traceOperateDump.getDumpFile());

          Object job = TraceSaveAsCSVJob.doJob(traceDecodeObject, viewer, getProjectCoreID(), selected);
          openTraceProgressBar(fTracefile, job);
        }
      }
    });

    makeTraceFlame = new ToolItem(toolBar, SWT.NONE);
    makeTraceFlame.setImage(TraceImageRegistry.getFlameIcon());
    makeTraceFlame.setToolTipText("decode trace into flame ");
    makeTraceFlame.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        openTraceToFlameViewer();
      }
    });

    toolItemToggleInstructionStepping = new ToolItem(toolBar, SWT.PUSH);
    toolItemToggleInstructionStepping
        .setImage(TraceImageRegistry.getTraceIcon("toggle_instruction_stepping.png"));
    toolItemToggleInstructionStepping.setToolTipText("toggle instruction stepping");
    toolItemToggleInstructionStepping.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Reselects the current row, which reapplies the label provider and reopens its source
        // line and assembly.
        setTableSelection(viewer.getTable().getSelectionIndex());
      }
    });

    toolItemStepIntoPreviousLine = new ToolItem(toolBar, SWT.LEFT_TO_RIGHT);
    toolItemStepIntoPreviousLine.setImage(TraceImageRegistry.getTraceIcon("step_into_previous_line.png"));
    toolItemStepIntoPreviousLine.setToolTipText("step into previous line");
    toolItemStepIntoPreviousLine.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        Table table = viewer.getTable();
        int i = table.getSelectionIndex();
        // Steps to the previous source line from the selected row. myTableTrace may switch the
        // page through combopage.
        myTableTrace.gotoUpLine(getProjectName(), getProjectBinary(), viewer, i, combopage);
      }
    });

    toolItemStepIntoNextLine = new ToolItem(toolBar, SWT.PUSH);
    toolItemStepIntoNextLine.setImage(TraceImageRegistry.getTraceIcon("step_into_next_line.png"));
    toolItemStepIntoNextLine.setToolTipText("step into next line");
    toolItemStepIntoNextLine.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        Table table = viewer.getTable();
        int i = table.getSelectionIndex();
        myTableTrace.gotoDownLine(getProjectName(), getProjectBinary(), viewer, getProjectCoreID(), i, combopage);
      }
    });

    // Placeholder text shown in the empty search box. Searches skip it when it is still present.
    final String searchPlaceholder = "Search for Addr";
    toolItemSearch = new Combo(toolBar, SWT.DROP_DOWN);
    toolItemSearch.setText(searchPlaceholder);
    toolItemSearch.setToolTipText("Will search the address for this keyword.");
    ToolItem toolItemSearchPage = new ToolItem(toolBar, SWT.SEPARATOR);
    toolItemSearchPage.setControl(toolItemSearch);
    toolItemSearchPage.setWidth(150);

    toolItemSearch.addFocusListener(new FocusAdapter() {

      @Override
      public void focusGained(FocusEvent e) {
        // The placeholder is cleared on focus so typing starts on an empty box. It is restored on
        // focus loss when nothing was typed.
        if (toolItemSearch.getText().equals(searchPlaceholder)) {
          toolItemSearch.setText("");
        }
      }

      @Override
      public void focusLost(FocusEvent e) {
        if (toolItemSearch.getText().isEmpty()) {
          toolItemSearch.setText(searchPlaceholder);
        }
      }
    });

    toolItemSearch.addKeyListener(new KeyListener() {

      @Override
      public void keyReleased(KeyEvent e) {

      }

      @Override
      public void keyPressed(KeyEvent e) {
        // Enter searches forward from rpage/rrow. The work is queued with asyncExec so the combo
        // text is read after the key event is done.
        if (e.keyCode == SWT.CR) {
          display.asyncExec(new Runnable() {
            public void run() {
              String keyWordString = toolItemSearch.getText();
              // add Search text box
              boolean exists_search = false;
              // Adds each new keyword to the drop-down history once. An exact match already in the
              // list is not added again.
              for (String item : toolItemSearch.getItems()) {
                if (item.equals(keyWordString)) {
                  exists_search = true;
                  break;
                }
              }
              if (!exists_search) {
                toolItemSearch.add(keyWordString);
              }

              if (keyWordString == null) {
                return;
              }

              // The placeholder is never searched.
              if (keyWordString != null && keyWordString.equals(searchPlaceholder)) {
                return;
              }

              // A leading "0x" is stripped, so "0x80000100" is searched as "80000100". Plain "0x"
              // becomes empty and is not searched.
              if (keyWordString.startsWith("0x")) {
                keyWordString = keyWordString.substring(2);
              }

              if (keyWordString.length() > 0) {
                TraceOperateFactory traceOperateDump = TraceCommandFactory.createDump(getProject());
                File fTracefile = new File(traceOperateDump.getDumpFile());

                // The start point is the rpage/rrow last stored by a selection or by text editing.
                // Unlike the arrow buttons, Enter does not reread them here.
                Object job = TraceSearchJob.scheduleJob("searchDownLine", getProjectName(), getProjectCoreID(),
                    keyWordString, rpage, rrow);
                openTraceProgressBar(fTracefile, job);
              }
            }
          });
        }
      }
    });

    toolItemSearch.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        // Captures the current page and row as the search start whenever the keyword changes to
        // non-empty text.
        if (toolItemSearch.getText().length() > 0) {
          rpage = combopage.getSelectionIndex();
          rrow = viewer.getTable().getSelectionIndex();
        }
      }

    });

    toolItemSearchBackward = new ToolItem(toolBar, SWT.LEFT_TO_RIGHT);
    toolItemSearchBackward.setImage(TraceImageRegistry.getTraceIcon("search_backward.png"));
    toolItemSearchBackward.setToolTipText("search backward");
    toolItemSearchBackward.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        display.asyncExec(new Runnable() {
          public void run() {
            String keyWordString = toolItemSearch.getText();
            // add Search text box
            boolean exists_search = false;
            for (String item : toolItemSearch.getItems()) {
              if (item.equals(keyWordString)) {
                exists_search = true;
                break;
              }
            }
            if (!exists_search) {
              toolItemSearch.add(keyWordString);
            }

            if (keyWordString == null) {
              return;
            }

            if (keyWordString != null && keyWordString.equals(searchPlaceholder)) {
              return;
            }

            if (keyWordString.startsWith("0x")) {
              keyWordString = keyWordString.substring(2);
            }

            // The start point is read again at click time, so the search begins at the row
            // selected now.
            rpage = combopage.getSelectionIndex();
            rrow = viewer.getTable().getSelectionIndex();

            if (keyWordString.length() > 0) {
              TraceOperateFactory traceOperateDump = TraceCommandFactory.createDump(getProject());
              File fTracefile = new File(traceOperateDump.getDumpFile());
              // "searchUpLine" scans toward earlier records. The forward button and Enter use
              // "searchDownLine".
              Object job = TraceSearchJob.scheduleJob("searchUpLine", getProjectName(), getProjectCoreID(),
                  keyWordString, rpage, rrow);
              openTraceProgressBar(fTracefile, job);
            }
          }
        });
      }
    });

    toolItemSearchForward = new ToolItem(toolBar, SWT.LEFT_TO_RIGHT);
    toolItemSearchForward.setImage(TraceImageRegistry.getTraceIcon("search_forward.png"));
    toolItemSearchForward.setToolTipText("search forward");
    toolItemSearchForward.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        display.asyncExec(new Runnable() {
          public void run() {
            String keyWordString = toolItemSearch.getText();
            // add Search text box
            boolean exists_search = false;
            for (String item : toolItemSearch.getItems()) {
              if (item.equals(keyWordString)) {
                exists_search = true;
                break;
              }
            }
            if (!exists_search) {
              toolItemSearch.add(keyWordString);
            }

            if (keyWordString == null) {
              return;
            }

            if (keyWordString != null && keyWordString.equals(searchPlaceholder)) {
              return;
            }

            if (keyWordString.startsWith("0x")) {
              keyWordString = keyWordString.substring(2);
            }

            rpage = combopage.getSelectionIndex();
            rrow = viewer.getTable().getSelectionIndex();

            if (keyWordString.length() > 0) {
              TraceOperateFactory traceOperateDump = TraceCommandFactory.createDump(getProject());
              File fTracefile = new File(traceOperateDump.getDumpFile());
              Object job = TraceSearchJob.scheduleJob("searchDownLine", getProjectName(), getProjectCoreID(),
                  keyWordString, rpage, rrow);
              openTraceProgressBar(fTracefile, job);
            }
          }
        });
      }
    });

    toolItemSearchException = new ToolItem(toolBar, SWT.LEFT_TO_RIGHT);
    toolItemSearchException.setImage(TraceImageRegistry.getTraceIcon("search_interrupt.png"));
    toolItemSearchException.setToolTipText("search interrupts or exceptions");
    toolItemSearchException.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        TraceException manager = TraceExceptionManager.getTraceException(getProjectName());
        Map<Integer, ExceptionEntry> exceptionMap =
            manager != null ? manager.getAllEntries() : null;
        // A missing exception manager and an empty map both give the same message, and no dialog
        // opens.
        if (exceptionMap == null || exceptionMap.isEmpty()) {
          TraceCommon.tMessageDialog("No interrupts or exceptions in the trace file!", parentShell);
          return;
        }
        TraceExceptionDialog dialog = new TraceExceptionDialog(parentShell, exceptionMap);
        int record = dialog.open();
        // The dialog returns the chosen record number, or -1 when nothing was picked.
        if (record == -1) {
          return;
        }
        display.asyncExec(() -> {
          int pageSize = TraceFileOperate.pagesize;
          // The table's first line holds the first stored record, 1 or the decode limit's start,
          // so the page is (record - first) / pageSize. With a page size of 1000 and first 1,
          // record 1000 is on page 0 and record 2500 on page 2.
          TraceRecord first = TraceDataCache.getInstance().getTraceRecord(getProjectName(), getProjectCoreID(), 1);
          int spage = (record - (first != null ? first.getRecord() : 1)) / pageSize;
          if (spage != combopage.getSelectionIndex()) {
            // The combo is moved only to a page it holds, but the table is always rebuilt for the
            // computed page.
            if (spage >= 0 && spage < combopage.getItemCount()) {
              combopage.select(spage);
            }
            myTableTrace.createPartControl(getProjectName(), getProjectBinary(), viewer, getProjectCoreID(),
                spage);
          }
          // The row is found by matching the record number, not by its offset inside the page.
          setTableSelectionByRecord(record);
        });
      }
    });

    toolBar.pack();
    return toolBar;
  }

  /**
   * Page picker plus a record/page summary. The combo items come from TraceDecodeService once a
   * decode finishes.
   */
  public ToolBar createToolBarPage(ViewForm viewForm, CoolBar coolBar) {
    ToolBar toolBar = new ToolBar(coolBar, SWT.WRAP | SWT.RIGHT);
    combopage = new Combo(toolBar, SWT.DROP_DOWN);

    String[] combopageListStrings = new String[0];

    combopage.setItems(combopageListStrings);
    // Choosing a page rebuilds the table from that page's cached records.
    combopage.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        display.asyncExec(new Runnable() {
          public void run() {
            int selectedPage = combopage.getSelectionIndex();
            myTableTrace.createPartControl(getProjectName(), getProjectBinary(), viewer, getProjectCoreID(),
                selectedPage);
          }
        });
      }
    });

    ToolItem toolItemPage = new ToolItem(toolBar, SWT.SEPARATOR);
    toolItemPage.setControl(combopage);
    toolItemPage.setWidth(100);

    pageItemMessage = new ToolItem(toolBar, SWT.WRAP);
    // Set again by mkPageTotalMessage after each decode, CSV save or flame run.
    pageItemMessage.setText(" total 0 records / 0 pages");
    pageItemMessage.setWidth(330);

    toolBar.pack();
    return toolBar;
  }

  /**
   * Third toolbar that holds the status text. addProgressBar later adds the progress bar and
   * Cancel button to it.
   */
  public ToolBar createToolOtherPage(ViewForm viewForm, CoolBar coolBar) {
    coolBar.setDragDetect(false);
    toolBar3 = new ToolBar(coolBar, SWT.WRAP);

    progressItemMessage = new ToolItem(toolBar3, SWT.WRAP);
    progressItemMessage.setText(" ");
    toolBar3.pack();
    return toolBar3;
  }

  // create the ProgressBar
  private void addProgressBar(int time, Object job) {
    // A bar still shown for an earlier job is removed with its timer.
    removeProgressBar();
    currentStep = 0;
    int totalSteps = time;
    timer = new Timer();

    progressBar = new ProgressBar(toolBar3, SWT.HORIZONTAL);
    progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    progressBar.setMaximum(totalSteps);
    progressBar.setSize(180, 10);
    progressBar.addPaintListener(new PaintListener() {
      public void paintControl(PaintEvent e) {
        e.gc.drawString(" job is running...  ", 0, 5, true);
      }
    });
    progressBar.redraw();

    progressBarToolItem = new ToolItem(toolBar3, SWT.SEPARATOR);
    progressBarToolItem.setControl(progressBar);
    progressBarToolItem.setWidth(180);

    toolBar3cancelButton = new Button(toolBar3, SWT.PUSH);
    toolBar3cancelButton.setText("Cancel");
    toolBar3cancelButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {

        // Only the known job types can be cancelled. Any other object, or null, is left running,
        // while the bar is still removed.
        if (job instanceof LocalTraceDecodeJob) {
          ((LocalTraceDecodeJob) job).cancel();
        }
        if (job instanceof TraceDecodeJob) {
          ((TraceDecodeJob) job).cancel();
        }
        if (job instanceof GetTraceFromCacheJob) {
          ((GetTraceFromCacheJob) job).cancel();
        }
        if (job instanceof TraceDecodeToFlameJob) {
          ((TraceDecodeToFlameJob) job).cancel();
        }
        if (job instanceof TraceSaveAsCSVJob) {
          ((TraceSaveAsCSVJob) job).cancel();
        }
        if (job instanceof TraceSearchJob) {
          ((TraceSearchJob) job).cancel();
        }
        removeProgressBar();
      }
    });
    cancelButtonToolItem = new ToolItem(toolBar3, SWT.SEPARATOR);
    cancelButtonToolItem.setControl(toolBar3cancelButton);
    cancelButtonToolItem.setWidth(60);

    // The timer ticks on its own thread every 1000 ms, starting at once. Each tick posts the step
    // increase to the UI thread, where the disposed check guards against a bar already removed.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        display.asyncExec(new Runnable() {
          @Override
          public void run() {
            currentStep++;
            if (currentStep < totalSteps && progressBar != null && !progressBar.isDisposed()) {
              progressBar.setSelection(currentStep);// 把进度条调到currentStep显示
            }
          }
        });
      }
    }, 0, 1000);// 每隔1000ms进度条前进一格,

  }

  // close the ProgressBar
  private void removeProgressBar() {
    currentStep = 0;
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }
    if (progressBar != null && !progressBar.isDisposed()) {
      progressBar.setVisible(false);
    }
    if (progressBar != null && !progressBar.isDisposed()) {
      progressBar.dispose();
    }
    if (toolBar3cancelButton != null && !toolBar3cancelButton.isDisposed()) {
      toolBar3cancelButton.setVisible(false);
    }
    if (toolBar3cancelButton != null && !toolBar3cancelButton.isDisposed()) {
      toolBar3cancelButton.dispose();
    }
    if (progressBarToolItem != null && !progressBarToolItem.isDisposed()) {
      progressBarToolItem.dispose();
    }
    if (cancelButtonToolItem != null && !cancelButtonToolItem.isDisposed()) {
      cancelButtonToolItem.dispose();
    }
  }

  /**
   * Releases the shared images, detaches the workbench listeners, stops the progress bar's timer
   * and resets the shared symbol manager before the part is torn down.
   */
  public void dispose() {
    TraceImageRegistry.disposeAll();

    removeProjectExplorerListener();
    removeDebugViewListener();
    ValuePropertyChangeManager.getInstance().removePropertyChangeListener(getContentDescription());
    removeProgressBar();

    STSymbolManager.sharedInstance.reset();
    instance = null;

    super.dispose();
  }

  /**
   * The IProgressMonitor methods do nothing. Progress is shown only by the timer-driven bar.
   */
  public void beginTask(String name, int totalWork) {}

  public void done() {}

  public void internalWorked(double work) {}

  /**
   * Always reports not cancelled. Cancel goes through the job objects instead.
   */
  public boolean isCanceled() {
    return false;
  }

  public void setActive(boolean active) {
    if (!active)
      this.getSite();
  }

  public void setCanceled(boolean value) {}

  public void setTaskName(String name) {}

  public void subTask(String name) {}

  public void worked(int work) {}

  /**
   * A listener already in the list is not added twice.
   */
  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    if (!myListeners.contains(listener))
      myListeners.add(listener);
  }

  /**
   * Always returns null. Consumers get selections only from the events that setSelection fires.
   */
  public ISelection getSelection() {
    return null;
  }

  public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    myListeners.remove(listener);
  }

  /**
   * Builds the event with the table viewer as source and hands it to each registered listener in
   * order.
   */
  public void setSelection(ISelection selection) {
    SelectionChangedEvent event = new SelectionChangedEvent(viewer, selection);
    for (Iterator<ISelectionChangedListener> i = myListeners.iterator(); i.hasNext();) {
      ISelectionChangedListener listener = i.next();
      listener.selectionChanged(event);
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    if (event.getProperty().equals("stop")) {
      setSession(null);
      delShowedTraceHartSettingDialog();
      delProjectTraceDumpedAll();
      delProjectIsTracing();
      try {
        // Blocks the calling thread for 100 ms between clearing the flags and the UI reset.
        Thread.sleep(100);
      } catch (InterruptedException e) {
        Logging.logError("Exception occurred", e, "");
      }
      debugStop();
      delCPUSupportsTrace(false);
      STSymbolManager.sharedInstance.reset();
    }
    if (event.getProperty().equals("Restart")) {
      clearTraceStatus();
      delShowedTraceHartSettingDialog();
      delProjectTraceDumpedAll();

      // Stop and clear are sent only while the project is marked tracing. If stop fails, clear is
      // not tried.
      if (projectIsTracing() == true) {
        gdbResult = TraceGdbService.getInstance().sendTraceStop(getProjectName(), fSessionId);
        if (gdbResult != null && gdbResult.getStatus() == false) {
          TraceCommon.tMessageDialog(gdbResult.getMessage(), parentShell);
          return;
        }
        gdbResult = TraceGdbService.getInstance().sendTraceClear(getProjectName(), fSessionId);
        if (gdbResult != null && gdbResult.getStatus() == false) {
          TraceCommon.tMessageDialog(gdbResult.getMessage(), parentShell);
          return;
        }
        delProjectIsTracing();
      }
    }

  }

  /**
   * Empties the context's thread-to-hart map, then refreshes the start icon and status
   * text on the UI thread.
   */
  private void clearTraceStatus() {
    display.asyncExec(new Runnable() {
      public void run() {
        TraceProjectContext ctx = TraceProjectContext.getInstance(getProjectName());
        if (ctx != null) {
          ctx.getHartThreads().clear();
        }
        initializeTraceDoToolItem();
        progressItemMessage.setText("");
      }
    });
  }

  private void debugStop() {
    display.asyncExec(new Runnable() {
      public void run() {
        initializeTraceDoToolItem();
        progressItemMessage.setText("");
      }
    });
  }

  /**
   * Finish callback of a decode: on the UI thread it fills the page combo, shows page 0 with the
   * summary, and refreshes the workspace. It then opens the pending text file if openTraceTextFile
   * left one.
   */
  public void doRefreshSurface() {
    // update ui
    display.asyncExec(new Runnable() {
      public void run() {
        removeProgressBar();
        combopage.setItems(
            TraceDecodeService.getInstance().getPageList(getProjectName(), getProjectCoreID()));
        combopage.select(0);
        // Page 0 is always shown first after a decode, whatever page was shown before.
        myTableTrace.createPartControl(getProjectName(), getProjectBinary(), viewer, getProjectCoreID(), 0);

        pageItemMessage.setText(mkPageTotalMessage());
        progressItemMessage.setText("The trace for " + getProjectName() + " Hartid #" + getProjectCoreID()
            + " as follows");

        if (getProject() != null && getProject().exists()) {
          try {
            getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
          } catch (CoreException e1) {
            Logging.logError("Exception occurred", e1, "");
          }
        }
        removeProgressBar();

        // openTraceTextFile clears openTraceFile when the text file now exists. Otherwise it
        // reopens the offline dialog and keeps the file pending.
        if (openTraceFile != null) {
          openTraceTextFile(getProject(), getProjectThreadID(), openTraceFile);
        }
      }
    });
  }

  /**
   * Finish callback of a flame decode. It removes the bar, refreshes the project so the new file
   * appears, and tells the user where the flame file is.
   */
  public void decodeTraceToFlameFinish(String hart) {
    // update ui
    display.asyncExec(new Runnable() {
      public void run() {
        removeProgressBar();
        pageItemMessage.setText(mkPageTotalMessage());
        progressItemMessage.setText("decode trace as flame");

        if (getProject() != null && getProject().exists()) {
          try {
            getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
          } catch (CoreException e1) {
            Logging.logError("Exception occurred", e1, "");
          }
        }

        removeProgressBar();

        // Get the active workbench window
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        // Show a message dialog
        MessageDialog.openInformation(window.getShell(), "Tips", "File Debug/"
            + getProjectName() + "_" + hart + ".gtef is ready. Double-click to open Flame Graph visualization.");
      }
    });
  }

  /**
   * Finish callback of a CSV save. It refreshes the workspace and reports the chosen path, ready
   * or failed.
   */
  public void saveTraceAsCSVFinish(String csvpath, boolean saved) {
    // update ui
    display.asyncExec(new Runnable() {
      public void run() {
        removeProgressBar();
        pageItemMessage.setText(mkPageTotalMessage());
        progressItemMessage.setText("save trace as csv");

        if (getProject() != null && getProject().exists()) {
          try {
            getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
          } catch (CoreException e1) {
            Logging.logError("Exception occurred", e1, "");
          }
        }

        removeProgressBar();

        // Get the active workbench window
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        // Show a message dialog
        MessageDialog.openInformation(window.getShell(), "Tips",
            "Trace save as " + csvpath + (saved ? " is ready. " : " failed. "));
      }
    });
  }

  /**
   * Reads the search job's result map. "searched" tells whether a match was found, "spage"/"srow"
   * give its place and "rpage"/"rrow" give the start place. A map without "searched" only removes
   * the progress bar.
   */
  public void searchTraceFinish(Map<String, Object> searchresult) {
    display.asyncExec(new Runnable() {
      public void run() {
        if (searchresult.containsKey("searched")) {
          boolean searched = (boolean) searchresult.get("searched");
          String searchType = (String) searchresult.get("searchtype");
          if (searched) {
            if (searchresult.containsKey("spage") && searchresult.containsKey("srow")
                && searchresult.containsKey("rpage") && searchresult.containsKey("rrow")) {
              int spage = (int) searchresult.get("spage");
              int srow = (int) searchresult.get("srow");

              int rpage = (int) searchresult.get("rpage");
              int rrow = (int) searchresult.get("rrow");

              // A match at the same row the search began on means no other match exists.
              if (spage == rpage && srow == rrow) {
                if (searchType.equals("searchInterrupt")) {
                  TraceCommon.tMessageDialog("It is the only Interrupt exists in this table !", parentShell);
                } else {
                  TraceCommon.tMessageDialog("It is the only record exists in this table !", parentShell);
                }
              }
              if (spage == rpage && srow != rrow) {

                setTableSelection(srow);
              }
              // A match on another page first switches the combo and rebuilds the table, then
              // selects the row.
              if (spage != rpage) {
                combopage.select(spage);
                myTableTrace.createPartControl(getProjectName(), getProjectBinary(), viewer,
                    getProjectCoreID(), spage);
                setTableSelection(srow);
              }
            }
          } else {
            if (searchType.equals("searchInterrupt")) {
              TraceCommon.tMessageDialog("No Interrupt exists in the table.", parentShell);
            } else {
              TraceCommon.tMessageDialog("No data exists in the table.", parentShell);
            }
          }
        }
        removeProgressBar();
      }
    });
  }

  /**
   * Builds the summary text from the decode service's totals, e.g. " total 2500 records / 3
   * pages".
   */
  public String mkPageTotalMessage() {
    int totalpage = 0;
    int totalrecords = 0;
    totalpage = TraceDecodeService.getInstance().getTotalPages(getProjectName(), getProjectCoreID());
    totalrecords = TraceDecodeService.getInstance().getTotalRecords(getProjectName(), getProjectCoreID());

    return " total " + totalrecords + " records / " + totalpage + " pages";
  }

  /**
   * Queues three UI tasks in order: select and reveal the row and reset the label provider, mark
   * the row's source line, then open its assembly. The later two read the selection set by the
   * first.
   */
  public void setTableSelection(int index) {
    display.asyncExec(new Runnable() {
      public void run() {
        Table table = viewer.getTable();
        // An index outside the current page, including -1 for no selection, leaves the selection
        // as it is.
        if (index >= 0 && index < table.getItemCount()) {
          table.setSelection(index);
          table.showSelection();
        }
        viewer.setLabelProvider(new TableViewerLabelProvider(getProjectName()));
      }
    });

    display.asyncExec(new Runnable() {
      public void run() {
        TraceFileOperate.setAttributeByLine(getProject(), viewer.getStructuredSelection());
      }
    });

    display.asyncExec(new Runnable() {
      public void run() {
        TraceFileOperate.openAssemblyFile(getProject(), viewer.getStructuredSelection());
      }
    });
  }

  /**
   * Scans only the rows now loaded for the given record number. The row is selected only when it
   * is found on the current page.
   */
  public void setTableSelectionByRecord(int record) {
    display.asyncExec(new Runnable() {
      public void run() {
        Table table = viewer.getTable();
        int index = -1;
        for (int i = 0; i < table.getItemCount(); i++) {
          Object element = viewer.getElementAt(i);
          if (element instanceof TraceEntity) {
            TraceEntity te = (TraceEntity) element;
            if (te.getRecord() == record) {
              index = i;
              break;
            }
          }
        }
        if (index >= 0) {
          setTableSelection(index);
        }
      }
    });
  }

  /**
   * Applies one enabled state to every control on the UI thread. Start, dump and clear are then
   * limited further by session and launch type.
   */
  public void setEnabled(boolean b) {
    display.asyncExec(new Runnable() {
      public void run() {
        traceConfigToolItem.setEnabled(b);
        traceDoToolItem.setEnabled(b);
        traceDumpToolItem.setEnabled(b);

        fileToolItemReload.setEnabled(b);
        fileToolItemClearViewer.setEnabled(b);
        fileToolItemSaveTraceLog.setEnabled(b);
        makeTraceFlame.setEnabled(b);
        toolItemToggleInstructionStepping.setEnabled(b);
        toolItemStepIntoPreviousLine.setEnabled(b);
        toolItemStepIntoNextLine.setEnabled(b);

        toolItemSearch.setEnabled(b);
        toolItemSearchBackward.setEnabled(b);
        toolItemSearchForward.setEnabled(b);
        toolItemSearchException.setEnabled(b);

        combopage.setEnabled(b);
        // the trace actions also need an active debug session and OpenOCD
        boolean traceActionsEnabled = b;
        if (traceActionsEnabled) {
          traceActionsEnabled = checkSession();
        }
        if (!isopenocd) {
          traceActionsEnabled = false;
        }
        traceDoToolItem.setEnabled(traceActionsEnabled);
        traceDumpToolItem.setEnabled(traceActionsEnabled);
        traceClearToolItem.setEnabled(traceActionsEnabled);
      }
    });
  }

  // project explorer event listener
  private ISelectionListener getProjectExplorerSelectionListener() {

    ISelectionListener listener = new ISelectionListener() {
      @Override
      public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        if (selection instanceof TreeSelection) {
          TreeSelection treeSelection = (TreeSelection) selection;
          Object element = treeSelection.getFirstElement();
          // Plain resources are adapted to C elements. Selections outside a C project are only
          // logged.
          if (element instanceof IResource)
            element = ((IResource) element).getAdapter(ICElement.class);
          if (element instanceof ICElement) {
            ICElement cele = (ICElement) element;
            ICProject cproj = cele.getCProject();
            if (cproj != null && cproj.getProject() != null) {
              try {
                progressItemMessage.setText(cproj.getProject().getName() + " is Selected");
              } catch (Exception e) {}

              setProject(cproj.getProject());
              setProjectName(cproj.getProject().getName());
            } else {
              Logging.sys("getProjectExplorerSelectionListener projectName is null");
            }
          }
        }
      }
    };
    return listener;
  }

  private ISelectionChangedListener getDebugSelectionListener() {

    // Follows Debug view selections. From the launch it takes the project and whether OpenOCD is
    // used, and from the DSF context it takes the thread and session. It reloads the cached trace
    // when the project or thread changes.
    ISelectionChangedListener listener = new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
        String projectName = null;
        String threadID = null;
        if (selectionChangedEvent.getSelection() instanceof IStructuredSelection) {
          ISelection debugSelection = selectionChangedEvent.getSelection();

          if (debugSelection instanceof ITreeSelection) {
            ITreeSelection selected = (ITreeSelection) debugSelection;
            for (TreePath treePath : selected.getPaths()) {
              Object jtObject = treePath.getFirstSegment();
              if (jtObject instanceof Launch) {
                Launch launch = (Launch) jtObject;
                ILaunchConfiguration configuration = launch.getLaunchConfiguration();

                try {
                  String configurationType = configuration.getType().getIdentifier();
                  // Any launch type other than this OpenOCD one disables the trace actions through
                  // isopenocd.
                  if (!configurationType
                      .equals("ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType")) {
                    isopenocd = false;
                  } else {
                    isopenocd = true;
                  }
                } catch (CoreException e1) {
                  Logging.logError("Exception occurred", e1, "");
                }

                try {
                  // The project name is read from the launch's project attribute. A missing
                  // attribute gives an empty string, not null.
                  projectName =
                      configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
                } catch (CoreException e) {
                  Logging.logError("Exception occurred", e, "");
                }
              }
            }
            if (projectName != null) {
              IProject project =
                  ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
              setProject(project);
              setProjectName(projectName);
            } else {
              Logging.sys("ISelectionChangedListener projectName is null");
            }

            Object object = selected.getFirstElement();
            if (object instanceof IDMVMContext) {
              IDMVMContext mydmvm = (IDMVMContext) object;
              IDMContext idmcontext = mydmvm.getDMContext();

              // Thread and session come from the nearest execution context above the selected
              // element. Selecting a launch or process node leaves both unchanged.
              IMIExecutionDMContext dmc = DMContexts
                  .getAncestorOfType(idmcontext, IMIExecutionDMContext.class);
              if (dmc != null) {
                threadID = dmc.getThreadId();
                setSession(dmc.getSessionId());
              }

              selectTraceTarget(idmcontext);
            }
          }
        }
        // The status text and thread change only when both a project and a thread were found in
        // this selection.
        if (projectName != null && threadID != null) {
          try {
            String statusText = projectName + " Thread #" + threadID + " is tracing.";
            if (!isopenocd) {
              statusText = "The trace requires OpenOCD, but " + projectName + " Thread #" + threadID
                  + " doesn't currently support it.";
            }
            progressItemMessage.setText(statusText);
          } catch (Exception e) {}
          setProjectThreadID(threadID);
          initializeTraceDoToolItem();

          if (!isopenocd) {
            return;
          }

          // Reloading only on a new project/thread pair keeps repeated clicks on the same thread
          // from clearing and refilling the table.
          if (!projectName.equals(lastProjectName) || !threadID.equals(lastThreadID)) {
            lastProjectName = projectName;
            lastThreadID = threadID;
            openTraceOnViewerForChanged();
          }
        }

      }
    };
    return listener;
  }

  // one debug's target select
  public void selectTraceTarget(IDMContext dmc) {
    if (!(dmc instanceof IMIContainerDMContext || dmc instanceof IMIExecutionDMContext
        || dmc instanceof IStack.IFrameDMContext)) {
      return;
    }

    String eventSessionId = dmc.getSessionId();
    if (!DsfSession.isSessionActive(eventSessionId)) {
      return;
    }

    if (fSessionId == null) {
      return;
    }

    TraceGDBCommand gdbSend = new TraceGDBCommand();
    gdbSend.sendGDBCommand(fSessionId);
  }

  // add project explorer Listener
  public void addProjectExplorerListener() {

    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    proExplorerListener = getProjectExplorerSelectionListener();
    if (page != null) {

      IViewReference viewReference =
          page.findViewReference("org.eclipse.ui.navigator.ProjectExplorer");
      if (viewReference != null) {
        IWorkbenchPart projectExplorer = viewReference.getPart(false);
        if (projectExplorer != null) {
          projectExplorer.getSite().getPage().addSelectionListener(proExplorerListener);
        } else {
          Logging.sys("addProjectExplorerListener projectExplorer is null");
        }
      } else {
        Logging.sys("addProjectExplorerListener viewReference is null");
      }
    } else {
      Logging.sys("addProjectExplorerListener page is null");
    }
  }

  // add debug selection Listener
  public void addDebugViewListener() {

    debugViewListener = getDebugSelectionListener();
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    if (page != null) {
      IViewReference viewReference = page.findViewReference("org.eclipse.debug.ui.DebugView");
      if (viewReference != null) {
        // getPart(true) creates the Debug view's part if needed, so the cast and viewer access
        // below find a live view.
        IWorkbenchPart debugView = viewReference.getPart(true);
        Logging.sys("addDebugViewListener " + debugView.getSite().getId());
        IDebugView idebugView = (IDebugView) viewReference.getPart(false);
        // The session is taken from the Debug view's current selection at once, before any
        // selection change fires.
        ISelection traceSelection = idebugView.getViewer().getSelection();
        if (traceSelection instanceof TreeSelection) {
          TreeSelection tSelection = (TreeSelection) traceSelection;
          Object object = tSelection.getFirstElement();
          if (object instanceof IDMVMContext) {
            IDMVMContext mydmvm = (IDMVMContext) object;
            IDMContext idmcontext = mydmvm.getDMContext();
            if (idmcontext != null) {
              setSession(idmcontext.getSessionId());
            }
          }
        }
        idebugView.getViewer().addSelectionChangedListener(debugViewListener);

      } else {
        Logging.sys("addDebugViewListener viewReference is null");
      }
    } else {
      Logging.sys("addDebugViewListener page is null");
    }
  }

  /**
   * Detaches using the listener stored by addProjectExplorerListener, so calling it before that
   * add removes nothing.
   */
  public void removeProjectExplorerListener() {
    IWorkbenchPage page = getSite().getPage();
    if (page != null) {
      IViewReference viewReference =
          page.findViewReference("org.eclipse.ui.navigator.ProjectExplorer");
      if (viewReference != null) {
        IWorkbenchPart projectExplorer = viewReference.getPart(false);
        if (projectExplorer != null) {
          projectExplorer.getSite().getPage().removeSelectionListener(proExplorerListener);
        }
      }
    } else {
      Logging.sys("removeProjectExplorerListener page is null");
    }
  }

  public void removeDebugViewListener() {
    IWorkbenchPage page = getSite().getPage();
    if (page != null) {
      IViewReference viewReference = page.findViewReference("org.eclipse.debug.ui.DebugView");
      // A Debug view that was never shown has no part and so no listener of this view.
      if (viewReference != null && viewReference.getPart(false) != null) {
        IDebugView idebugView = (IDebugView) viewReference.getPart(false);
        idebugView.getViewer().removeSelectionChangedListener(debugViewListener);
      }
    }
  }

  // the ID of the thread that is tracing, if any.
  private String getTracingThreadID() {
    String projectName = getProjectName();
    TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
    if (ctx != null) {
      return ctx.getTracingThreadId();
    }
    return null;
  };

  /**
   * The helpers from here on read or write per-thread flags in the shared project context. When no
   * context or thread id exists, the getters return false and the setters do nothing.
   */
  private Boolean threadIsTracing() {
    String projectName = getProjectName();
    TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
    if (ctx != null && getProjectThreadID() != null) {
      return ctx.isThreadTracing(getProjectThreadID());
    }
    return false;
  }

  private void setThreadTracing(boolean threadstatus) {
    String projectName = getProjectName();
    TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
    if (ctx != null && getProjectThreadID() != null) {
      ctx.setThreadTracing(getProjectThreadID(), threadstatus);
    }
  }

  /**
   * True while any thread of the project is marked as tracing, as the context decides.
   */
  private Boolean projectIsTracing() {
    String projectName = getProjectName();
    TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
    if (ctx != null) {
      return ctx.isProjectTracing();
    }
    return false;
  }

  private void delProjectIsTracing() {
    String projectName = getProjectName();
    TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);

    if (ctx != null) {
      ctx.getHartThreads().clear();
      // the session is over: no thread of the project traces any more
      for (String tid = ctx.getTracingThreadId(); tid != null; tid = ctx.getTracingThreadId()) {
        ctx.setThreadTracing(tid, false);
      }
    }
  }


  /**
   * Records the thread set up for decoding, keyed by thread id as the clear handler reads it.
   */
  private void putProjectHartThread() {
    TraceProjectContext ctx = TraceProjectContext.getInstance(getProjectName());
    if (ctx != null && getProjectThreadID() != null) {
      ctx.putHartThread(getProjectThreadID(), getProjectCoreID());
    }
  }

  private void delShowedTraceHartSettingDialog() {
    String projectName = getProjectName();
    TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);

    if (ctx != null) {
      ctx.getShowDialog().clear();
    }
  }

  /**
   * Always returns true, whether or not a context and thread existed to store the flag.
   */
  private Boolean setShowedTraceHartSettingDialog(boolean status) {
    TraceProjectContext ctx = TraceProjectContext.getInstance(getProjectName());
    if (ctx != null && getProjectThreadID() != null) {
      ctx.setShowDialog(getProjectThreadID(), status);
    }
    return true;
  }

  private Boolean getShowedTraceHartSettingDialog() {
    TraceProjectContext ctx = TraceProjectContext.getInstance(getProjectName());
    if (ctx != null && getProjectThreadID() != null) {
      return ctx.getShowDialog(getProjectThreadID());
    }
    return false;
  }

  private void delProjectTraceDumpedAll() {
    String projectName = getProjectName();
    TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
    if (ctx != null) {
      ctx.clearAllTraceDumped();
    }
  }

  private void delProjectTraceDumpedByThread() {
    String projectName = getProjectName();
    String threadID = getProjectThreadID();
    TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
    if (ctx != null && threadID != null) {
      ctx.clearTraceDumpedByThread(threadID);
    }
  }

  private void setProjectTraceDumped(boolean status) {
    String projectName = getProjectName();
    String threadID = getProjectThreadID();
    TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
    if (ctx != null && threadID != null) {
      ctx.setTraceDumpedByThread(threadID, status);
    }
  }

  private Boolean getProjectTraceDumped() {
    String projectName = getProjectName();
    String threadID = getProjectThreadID();
    TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
    if (ctx != null && threadID != null) {
      return ctx.isTraceDumpedByThread(threadID);
    }
    return false;
  }

  /**
   * Empties the table, then refills it from cache only when this thread has a dump and no thread
   * is tracing. Otherwise the table stays empty.
   */
  private void openTraceOnViewerForChanged() {
    viewer.setInput(null);
    viewer.refresh();
    if (getProjectTraceDumped() == true && projectIsTracing() == false) {
      GetTraceFromCacheJob.getTraceFromCache(project, projectThreadID);
    }
  }

  /**
   * Decodes the freshly dumped file. The first time for this thread it asks for hart settings
   * through a dialog. Afterwards it starts TraceDecodeJob directly with the stored settings.
   */
  private void openTraceOnViewerForDebug() {
    viewer.setInput(null);
    viewer.refresh();
    TraceOperateFactory traceOperateDump = TraceCommandFactory.createDump(getProject());
    File fTracefile = new File(traceOperateDump.getDumpFile());
    if (!fTracefile.exists()) {
      TraceCommon.tMessageDialog(Messages.getString("TabTrace.NoTraceMessage"), parentShell);
      return;
    }
    if (fTracefile.length() <= 0) {
      TraceCommon.tMessageDialog(Messages.getString("TabTrace.TraceMessageIsEmpty"), parentShell);
      return;
    }

    Object job = null;

    if (getProjectTraceDumped() == true && projectIsTracing() == false) {

      if (getShowedTraceHartSettingDialog() == false) {
        TraceHartSettingDialog hartSettingDialog =
            new TraceHartSettingDialog(getProject(), getProjectThreadID());

        String shellTitle = "Hart decoding configuration for thread #" + getProjectThreadID();
        hartSettingDialog.openShell(parentShell, shellTitle);
        // Decoding starts when the dialog's button is pressed. This method itself returns as soon
        // as the dialog is open.
        hartSettingDialog.getButton().addMouseListener(new MouseAdapter() {
          @Override
          public void mouseDown(MouseEvent e) {
            LocalTrace ltrace = hartSettingDialog.getLocalTrace();

            if (ltrace.isLocaltrace() == true) {

              String elfpath = ltrace.getELFPath();
              Object job = null;
              if (elfpath != null) {
                // When a name is derived from the ELF path, it replaces the project name and a
                // local decode runs. Otherwise the project's own decode job runs.
                String proname = TraceCommon.getNameFromPath(elfpath);
                if (proname != null) {
                  setProjectName(proname);

                  traceDecodeObject.setProject(project);
                  traceDecodeObject.setElfPath(elfpath);
                  traceDecodeObject.setProname(proname);
                  traceDecodeObject.setObjectPath(ltrace.getObjdumpPath());
                  traceDecodeObject.setTracePath(ltrace.getTracePath());

                  job = LocalTraceDecodeJob.doTraceDecode(ltrace);
                } else {
                  if (project != null) {
                    job = TraceDecodeJob.doJob(project, projectThreadID);
                  }
                }

                IBinaryParser.IBinaryObject binary =
                    STSymbolManager.sharedInstance.getBinaryObject(new Path(elfpath));
                if (binary != null) {
                  setProjectBinary(binary);
                }
                // Marks the dialog as shown, so the next dump of this thread skips it.
                setShowedTraceHartSettingDialog(true);
                putProjectHartThread();
                openTraceProgressBar(fTracefile, job);
              }
            } else {
              TraceCommon.tMessageDialog(
                  Messages.getString("TabTrace.TraceDecodeConfigurationException"), parentShell);
            }
          }
        });
      } else {
        if (project != null) {
          putProjectHartThread();
          job = TraceDecodeJob.doJob(project, projectThreadID);
          openTraceProgressBar(fTracefile, job);
        }
      }
    }
  }

  /**
   * Decodes a trace file from disk through the hart settings dialog. defaultTracefile, when given,
   * is preset in the dialog. If the dialog was already shown for this thread, the thread's dump is
   * decoded again with the stored settings, as a later dump is.
   */
  public void openTraceOnViewerForOffline(File defaultTracefile) {
    viewer.setInput(null);
    viewer.refresh();

    if (getShowedTraceHartSettingDialog() == false) {
      TraceHartSettingDialog hartSettingDialog =
          new TraceHartSettingDialog(getProject(), getProjectThreadID());

      String shellTitle = "Hart decoding configuration";
      if (defaultTracefile != null) {
        TraceHartSettingDialog.setDefaultTraceFile(defaultTracefile);
      }
      hartSettingDialog.openShell(parentShell, shellTitle);
      hartSettingDialog.getButton().addMouseListener(new MouseAdapter() {
        @Override
        public void mouseDown(MouseEvent e) {

          LocalTrace ltrace = hartSettingDialog.getLocalTrace();

          if (ltrace.isLocaltrace() == true) {

            String elfpath = ltrace.getELFPath();
            Object job = null;
            if (elfpath != null) {
              File fTracefile = new File(ltrace.getTracePath());

              // A missing or empty trace file ends the click silently, without a message.
              if (fTracefile.exists() == false || fTracefile.length() <= 0) {
                return;
              }

              String proname = TraceCommon.getNameFromPath(elfpath);
              if (proname != null) {
                setProjectName(proname);

                traceDecodeObject.setProject(project);
                traceDecodeObject.setElfPath(elfpath);
                traceDecodeObject.setProname(proname);
                traceDecodeObject.setObjectPath(ltrace.getObjdumpPath());
                traceDecodeObject.setTracePath(ltrace.getTracePath());
                job = LocalTraceDecodeJob.doTraceDecode(ltrace);

              } else {
                if (project != null) {
                  job = TraceDecodeJob.doJob(project, projectThreadID);
                }
              }

              IBinaryParser.IBinaryObject binary =
                  STSymbolManager.sharedInstance.getBinaryObject(new Path(elfpath));
              if (binary != null) {
                setProjectBinary(binary);
              }
              openTraceProgressBar(fTracefile, job);

            }
          }
        }
      });
    } else if (project != null) {
      Object job = TraceDecodeJob.doJob(project, projectThreadID);
      openTraceProgressBar(new File(TraceCommandFactory.createDump(getProject()).getDumpFile()), job);
    }
  }

  /**
   * When decoded lines for this project and hart are cached, it asks only for the CPU clock and
   * builds the flame settings from stored preferences. Otherwise it opens the full decoding
   * dialog. Both paths start TraceDecodeToFlameJob with a flame-length progress bar.
   */
  private void openTraceToFlameViewer() {
    if (project != null
        && CacheManagerSingleton.getOline(project.getName(), getProjectCoreID()) > 0) {

      TraceFlameDialog.Result result =
          TraceFlameDialog.open(parentShell, getProject(), getProjectThreadID(), getProjectCoreID());

      if (result.isConfirmed()) {
        TracePreferenceStore tScopedStore = new TracePreferenceStore(project);
        tScopedStore.setThreadID(projectThreadID);
        LocalTrace ltrace = new LocalTrace();
        ltrace.setTraceTDASize(tScopedStore.getTraceTDASizePreferenceStore());
        ltrace.setDecodeMode(tScopedStore.getTraceDecodeModePreferenceStore());
        ltrace.setDecodeFrom(tScopedStore.getTraceDecodeFromPreferenceStore());
        ltrace.setDecodeTo(tScopedStore.getTraceDecodeToPreferenceStore());

        ltrace.setTraceHart(getProjectCoreID());
        ltrace.setCpuHz(result.getCpuHz());

        String modeType = tScopedStore.getTraceModeTypePreferenceStore();
        // Only "bundle" mode reads the timestamp size and data trace setting from preferences.
        // Other modes use the fixed values 13 and 0.
        if ("bundle".equals(modeType)) {
          ltrace.setTSSize(tScopedStore.getTraceTSSizePreferenceStore());
          ltrace.setDatatrace(tScopedStore.getTraceHartDatatracePreferenceStore());
        } else {
          ltrace.setTSSize(13);
          ltrace.setDatatrace(0);
        }

        String elfFile = TraceCommon.getElfFile(project);

        TraceOperateFactory traceOperateDump = TraceCommandFactory.createDump(project);
        String traceFile = traceOperateDump.getDumpFile();

        String objdumpPath = TraceCommon.getToolChainGCCBinPath(project, "objdump");

        // Each path is set only when its file exists, so a missing ELF leaves elfpath null and no
        // job starts.
        if (new File(elfFile).exists()) {
          ltrace.setELFPath(elfFile);
        }
        if (new File(traceFile).exists()) {
          ltrace.setTracePath(traceFile);
        }
        if (new File(objdumpPath).exists()) {
          ltrace.setObjdumpPath(objdumpPath);
        }

        String elfpath = ltrace.getELFPath();
        Object job = null;

        if (elfpath != null) {
          String proname = TraceCommon.getNameFromPath(elfpath);
          if (proname != null) {
            setProjectName(proname);
            job = TraceDecodeToFlameJob.doJob(ltrace);
          }

          IBinaryParser.IBinaryObject binary =
              STSymbolManager.sharedInstance.getBinaryObject(new Path(elfpath));
          if (binary != null) {
            setProjectBinary(binary);
          }

          // If the dump file was missing, the trace path may be unset here, and the bar's length
          // rests on that path.
          File fTracefile = new File(ltrace.getTracePath());
          openFlameProgressBar(fTracefile, job);
        }
      }
    } else {

      TraceToFlameDialog tracetoflameDialog =
          new TraceToFlameDialog(getProject(), getProjectThreadID());
      String shellTitle = "Hart decoding configuration for thread #" + getProjectThreadID();
      tracetoflameDialog.openShell(parentShell, shellTitle);
      tracetoflameDialog.getButton().addMouseListener(new MouseAdapter() {
        @Override
        public void mouseDown(MouseEvent e) {

          LocalTrace ltrace = tracetoflameDialog.getLocalTrace();

          if (ltrace.isLocaltrace() == false) {
            return;
          }

          String elfpath = ltrace.getELFPath();
          Object job = null;

          if (elfpath != null) {
            String proname = TraceCommon.getNameFromPath(elfpath);
            if (proname != null) {
              setProjectName(proname);
              job = TraceDecodeToFlameJob.doJob(ltrace);
            }

            IBinaryParser.IBinaryObject binary =
                STSymbolManager.sharedInstance.getBinaryObject(new Path(elfpath));
            if (binary != null) {
              setProjectBinary(binary);
            }

            File fTracefile = new File(ltrace.getTracePath());
            openFlameProgressBar(fTracefile, job);
          }
        }
      });
    }
  }

  /**
   * Opens the decoded text form of a trace file in the default editor when it exists and is not
   * empty. Otherwise it starts an offline decode and keeps the file pending, so doRefreshSurface
   * can open it afterwards.
   */
  public void openTraceTextFile(IProject project, String threadid, File traceFile) {
    if (project != null) {
      this.setProject(project);
    }
    this.setProjectThreadID(threadid);

    String tracetxtFile = TraceCommon.getTraceNameFromPath(traceFile.getPath(), getProjectCoreID());
    File traceTextFile = new File(tracetxtFile);
    if (traceTextFile.exists() && traceTextFile.length() > 0) {
      TraceFileOperate.openFileByDefaultTextEditor(getProject(), tracetxtFile);
      this.openTraceFile = null;
    } else {
      openTraceOnViewerForOffline(traceFile);
      this.openTraceFile = traceFile;
    }
  }

  /**
   * Gives the decode bar 30 seconds per started 64 KiB block plus one block. Example: a
   * 200000-byte file gives 195 KiB, then 195 / 64 = 3, then 3 + 1 = 4 blocks, so 120 steps. Files
   * under 64 KiB get 30.
   */
  private void openTraceProgressBar(File fTracefile, Object job) {
    int size = (int) Math.ceil(fTracefile.length() / 1024);
    int r = 64; // 64k
    int time = (int) Math.ceil(size / r);
    time = time > 0 ? time + 1 : 1;

    // seconds to wait per 64k of trace file
    int decodemin = 30;

    time = time * decodemin;
    addProgressBar(time, job);
  }

  /**
   * Same sizing as openTraceProgressBar but at 20 seconds per block, so a 200000-byte file gives 4
   * * 20 = 80 steps.
   */
  private void openFlameProgressBar(File fTracefile, Object job) {
    int size = (int) Math.ceil(fTracefile.length() / 1024);
    int r = 64; // 64k
    int time = (int) Math.ceil(size / r);
    time = time > 0 ? time + 1 : 1;

    // seconds to wait per 64k of trace file
    int decodemin = 20;

    time = time * decodemin;
    addProgressBar(time, job);
  }

  /**
   * Also stores the project in the shared context under its name, so other trace code can find it.
   */
  public void setProject(IProject iproject) {
    project = iproject;
    if (iproject != null) {
      TraceProjectContext ctx = TraceProjectContext.getInstance(iproject.getName());
      if (ctx != null) {
        ctx.setProject(iproject);
      }
    }
  }

  /**
   * Falls back to the workbench's current project when none is set, and keeps that result for
   * later calls.
   */
  public IProject getProject() {
    if (project == null) {
      project = TraceCommon.getCurrentProject();
    }
    if (project == null) {
      Logging.sys("getProject project is null!");
    }
    return project;
  }

  /**
   * An explicit name wins over the project's own name. After a local decode sets a name from the
   * ELF path, every context lookup uses that name.
   */
  public String getProjectName() {
    if (projectName != null) {
      return projectName;
    } else if (project == null) {
      project = TraceCommon.getCurrentProject();
    }

    if (project != null) {
      return project.getName();
    }
    return null;
  }

  public void setProjectName(String name) {
    this.projectName = name;
  }

  /**
   * The binary is also stored in the context of the current project name, but only when both are
   * present.
   */
  public void setProjectBinary(IBinaryParser.IBinaryObject binary) {
    projectBinary = binary;
    String projectName = getProjectName();
    if (projectName != null && binary != null) {
      TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);

      if (ctx != null) {
        ctx.setBinaryObject(binary);
      }
    }
  }

  public IBinaryParser.IBinaryObject getProjectBinary() {
    return projectBinary;
  }

  /**
   * Records the thread in the project context too. Per-thread flags and the hart id lookup depend
   * on this value.
   */
  public void setProjectThreadID(String threadID) {
    projectThreadID = threadID;
    String projectName = getProjectName();
    if (projectName != null && threadID != null) {
      TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);

      if (ctx != null) {
        ctx.setThreadId(threadID);
      }
    }
  }

  public String getProjectThreadID() {
    return projectThreadID;
  }

  /**
   * Reads the hart id from the trace preferences of the current project and thread. It returns "0"
   * when either is missing.
   */
  public String getProjectCoreID() {
    String coreid = "0";
    if (getProject() != null && getProjectThreadID() != null) {
      TracePreferenceStore tScopedStore = new TracePreferenceStore(getProject());
      tScopedStore.setThreadID(getProjectThreadID());
      coreid = tScopedStore.getTraceHartIDPreferenceStore();
    }
    return coreid;
  }

  private void setSession(String sessionid) {
    this.fSessionId = sessionid;
  }

  /**
   * With no session known, it re-registers both workbench listeners so the Debug view's selection
   * can supply one. It returns true only when DSF still holds a session for the id.
   */
  private boolean checkSession() {
    if (this.fSessionId == null) {
      removeDebugViewListener();
      removeProjectExplorerListener();
      addDebugViewListener();
      addProjectExplorerListener();
    }
    // validate the debug session object
    DsfSession session = null;
    if (this.fSessionId != null) {
      session = DsfSession.getSession(this.fSessionId);
    }
    if (session == null) {
      return false;
    }

    return true;
  }

  /**
   * When trace checking is switched off in the preferences, every core counts as supporting trace.
   * Otherwise GDB is asked once and the context flag is cached.
   */
  public boolean coreIsSupportsTrace() {
    String projectName = getProjectName();
    TracePreferenceStore tScopedStore = new TracePreferenceStore(project);

    boolean ischeck = tScopedStore.getTraceCheckPreferenceStore();
    if (ischeck == false) {
      return true;
    }

    checkSupportsTrace();
    TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
    if (ctx != null) {
      return ctx.isCpuSupportsTrace();
    }
    return true;
  }

  /**
   * Always sets the flag to false, so the next coreIsSupportsTrace asks GDB again.
   */
  public void delCPUSupportsTrace(boolean b) {
    String projectName = getProjectName();
    TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
    if (ctx != null) {
      ctx.setCpuSupportsTrace(false);
    }
  }

  /**
   * Asks GDB only while the cached flag is false. It stores GDB's answer when one arrives.
   */
  private boolean checkSupportsTrace() {
    String projectName = getProjectName();

    TraceProjectContext ctx = TraceProjectContext.getInstance(projectName);
    if (ctx == null) {
      return true;
    }

    if (ctx.isCpuSupportsTrace() == false) {
      gdbResult =
          TraceGdbService.getInstance().checkCpuSupportsTrace(projectName, fSessionId);
      if (gdbResult != null) {
        ctx.setCpuSupportsTrace(gdbResult.getStatus());
      }
    }
    // Polls the flag up to 10 times at 100 ms, about one second. If it is still false after that,
    // the flag is set to true, so the check then reports support.
    int c = 0;
    while (ctx.isCpuSupportsTrace() == false && c < 10) {
      c++;
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        Logging.logError("Exception occurred", e, "");
      }
    }
    if (c >= 10) {
      ctx.setCpuSupportsTrace(true);
    }
    return ctx.isCpuSupportsTrace();
  }


  /**
   * method for org.eclipse.ui.ISelectionListener
   */
  @Override
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {

  }
}
