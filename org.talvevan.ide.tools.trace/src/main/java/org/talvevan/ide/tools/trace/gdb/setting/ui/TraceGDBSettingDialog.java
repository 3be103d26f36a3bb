/*
 * Builds and runs a modal SWT dialog that edits one project's trace settings and keeps them in a
 * TracePreferenceStore. Opening the dialog builds four widget groups. setDefaultSetting then fills
 * them from the store, first asking a halted debug target for its trace mode through the current
 * DSF session. Save packs the widgets back into strings and hex values and writes the store. All
 * widget references, the store, the project and the detection flags are static, so every instance
 * shares them and the latest constructor or opened shell wins. Several public methods read the
 * same store without the dialog open, for callers that start or check a trace.
 */
package org.talvevan.ide.tools.trace.gdb.setting.ui;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.trace.gdb.setting.TracePreferenceStore;
import org.talvevan.ide.tools.trace.utils.TraceCommon;

/**
 * configure trace setting
 */
public class TraceGDBSettingDialog extends PreferencePage implements IWorkbenchPropertyPage {

	/**
	 * Widget fields are static. Each opened dialog replaces them, and a helper called after the
	 * shell is gone sees disposed widgets, which is why many helpers test isDisposed first.
	 */
	private static Text traceAddrText = null;
	private static Label traceaddrLabel = null;
	private static Text bufferAddrText = null;
	private static Text bufferSizeText = null;
	private static Button traceWrapButton = null;
	private static Button traceControlCheck = null;      // trace-need-configured
	private static Button  traceCoreNeedCheckButton = null;     // check-core-support-trace
	private static ToolBar errorMsgBar;
	private static ToolItem errorMessage;
	private static Shell shell;
    private static Button atb2axiRadioButton = null;
    private static Button traceBundleRadioButton = null;
    private static Group traceBundleConfigGroup = null;
    /**
     * Indexed by core-mask bit: element i is bit i, so element 15 sits leftmost in its row and
     * element 0 rightmost.
     */
    private static final Button bundleCoreMaskChecks[] = new Button[16];
    /**
     * A set bit locks the checkbox at that index unchecked and disabled. It is read at widget
     * creation, on every enable change and whenever a mask is loaded. It stays 0, leaving all
     * sixteen bits configurable, until a detected config assigns it.
     */
    private static int trFunnelDisInput = 0;  // TR_FUNNEL_DIS_INPUT: 1=disabled, 0=enabled
    private static Combo bundleTimestampDivCombo = null;
    private static Combo bundleTimestampSrcCombo = null;
    private static Button bundleHasAddrCheck = null;
    private static Button bundleHasValueCheck = null;
    private static Button bundleHasLoadCheck = null;
    private static Button bundleHasStoreCheck = null;
    private static Button bundleDatatraceEnCheck = null;
    /**
     * When false, datatrace-en is unchecked and kept disabled whenever the bundle controls are
     * enabled. It is refreshed from the store after a successful mode detection.
     */
    private static boolean hwDatatraceSupported = true;
	
	/**
	 * Set by every constructor call together with tScopedStore, so a newer instance rebinds what
	 * older instances and the static helpers read.
	 */
	static IProject tProject;
	public static TracePreferenceStore tScopedStore;
	
	/**
	 * Resolved per instance when the object is built; the image itself is created only when the
	 * shell opens.
	 */
	private URL imageURL = Platform.getBundle("org.talvevan.ide.tools.trace").getEntry("icons/trace.png");
	private Image shellImage;

	/**
	 * Fixed shell heights applied whenever the mode radio changes; they replace the computed
	 * height that is set when the dialog opens.
	 */
	private static final int SHELL_HEIGHT_ATB2AXI = 410;
	private static final int SHELL_HEIGHT_BUNDLE = 580;


    /**
     * Binds the shared static project and builds a fresh store for it; nothing is read from the
     * store until setDefaultSetting or a public query runs.
     */
    public TraceGDBSettingDialog(IProject project)
    {
        tProject = project;
        tScopedStore = new TracePreferenceStore(tProject);
    }
    
	/**
	 * Returns early with a message if no project is bound. Otherwise the order matters. The static
	 * shell is assigned before the areas are built, so mode changes inside setDefaultSetting can
	 * resize it. setDefaultSetting runs only after all four create methods have made the widgets
	 * it writes.
	 */
	public void openShell(TableViewer viewer, Shell parentShell) {
		if(tProject == null) {
			TraceCommon.tMessageDialog("Project is null!", parentShell);
			return;
		}

		// APPLICATION_MODAL blocks input to the application's other windows while this is open.
		// open() at the end returns at once, so the caller does not wait for Save.
		shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
	
		shell.setText("Set Trace Configuration for " + tProject.getName());
		// The image belongs to this instance; the dispose listener below frees it and clears the
		// field when the shell closes.
		shellImage = ImageDescriptor.createFromURL(imageURL).createImage();
		shell.setImage(shellImage);
		
		shell.addDisposeListener(e -> {
			if (shellImage != null && !shellImage.isDisposed()) {
				shellImage.dispose();
				shellImage = null;
			}
		});
		
		shell.setLayout(new FillLayout(SWT.VERTICAL));
		
		
//	    New Composite		
		Composite composite = new Composite(shell, SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
	    composite.setLayoutData(layoutData);
	    
	    GridLayout layout = new GridLayout(1, false);
	    composite.setLayout(layout);
		
	    // Build order fixes the top-to-bottom order in the one-column grid: mode, settings, module
	    // addresses, bundle options, then the Save button.
	    createTraceModeArea(composite);
		createSettingArea(composite);
		createBufferConfigArea(composite);	

		createBundleConfigArea(composite);
		// Fills the widgets from the store and the hardware. It may resize the shell through a
		// mode change, but the size computed below overrides that for the first display.
		setDefaultSetting();

	    Button saveButton = new Button(composite, SWT.PUSH);
	    saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 10, 1));
	    saveButton.setText("  Save  ");
	    // A click and keyboard activation both select the button.
	    saveButton.addSelectionListener(new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent e) {
	    	// Saves before closing because closing disposes the widgets that saveSetting reads.
	    	saveSetting();	
	        shell.close();
	      }
	    });
	    
	    Point preferredSize = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	    // Width is at least 620 pixels, and height is the packed composite height plus 40 for the
	    // trim. Example: a preferred size of 580x360 gives 620x400.
	    int width = Math.max(620, preferredSize.x + 20);
	    int height = preferredSize.y + 40;
	    
	    
	    shell.setSize(width, height);
	    
	    // center the shell
	    Rectangle parentBounds = parentShell.getBounds();
	    Rectangle shellBounds = shell.getBounds();
	    // Centers on the parent. A parent at x=100 with width 1000 and a 620-wide shell gives x =
	    // 100 + (1000-620)/2 = 290, and the same is done vertically. A shell larger than its
	    // parent ends up above or left of the parent's origin.
	    shell.setLocation(parentBounds.x + (parentBounds.width - shellBounds.width) / 2,
	                      parentBounds.y + (parentBounds.height - shellBounds.height) / 2);
	    
		shell.open();
	}

	
    /**
     * Adds the two mode radios. ATB2AXI starts selected until setDefaultSetting applies the
     * detected or stored mode.
     */
    private static void createTraceModeArea (Composite composite) {
        Group modeGroup = new Group(composite, SWT.NONE);
        modeGroup.setText("Trace Mode");
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        modeGroup.setLayoutData(layoutData);

        GridLayout layout = new GridLayout(2, false);
        modeGroup.setLayout(layout);


        atb2axiRadioButton = new Button(modeGroup, SWT.RADIO);
        atb2axiRadioButton.setText("ATB2AXI Trace");
        atb2axiRadioButton.setToolTipText("Use ATB2AXI trace mode");
        layoutData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        atb2axiRadioButton.setLayoutData(layoutData);
        atb2axiRadioButton.setSelection(true);

        traceBundleRadioButton = new Button(modeGroup, SWT.RADIO);
        traceBundleRadioButton.setText("Trace bundle");
        traceBundleRadioButton.setToolTipText("Use Trace bundle mode with additional configuration");
        layoutData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        traceBundleRadioButton.setLayoutData(layoutData);

        // Both listeners read the bundle radio rather than the event source. The outcome is
        // therefore the same whichever radio fires, including the event a radio receives when it
        // is deselected.
        atb2axiRadioButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean isBundle = traceBundleRadioButton.getSelection();
                updateBundleConfigVisibility(isBundle);
            }
        });

        traceBundleRadioButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean isBundle = traceBundleRadioButton.getSelection();
                updateBundleConfigVisibility(isBundle);
            }
        });
    }

    /**
     * Shows or hides the bundle group and keeps related state in step. The exclude flag makes the
     * grid skip the hidden group so no empty gap remains, the address label names the mode's
     * config register, and the shell jumps to one of the two fixed heights. Each part is skipped
     * when its widget is missing or disposed.
     */
    private static void updateBundleConfigVisibility (boolean enabled) {
        if (traceBundleConfigGroup != null && !traceBundleConfigGroup.isDisposed()) {
            traceBundleConfigGroup.setVisible(enabled);
            // Relies on createBundleConfigArea having given the group a GridData; any other
            // layout-data type would fail this cast.
            GridData data = (GridData) traceBundleConfigGroup.getLayoutData();
            data.exclude = !enabled;
            // The parent must be laid out again for the new exclude value to take effect.
            traceBundleConfigGroup.getParent().layout();
            setBundleControlsEnabled(enabled);
        }

        if (traceaddrLabel != null && !traceaddrLabel.isDisposed()) {
            if (enabled) {
                traceaddrLabel.setText("Trace Bundle Config Addr:");
            } else {
                traceaddrLabel.setText("Trace ATB2AXI Config Addr:");
            }
        }

        if (shell != null && !shell.isDisposed()) {
            int newHeight = enabled ? SHELL_HEIGHT_BUNDLE : SHELL_HEIGHT_ATB2AXI;
            // Keeps the current width and replaces only the height; switching to bundle mode gives
            // the current width by 580.
            shell.setSize(shell.getSize().x, newHeight);
            shell.layout(true, true);
        }
    }

    /**
     * The four datatrace feature boxes are usable only while datatrace-en exists, is not disposed
     * and is checked. Otherwise all four are disabled, but they keep their checked state.
     */
    private static void updateDatatraceFeatureEnabled () {
        boolean datatraceEnabled = bundleDatatraceEnCheck != null
                && !bundleDatatraceEnCheck.isDisposed()
                && bundleDatatraceEnCheck.getSelection();

        if (bundleHasStoreCheck != null && !bundleHasStoreCheck.isDisposed()) {
            bundleHasStoreCheck.setEnabled(datatraceEnabled);
        }
        if (bundleHasLoadCheck != null && !bundleHasLoadCheck.isDisposed()) {
            bundleHasLoadCheck.setEnabled(datatraceEnabled);
        }
        if (bundleHasValueCheck != null && !bundleHasValueCheck.isDisposed()) {
            bundleHasValueCheck.setEnabled(datatraceEnabled);
        }
        if (bundleHasAddrCheck != null && !bundleHasAddrCheck.isDisposed()) {
            bundleHasAddrCheck.setEnabled(datatraceEnabled);
        }
    }

    /**
     * Enables or disables every bundle control. Each core-mask box is enabled only if requested
     * and its bit in trFunnelDisInput is 0: with trFunnelDisInput 0x0005, boxes 0 and 2 stay
     * disabled. datatrace-en also needs hwDatatraceSupported and is unchecked when that is false.
     * The final call overrides the enable state set above for the four feature boxes, so they
     * follow datatrace-en. Without it they would stay usable while datatrace is off.
     */
    private static void setBundleControlsEnabled (boolean enabled) {
        for (int i = 0; i < 16; i++) {
            if (bundleCoreMaskChecks[i] != null && !bundleCoreMaskChecks[i].isDisposed()) {
                int bitIndex = i;
                boolean isConfigurable = (trFunnelDisInput & (1 << bitIndex)) == 0;
                bundleCoreMaskChecks[i].setEnabled(enabled && isConfigurable);
            }
        }
        if (bundleTimestampDivCombo != null && !bundleTimestampDivCombo.isDisposed()) {
            bundleTimestampDivCombo.setEnabled(enabled);
        }
        if (bundleTimestampSrcCombo != null && !bundleTimestampSrcCombo.isDisposed()) {
            bundleTimestampSrcCombo.setEnabled(enabled);
        }
        if (bundleHasAddrCheck != null && !bundleHasAddrCheck.isDisposed()) {
            bundleHasAddrCheck.setEnabled(enabled);
        }
        if (bundleHasValueCheck != null && !bundleHasValueCheck.isDisposed()) {
            bundleHasValueCheck.setEnabled(enabled);
        }
        if (bundleHasLoadCheck != null && !bundleHasLoadCheck.isDisposed()) {
            bundleHasLoadCheck.setEnabled(enabled);
        }
        if (bundleHasStoreCheck != null && !bundleHasStoreCheck.isDisposed()) {
            bundleHasStoreCheck.setEnabled(enabled);
        }
        if (bundleDatatraceEnCheck != null && !bundleDatatraceEnCheck.isDisposed()) {
            bundleDatatraceEnCheck.setEnabled(enabled && hwDatatraceSupported);
            if (!hwDatatraceSupported) {
                bundleDatatraceEnCheck.setSelection(false);
            }
        }
        updateDatatraceFeatureEnabled();
    }

    /**
     * Builds the bundle group hidden and excluded from layout, for updateBundleConfigVisibility to
     * reveal. It holds a two-row core-mask grid, the timestamp source and divider combos, and five
     * datatrace check boxes whose order matches the bits used by getDatatraceHex and
     * setDatatraceFromHex.
     */
    private static void createBundleConfigArea (Composite composite) {
        traceBundleConfigGroup = new Group(composite, SWT.NONE);
        traceBundleConfigGroup.setText("Trace Bundle Configuration");
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        traceBundleConfigGroup.setLayoutData(layoutData);

        GridLayout layout = new GridLayout(2, false);
        traceBundleConfigGroup.setLayout(layout);

        Label coreMaskLabel = new Label(traceBundleConfigGroup, SWT.NONE);
        coreMaskLabel.setText("Core Mask:");
        coreMaskLabel.setToolTipText("Each bit represents a core. 1=enabled, 0=disabled. Click to toggle.");
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        coreMaskLabel.setLayoutData(layoutData);

        // Create nested composite for two rows: bit index row + checkbox row
        Composite coreMaskComposite = new Composite(traceBundleConfigGroup, SWT.NONE);
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        coreMaskComposite.setLayoutData(layoutData);
        GridLayout coreMaskLayout = new GridLayout(1, false);
        coreMaskLayout.marginWidth = 0;
        coreMaskLayout.marginHeight = 0;
        coreMaskLayout.verticalSpacing = 2;
        coreMaskComposite.setLayout(coreMaskLayout);

        // Row 1: Bit indices (16-1 from left to right)
        Composite bitIndexRow = new Composite(coreMaskComposite, SWT.NONE);
        bitIndexRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout bitIndexLayout = new GridLayout(16, true);
        bitIndexLayout.marginWidth = 0;
        bitIndexLayout.marginHeight = 0;
        bitIndexLayout.horizontalSpacing = 1;
        bitIndexRow.setLayout(bitIndexLayout);

        // Header labels run from 16 down to 1, so each label sits over the checkbox for bit i-1 in
        // the row below.
        for (int i = 16; i >= 1; i--) {
            Label bitIndex = new Label(bitIndexRow, SWT.CENTER);
            bitIndex.setText(String.valueOf(i));
            bitIndex.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
            bitIndex.setToolTipText("Core " + (i - 1));
        }

        // Row 2: 16 Checkboxes in one row
        Composite bitValueRow = new Composite(coreMaskComposite, SWT.NONE);
        bitValueRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout bitValueLayout = new GridLayout(16, true);
        bitValueLayout.marginWidth = 0;
        bitValueLayout.marginHeight = 0;
        bitValueLayout.horizontalSpacing = 1;
        bitValueRow.setLayout(bitValueLayout);

        // Creating the boxes from bit 15 down places bit 15 leftmost while keeping the array index
        // equal to the bit number that the mask helpers use.
        for (int i = 15; i >= 0; i--) {
            final int bitIndex = i;
            bundleCoreMaskChecks[i] = new Button(bitValueRow, SWT.CHECK);
            bundleCoreMaskChecks[i].setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
            bundleCoreMaskChecks[i].setToolTipText("Core " + (i + 1) + ": Check to enable");

            // Uses trFunnelDisInput as it stands at creation; setCoreMaskFromHex applies it again
            // when the stored mask loads. Both branches start unchecked, so a bit is on only once
            // it is loaded or clicked.
            boolean isConfigurable = (trFunnelDisInput & (1 << bitIndex)) == 0;
            if (isConfigurable) {
                // Configurable bit: default unchecked
                bundleCoreMaskChecks[i].setSelection(false);
                bundleCoreMaskChecks[i].setEnabled(true);
            } else {
                // Fixed bit: default unchecked and disabled (gray)
                bundleCoreMaskChecks[i].setSelection(false);
                bundleCoreMaskChecks[i].setEnabled(false);
            }

            bundleCoreMaskChecks[i].addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // If a selection still arrives for a locked bit, the check is reverted at
                    // once, so getCoreMaskHex never reports that bit.
                    if ((trFunnelDisInput & (1 << bitIndex)) != 0) {
                        // If trying to enable a fixed off bit, prevent it
                        bundleCoreMaskChecks[bitIndex].setSelection(false);
                    }
                }
            });
        }

    // Timestamp configuration
    Composite timestampComposite = new Composite(traceBundleConfigGroup, SWT.NONE);
    layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
    timestampComposite.setLayoutData(layoutData);
    // Four columns put everything on one row: source label, source combo, divider label, divider
    // combo.
    GridLayout timestampLayout = new GridLayout(4, false);
    timestampLayout.marginWidth = 0;
    timestampLayout.marginHeight = 0;
    timestampComposite.setLayout(timestampLayout);

    Label timestampSrcLabel = new Label(timestampComposite, SWT.NONE);
    timestampSrcLabel.setText("Timestamp Src :");
    timestampSrcLabel.setToolTipText("Select timestamp source");
    layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    timestampSrcLabel.setLayoutData(layoutData);
    bundleTimestampSrcCombo = new Combo(timestampComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
    // Each item's position equals its encoded value 0 to 3, which getTimestampHex reads through
    // getSelectionIndex.
    bundleTimestampSrcCombo.setItems(new String[]{"0: none-timestamp", "1: cpu-timestamp", "2: funnel-timestamp", "3: external-timestamp"});
    bundleTimestampSrcCombo.select(0);
    layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    bundleTimestampSrcCombo.setLayoutData(layoutData);

    Label timestampDivLabel = new Label(timestampComposite, SWT.NONE);
    timestampDivLabel.setText("Div :");
    timestampDivLabel.setToolTipText("Prescale timestamp clock by 2^2n");
    layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    timestampDivLabel.setLayoutData(layoutData);
    bundleTimestampDivCombo = new Combo(timestampComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
    // Index n means a prescale of 4^n (2^2n), so index 2 shows 16x; the index is what gets stored,
    // not the factor.
    bundleTimestampDivCombo.setItems(new String[]{"0: 1x", "1: 4x", "2: 16x", "3: 64x"});
    bundleTimestampDivCombo.select(0);
    layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    bundleTimestampDivCombo.setLayoutData(layoutData);
    // Datatrace configuration
    Label datatraceLabel = new Label(traceBundleConfigGroup, SWT.NONE);
    datatraceLabel.setText("Datatrace:");
    datatraceLabel.setToolTipText("[4]:has-store, [3]:has-load, [2]:has-value, [1]:has-addr, [0]:datatrace-en");
    layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
    datatraceLabel.setLayoutData(layoutData);

    Composite datatraceComposite = new Composite(traceBundleConfigGroup, SWT.NONE);
    layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
    datatraceComposite.setLayoutData(layoutData);
    // Five columns keep the boxes in bit order, 4 down to 0, from left to right.
    GridLayout datatraceLayout = new GridLayout(5, false);
    datatraceLayout.marginWidth = 0;
    datatraceLayout.marginHeight = 0;
    datatraceComposite.setLayout(datatraceLayout);

    bundleHasStoreCheck = new Button(datatraceComposite, SWT.CHECK);
    bundleHasStoreCheck.setText("has-store");
    bundleHasStoreCheck.setToolTipText("Bit 4: has-store");

    bundleHasLoadCheck = new Button(datatraceComposite, SWT.CHECK);
    bundleHasLoadCheck.setText("has-load");
    bundleHasLoadCheck.setToolTipText("Bit 3: has-load");

    bundleHasValueCheck = new Button(datatraceComposite, SWT.CHECK);
    bundleHasValueCheck.setText("has-value");
    bundleHasValueCheck.setToolTipText("Bit 2: has-value");

    bundleHasAddrCheck = new Button(datatraceComposite, SWT.CHECK);
    bundleHasAddrCheck.setText("has-addr");
    bundleHasAddrCheck.setToolTipText("Bit 1: has-addr");

    bundleDatatraceEnCheck = new Button(datatraceComposite, SWT.CHECK);
    bundleDatatraceEnCheck.setText("datatrace-en");
    bundleDatatraceEnCheck.setToolTipText("Bit 0: datatrace-en");

    // Only datatrace-en has a listener; toggling it enables or disables the four feature boxes.
    bundleDatatraceEnCheck.addSelectionListener(new SelectionListener() {
        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            updateDatatraceFeatureEnabled();
        }
    });

    // Initially hide the bundle configuration
    traceBundleConfigGroup.setVisible(false);
    // Exclude must be set together with hiding, or the grid still reserves the group's space.
    GridData groupData = (GridData) traceBundleConfigGroup.getLayoutData();
    groupData.exclude = true;
    }



	/**
	 * The trace-control listener calls updateTraceConfigTextEnabled, which needs the text fields
	 * from createBufferConfigArea. That area is built right after this one, before the shell
	 * opens, so user clicks always find those fields.
	 */
	private static void createSettingArea (Composite composite) {
		Group settingsGroup = new Group(composite, SWT.NONE);
		settingsGroup.setText("Settings");
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		settingsGroup.setLayoutData(layoutData);
		GridLayout layout = new GridLayout(1, false);
		settingsGroup.setLayout(layout);
		
		traceCoreNeedCheckButton = new Button(settingsGroup, SWT.CHECK);
		traceCoreNeedCheckButton.setText("Check core support for Trace");
		traceCoreNeedCheckButton.setToolTipText("If configured,a check will be performed before starting the trace.");
		layoutData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		traceCoreNeedCheckButton.setLayoutData(layoutData);
		traceCoreNeedCheckButton.setSelection(true);
		
		traceControlCheck = new Button(settingsGroup, SWT.CHECK);
		traceControlCheck.setText("Trace need to be configured");
		traceControlCheck.setToolTipText("If configured, trace will use the following configuration");
		layoutData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		traceControlCheck.setLayoutData(layoutData);
		traceControlCheck.setSelection(true);
		traceControlCheck.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enabled = traceControlCheck.getSelection();	
				updateTraceConfigTextEnabled(enabled);	
			}		
		});
	}

	/**
	 * Requires all four widgets to have been created; none is null-checked here. Disabling keeps
	 * their text and selection, so saveSetting still stores them.
	 */
	private static void updateTraceConfigTextEnabled (boolean enabled) {

		traceAddrText.setEnabled(enabled);
		bufferAddrText.setEnabled(enabled);
		bufferSizeText.setEnabled(enabled);
		traceWrapButton.setEnabled(enabled);
	}

	/**
	 * Loads the store into the widgets and must run only once all areas exist. The wrap box is
	 * checked only when the stored string is exactly "1".
	 */
	private static void setDefaultSetting () {
        traceCoreNeedCheckButton.setSelection(tScopedStore.getTraceCheckPreferenceStore());
        traceControlCheck.setSelection(tScopedStore.getTraceControlPreferenceStore());
        traceAddrText.setText(tScopedStore.getTraceAddrPreferenceStore());
        bufferAddrText.setText(tScopedStore.getTraceBufferAddrPreferenceStore());
        bufferSizeText.setText(tScopedStore.getTraceBufferSizePreferenceStore());

        String wrapValue = tScopedStore.getTraceWrapCountPreferenceStore();
        boolean wrapOn=false;
        if(wrapValue.equals("1"))
        {
        	wrapOn = true;
        }
		traceWrapButton.setSelection(wrapOn);
        
		// Enable the config fields according to the loaded control setting
		updateTraceConfigTextEnabled(traceControlCheck.getSelection());

        // Try to detect from CPU first, then fall back to preference store
        String detectedMode = null;
        // detectTraceModeFromCpu is an instance method, so a second instance is made for it. Its
        // constructor rebinds the static project to the same project and replaces tScopedStore
        // with a new store for it. The result is null when there is no session, the target is
        // running, or detection fails.
        TraceGDBSettingDialog tempDialog = new TraceGDBSettingDialog(tProject);
        detectedMode = tempDialog.detectTraceModeFromCpu();

        if(detectedMode != null)
        {
            // CPU detection succeeded - trace location fields stay as loaded
            // from the preference store; only refresh datatrace support.
            if (tScopedStore != null) {
                hwDatatraceSupported = tScopedStore.getTraceHwDatatraceSupportPreferenceStore();
            }
        }

        // A hardware result wins when there is one; otherwise the stored mode is used, and any
        // value other than "bundle" selects ATB2AXI.
        String modeType = (detectedMode != null) ? detectedMode : tScopedStore.getTraceModeTypePreferenceStore();

        // Both radios are set explicitly because setSelection on one SWT radio does not clear its
        // sibling. updateBundleConfigVisibility is called directly because setSelection fires no
        // listener.
        if("bundle".equals(modeType))
        {
            traceBundleRadioButton.setSelection(true);
            atb2axiRadioButton.setSelection(false);
            updateBundleConfigVisibility(true);
        }
        else
        {
            atb2axiRadioButton.setSelection(true);
            traceBundleRadioButton.setSelection(false);
            updateBundleConfigVisibility(false);
        }

        // Set bundle configuration from the preference store,
        // reloading if all core mask bits come out off
        setCoreMaskFromHex(tScopedStore.getTraceBundleCoreMaskPreferenceStore());
        // If core mask is all 0, try reloading from preference store directly
        boolean hasValidConfig = false;
        for (int i = 0; i < 16; i++) {
            if (bundleCoreMaskChecks[i] != null && !bundleCoreMaskChecks[i].isDisposed() && bundleCoreMaskChecks[i].getSelection()) {
                hasValidConfig = true;
                break;
            }
        }
        if (!hasValidConfig) {
            setCoreMaskFromHex(tScopedStore.getTraceBundleCoreMaskPreferenceStore());
        }
        // One stored value carries both timestamp fields: the divider in bits 7:4 and the source
        // in bits 3:0.
        setBundleTimestampFromHex(tScopedStore.getTraceBundleTimestampDivPreferenceStore());
        String datatraceHex = tScopedStore.getTraceBundleDatatracePreferenceStore();
        setDatatraceFromHex(datatraceHex);
	}

	/**
	 * Reads the persisted mode and does not depend on any open widget; returns "atb2axi" only when
	 * no store has been made.
	 */
	public String getSavedModeType() {
        if (tScopedStore != null) {
            return tScopedStore.getTraceModeTypePreferenceStore();
        }
        return "atb2axi";
    }

	/**
	 * Collects what it can into a map keyed modeType, tsSize, coreMask, trFunnelDisInput and
	 * hwDatatraceSupport. The map is empty when there is no project or session. The config keys
	 * appear only for bundle mode with a non-null result. Unlike detectTraceModeFromCpu, this does
	 * not check that the target is halted. Any exception ends collection and returns the entries
	 * gathered so far.
	 */
	public java.util.Map<String, Object> detectAllHardwareConfig() {
        java.util.Map<String, Object> result = new java.util.HashMap<>();
        if (tProject == null) {
            return result;
        }
        String sessionId = getCurrentDebugSessionId();
        if (sessionId == null) {
            return result;
        }
        try {
            org.talvevan.ide.tools.trace.service.TraceGdbService service =
                org.talvevan.ide.tools.trace.service.TraceGdbService.getInstance();

            String mode = service.detectTraceMode(tProject.getName(), sessionId);
            if (mode != null) {
                result.put("modeType", mode);
            }

            if ("bundle".equals(mode)) {
                org.talvevan.ide.tools.trace.service.TraceGdbService.TraceConfigResult config =
                    service.detectTraceConfig(tProject.getName(), sessionId);
                if (config != null) {
                    result.put("tsSize", config.tsSize);
                    result.put("coreMask", config.coreMask);
                    result.put("trFunnelDisInput", config.trFunnelDisInput);
                }
            }

            if (tScopedStore != null) {
                // This entry comes from the store, not from a hardware read. It is added after the
                // hardware queries, so it is missing only when one of them throws or no store
                // exists.
                result.put("hwDatatraceSupport",
                    tScopedStore.getTraceHwDatatraceSupportPreferenceStore());
            }
        } catch (Exception e) {
            // fail silently
        }
        return result;
    }

	/**
	 * Compares stored settings with detectAllHardwareConfig and returns one readable line per
	 * difference. An empty list means no difference was found or nothing could be detected.
	 * Example: the CPU reports bundle while the store holds atb2axi, giving "Trace Mode:
	 * CPU=bundle, Config=atb2axi".
	 */
	public java.util.List<String> validateConfigAgainstHardware() {
        java.util.List<String> mismatches = new java.util.ArrayList<>();
        if (tProject == null || tScopedStore == null) {
            return mismatches;
        }

        java.util.Map<String, Object> hwConfig = detectAllHardwareConfig();
        if (hwConfig.isEmpty()) {
            return mismatches; // skip validation if cannot detect
        }

        // Check Trace Mode
        String savedMode = tScopedStore.getTraceModeTypePreferenceStore();
        Object hwMode = hwConfig.get("modeType");
        if (hwMode != null && !hwMode.equals(savedMode)) {
            mismatches.add("Trace Mode: CPU=" + hwMode + ", Config=" + savedMode);
        }

        // Check TS Size
        if ("bundle".equals(savedMode)) {
            int savedTsSize = tScopedStore.getTraceTSSizePreferenceStore();
            Object hwTsSize = hwConfig.get("tsSize");
            if (hwTsSize != null && hwTsSize instanceof Integer) {
                int hwTsSizeVal = (Integer) hwTsSize;
                if (hwTsSizeVal > 0 && hwTsSizeVal != savedTsSize) {
                    mismatches.add("TS Size: CPU=" + hwTsSizeVal + ", Config=" + savedTsSize);
                }
            }
        }

        return mismatches;
    }

    /**
     * Trace bundle detection cache, keyed by debug session and trace address.
     * The helpers below are currently not called, so the cache stays empty.
     */
    private static String sCachedDetectSessionId;
    private static String sCachedDetectTraceAddr;
    private static org.talvevan.ide.tools.trace.service.TraceGdbService.TraceConfigResult
            sCachedBundleConfig;
    private static boolean sCachedBundleDetectFailed;

    @SuppressWarnings("unused")
    private static boolean isBundleDetectCacheValid (String sessionId) {
        if (sessionId == null || sCachedBundleConfig == null
                || sCachedBundleConfig.tsSize <= 0) {
            return false;
        }
        if (!sessionId.equals(sCachedDetectSessionId)) {
            return false;
        }
        if (tScopedStore == null || sCachedDetectTraceAddr == null) {
            return false;
        }
        return sCachedDetectTraceAddr.equals(tScopedStore.getTraceAddrPreferenceStore());
    }

    @SuppressWarnings("unused")
    private static boolean isBundleDetectFailureCached (String sessionId) {
        if (sessionId == null || !sCachedBundleDetectFailed) {
            return false;
        }
        if (!sessionId.equals(sCachedDetectSessionId)) {
            return false;
        }
        if (tScopedStore == null || sCachedDetectTraceAddr == null) {
            return false;
        }
        return sCachedDetectTraceAddr.equals(tScopedStore.getTraceAddrPreferenceStore());
    }

    @SuppressWarnings("unused")
    private static void cacheBundleDetectResult (String sessionId,
            org.talvevan.ide.tools.trace.service.TraceGdbService.TraceConfigResult config) {
        sCachedDetectSessionId = sessionId;
        sCachedDetectTraceAddr = (tScopedStore != null)
            ? tScopedStore.getTraceAddrPreferenceStore() : null;
        sCachedBundleConfig = config;
        sCachedBundleDetectFailed = false;
    }

    @SuppressWarnings("unused")
    private static void cacheBundleDetectFailure (String sessionId) {
        sCachedDetectSessionId = sessionId;
        sCachedDetectTraceAddr = (tScopedStore != null)
            ? tScopedStore.getTraceAddrPreferenceStore() : null;
        sCachedBundleConfig = null;
        sCachedBundleDetectFailed = true;
    }

    /**
     * Finds the execution context behind the first element of the window's active debug selection
     * by walking up the DSF context tree. Returns null when there is no window, when the selection
     * is not a DSF view-model element, or when any step throws.
     */
    private static org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext
            getCurrentExecutionContext () {
        try {
            final org.eclipse.ui.IWorkbenchWindow window =
                org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window == null) {
                return null;
            }
            org.eclipse.debug.ui.contexts.IDebugContextService contextService =
                org.eclipse.debug.ui.DebugUITools.getDebugContextManager().getContextService(window);
            org.eclipse.jface.viewers.ISelection selection = contextService.getActiveContext();
            if (!(selection instanceof org.eclipse.jface.viewers.IStructuredSelection)) {
                return null;
            }
            Object first = ((org.eclipse.jface.viewers.IStructuredSelection) selection)
                .getFirstElement();
            if (!(first instanceof org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext)) {
                return null;
            }
            org.eclipse.cdt.dsf.datamodel.IDMContext dmc =
                ((org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext) first).getDMContext();
            if (dmc == null) {
                return null;
            }
            return org.eclipse.cdt.dsf.datamodel.DMContexts.getAncestorOfType(dmc,
                org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only if a session with this id exists, the selected context resolves, and the session's
     * run-control service reports that context suspended. Every failure, including an exception,
     * returns false, so callers treat an unknown state as running.
     */
    private static boolean isTargetSuspended (String sessionId) {
        if (sessionId == null) {
            return false;
        }
        org.eclipse.cdt.dsf.service.DsfSession session =
            org.eclipse.cdt.dsf.service.DsfSession.getSession(sessionId);
        org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext execDmc =
            getCurrentExecutionContext();
        if (session == null || execDmc == null) {
            return false;
        }
        org.eclipse.cdt.dsf.service.DsfServicesTracker tracker = null;
        try {
            // A tracker is built on each call and disposed in finally, which releases its service
            // references on every path, including the early return.
            tracker = new org.eclipse.cdt.dsf.service.DsfServicesTracker(
                org.osgi.framework.FrameworkUtil.getBundle(TraceGDBSettingDialog.class).getBundleContext(),
                sessionId);
            org.eclipse.cdt.dsf.debug.service.IRunControl runControl =
                tracker.getService(org.eclipse.cdt.dsf.debug.service.IRunControl.class);
            if (runControl == null) {
                return false;
            }
            return runControl.isSuspended(execDmc);
        } catch (Exception e) {
            Logging.sys("[isTargetSuspended] cannot query run-control state: " + e.getMessage());
            return false;
        } finally {
            if (tracker != null) {
                tracker.dispose();
            }
        }
    }

    private static boolean canDetectHardware () {
        String sessionId = getCurrentDebugSessionId();
        if (sessionId == null) {
            Logging.sys("[canDetectHardware] skip detection: no active debug session.");
            return false;
        }
        if (!isTargetSuspended(sessionId)) {
            Logging.sys("[canDetectHardware] skip detection: target is RUNNING. "
                + "Halt the target, then reopen Trace Setting to refresh hardware values.");
            return false;
        }
        return true;
    }

	/**
	 * Asks the trace service for the mode only when a debug session is active and halted, and
	 * returns null otherwise or on any exception. On a non-null result, hwDatatraceSupported is
	 * refreshed from the store, so the datatrace-en enable rule uses the latest stored value.
	 */
	public String detectTraceModeFromCpu() {
        if (tProject == null) {
            return null;
        }
        String sessionId = getCurrentDebugSessionId();
        if (sessionId == null) {
            return null;
        }
        // Hardware is only queried when the target is halted. When running,
        // return null so callers fall back to the values persisted in the
        // preference store.
        if (!isTargetSuspended(sessionId)) {
            Logging.sys("[detectTraceModeFromCpu] target is running - skip hardware detection, "
                + "using saved preference values.");
            return null;
        }
        try {
            org.talvevan.ide.tools.trace.service.TraceGdbService service =
                org.talvevan.ide.tools.trace.service.TraceGdbService.getInstance();
            String detectedMode = service.detectTraceMode(tProject.getName(), sessionId);
            if (detectedMode != null) {
                // Refresh hardware datatrace support at the same time
                hwDatatraceSupported = tScopedStore.getTraceHwDatatraceSupportPreferenceStore();
            }
            return detectedMode;
        } catch (Exception e) {
            return null;
        }
    }

	private static void saveDetectedBundleConfig(
            org.talvevan.ide.tools.trace.service.TraceGdbService.TraceConfigResult config) {
        trFunnelDisInput = config.trFunnelDisInput;
        tScopedStore.setTraceTSSizePreferenceStore(config.tsSize);
        // trIndexWidth is stored verbatim
        tScopedStore.setTraceHartDatatracePreferenceStore(config.trIndexWidth);
        tScopedStore.setTraceContextSizePreferenceStore(config.contextSize);

        // Store bundle version and replace the low byte of the decode mode
        // with the detected bundle decode mode; higher bits stay unchanged.
        if (config.bundleDecodeMode >= 0) {
            tScopedStore.setTraceBundleVersionPreferenceStore(config.bundleVersion);
            int featureBits = tScopedStore.getTraceDecodeModePreferenceStore() & 0xFFFFFF00;
            tScopedStore.setTraceDecodeModePreferenceStore(featureBits | config.bundleDecodeMode);
            Logging.sys("[saveDetectedBundleConfig] bundleVersion=" + config.bundleVersion
                + " -> decodeMode low8=0x" + Integer.toHexString(config.bundleDecodeMode));
        }
    }

    /**
     * Walks the same selection as getCurrentExecutionContext, but returns the id of a DSF session
     * that is still registered. Returns null if the session has ended or anything fails.
     */
    private static String getCurrentDebugSessionId () {
        try {
            final org.eclipse.ui.IWorkbenchWindow window =
                org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window == null) {
                return null;
            }
            org.eclipse.debug.ui.contexts.IDebugContextService contextService =
                org.eclipse.debug.ui.DebugUITools.getDebugContextManager().getContextService(window);
            org.eclipse.jface.viewers.ISelection selection = contextService.getActiveContext();
            if (!(selection instanceof org.eclipse.jface.viewers.IStructuredSelection)) {
                return null;
            }
            org.eclipse.jface.viewers.IStructuredSelection ss =
                (org.eclipse.jface.viewers.IStructuredSelection) selection;
            Object first = ss.getFirstElement();
            if (!(first instanceof org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext)) {
                return null;
            }
            org.eclipse.cdt.dsf.datamodel.IDMContext dmc =
                ((org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext) first).getDMContext();
            if (dmc == null) {
                return null;
            }
            org.eclipse.cdt.dsf.service.DsfSession session =
                org.eclipse.cdt.dsf.service.DsfSession.getSession(dmc.getSessionId());
            return session == null ? null : session.getId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses hex with an optional 0x or 0X prefix; null, empty or unparsable input gives 0.
     * Examples: "0x1F" gives 31, "ff" gives 255 and "0xZZ" gives 0. Integer.parseInt rejects
     * values above 0x7FFFFFFF, so "0xFFFFFFFF" also gives 0.
     */
    private static int parseHexValue (String hexStr) {
        if (hexStr == null || hexStr.isEmpty()) {
            return 0;
        }
        try {
            if (hexStr.startsWith("0x") || hexStr.startsWith("0X")) {
                return Integer.parseInt(hexStr.substring(2), 16);
            } else {
                return Integer.parseInt(hexStr, 16);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Bits 4 to 0 map to has-store, has-load, has-value, has-addr and datatrace-en; higher bits
     * are ignored. Example: 0x13 checks has-store, has-addr and datatrace-en. These widgets are
     * not null-checked, so they must already exist.
     */
    private static void setDatatraceFromHex(String hexStr) {
        int value = parseHexValue(hexStr);
        bundleHasStoreCheck.setSelection((value & 0x10) != 0);
        bundleHasLoadCheck.setSelection((value & 0x08) != 0);
        bundleHasValueCheck.setSelection((value & 0x04) != 0);
        bundleHasAddrCheck.setSelection((value & 0x02) != 0);
        bundleDatatraceEnCheck.setSelection((value & 0x01) != 0);
    }

    /**
     * Inverse of setDatatraceFromHex, written as uppercase hex with a 0x prefix and no padding:
     * has-load plus datatrace-en gives 0x9.
     */
    private static String getDatatraceHex() {
        int value = 0;
        if (bundleHasStoreCheck.getSelection()) {
            value |= 0x10;
        }
        if (bundleHasLoadCheck.getSelection()) {
            value |= 0x08;
        }
        if (bundleHasValueCheck.getSelection()) {
            value |= 0x04;
        }
        if (bundleHasAddrCheck.getSelection()) {
            value |= 0x02;
        }
        if (bundleDatatraceEnCheck.getSelection()) {
            value |= 0x01;
        }
        return "0x" + Integer.toHexString(value).toUpperCase();
    }

    /**
     * Applies a mask to the sixteen boxes, bit i to box i, and ignores bits above 15. Bits locked
     * by trFunnelDisInput are forced off and disabled whatever the mask says. Example: mask 0x0F
     * with trFunnelDisInput 0x02 checks boxes 0, 2 and 3 and greys box 1.
     */
    private static void setCoreMaskFromHex(String hexStr) {
        int value = parseHexValue(hexStr);
        for (int i = 0; i < 16; i++) {
            if (bundleCoreMaskChecks[i] != null && !bundleCoreMaskChecks[i].isDisposed()) {
                int bitIndex = i;
                boolean isConfigurable = (trFunnelDisInput & (1 << bitIndex)) == 0;
                boolean isSelected = (value & (1 << bitIndex)) != 0;

                if (isConfigurable) {
                    // Configurable bit: set selection from config and enable
                    bundleCoreMaskChecks[i].setSelection(isSelected);
                    bundleCoreMaskChecks[i].setEnabled(true);
                    bundleCoreMaskChecks[i].setToolTipText("Core " + (i + 1) + ": Check to enable");
                } else {
                    // Fixed bit: always unchecked and disabled (gray)
                    bundleCoreMaskChecks[i].setSelection(false);  // Force unchecked
                    bundleCoreMaskChecks[i].setEnabled(false);
                    bundleCoreMaskChecks[i].setToolTipText("Core " + (i + 1) + " (not configurable)");
                }
            }
        }
    }

    /**
     * Builds the mask from the checked boxes; a missing or disposed box counts as 0. Boxes 0 and 3
     * checked gives 0x9.
     */
    private static String getCoreMaskHex() {
        int value = 0;
        for (int i = 0; i < 16; i++) {
            if (bundleCoreMaskChecks[i] != null && !bundleCoreMaskChecks[i].isDisposed() && bundleCoreMaskChecks[i].getSelection()) {
                value |= (1 << i);
            }
        }
        return "0x" + Integer.toHexString(value).toUpperCase();
    }

    /**
     * Relies on both read-only combos having a selection from 0 to 3, set when they were created.
     * Divider 2 with source 1 gives (2<<4)|1 = 0x21.
     */
    private static String getTimestampHex() {
        // Format: bits[7:4] Div, bits[3:0] Timestamp_Src
        int div = bundleTimestampDivCombo.getSelectionIndex();
        int src = bundleTimestampSrcCombo.getSelectionIndex();
        int value = (div << 4) | src;
        return "0x" + Integer.toHexString(value).toUpperCase();
    }

    /**
     * Splits the packed value back into its two parts; a nibble outside 0 to 3 selects item 0.
     * Example: 0x21 selects 16x and cpu-timestamp, while 0x50 gives divider 5, so 1x is chosen.
     */
    private static void setBundleTimestampFromHex(String hexStr) {
        int value = parseHexValue(hexStr);
        int div = (value >> 4) & 0xF;
        int src = value & 0xF;

        if (div >= 0 && div <= 3) {
            bundleTimestampDivCombo.select(div);
        } else {
            bundleTimestampDivCombo.select(0);
        }

        if (src >= 0 && src <= 3) {
            bundleTimestampSrcCombo.select(src);
        } else {
            bundleTimestampSrcCombo.select(0);
        }
    }

	/**
	 * Writes every widget value to the store and calls save() last to persist them. Booleans
	 * become "true" or "false", wrap becomes "1" or "0", and the mode becomes "bundle" or
	 * "atb2axi". Text fields are stored as shown; the focus-lost checks only show a message and do
	 * not stop this. Bundle values are stored in both modes.
	 */
	private static void saveSetting () {
		tScopedStore.setTraceCheckPreferenceStore(String.valueOf(traceCoreNeedCheckButton.getSelection()));
		tScopedStore.setTraceControlPreferenceStore(String.valueOf(traceControlCheck.getSelection()));
		tScopedStore.setTraceAddrPreferenceStore(traceAddrText.getText());
		tScopedStore.setTraceBufferAddrPreferenceStore(bufferAddrText.getText());
		tScopedStore.setTraceBufferSizePreferenceStore(bufferSizeText.getText());
		String wrapValue = traceWrapButton.getSelection()?"1":"0";
		tScopedStore.setTraceWrapCountPreferenceStore(wrapValue);

		String modeType = traceBundleRadioButton.getSelection() ? "bundle" : "atb2axi";
		tScopedStore.setTraceModeTypePreferenceStore(modeType);

		String coreMaskHex = getCoreMaskHex();
		Logging.sys("[saveSetting] Saving Core Mask: " + coreMaskHex + ", trFunnelDisInput=0x" + Integer.toHexString(trFunnelDisInput));
		tScopedStore.setTraceBundleCoreMaskPreferenceStore(coreMaskHex);
		// Packs the divider and source into the single divider entry, matching
		// setBundleTimestampFromHex.
		tScopedStore.setTraceBundleTimestampDivPreferenceStore(getTimestampHex());
		tScopedStore.setTraceBundleTimestampSrcPreferenceStore("");
		tScopedStore.setTraceBundleDatatracePreferenceStore(getDatatraceHex());
		tScopedStore.save();
	}
	
	/**
	 * Builds the address, size and wrap fields, plus a message bar spanning both columns. Each
	 * text field is checked against the pattern when it loses focus, which sets or clears the
	 * shared message.
	 */
	private static void createBufferConfigArea (Composite composite) {
		// Buffer Configuration Group
		Group bufferConfigGroup = new Group(composite, SWT.NONE);
		bufferConfigGroup.setText("Trace Module Configuration");
		
		// Needs a lowercase 0x prefix and at least one hex digit: "0x1000" passes, while "0X1000",
		// "1000" and "0x" fail. The size field uses the same rule, so decimal sizes are rejected.
		String traceConfigPattern = "^0x[0-9a-fA-F]+$";


		
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		bufferConfigGroup.setLayoutData(layoutData);
		GridLayout layout = new GridLayout(2, false);
		bufferConfigGroup.setLayout(layout);
		
		// traceaddrLabel defined as static, used to update text based on trace mode

		traceaddrLabel = new Label(bufferConfigGroup, SWT.NONE);
		traceaddrLabel.setText("Trace ATB2AXI Config Addr:");
		traceaddrLabel.setToolTipText("The starting address to store trace files,eg:0x10000000");
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		traceaddrLabel.setLayoutData(layoutData);
		
		traceAddrText = new Text(bufferConfigGroup, SWT.BORDER);
		traceAddrText.setFont(JFaceResources.getTextFont());
		traceAddrText.setToolTipText("The starting address to store trace files,eg:0x10000000");
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		traceAddrText.setLayoutData(layoutData);
		final Pattern pattern;
		pattern = Pattern.compile(traceConfigPattern);
		// Validate the field content when it loses focus
		traceAddrText.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// The message bar is created at the end of this method, but the listener runs only
				// later on focus loss, so the static fields are set by then. A valid entry in any
				// field clears the message, even if another field is still invalid.
				Matcher matcher = pattern.matcher(traceAddrText.getText());
				if(matcher.matches())
				{
					errorMessage.setText("");
					errorMsgBar.setVisible(false);
					// Runs only for a well-formed trace address, and only writes a log entry.
					autoDetectCoreMask();
				}
				else
				{
					errorMessage.setText("Please enter a valid Trace Addr");
					errorMsgBar.setVisible(true);
				}
			}				
		});
		
		
		Label bufferaddrLabel = new Label(bufferConfigGroup, SWT.NONE);
		bufferaddrLabel.setText("Trace Buffer Base Addr:");
		bufferaddrLabel.setToolTipText("Trace Controller Base Address,eg:0xf000000");
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		bufferaddrLabel.setLayoutData(layoutData);

		bufferAddrText = new Text(bufferConfigGroup, SWT.BORDER);
		bufferAddrText.setFont(JFaceResources.getTextFont());
		bufferAddrText.setToolTipText("Trace Controller Base Address,eg:0xf000000");
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		bufferAddrText.setLayoutData(layoutData);
		
		bufferAddrText.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				Matcher matcher = pattern.matcher(bufferAddrText.getText());
				if(matcher.matches())
				{
					errorMessage.setText("");
					errorMsgBar.setVisible(false);
				}
				else
				{
					errorMessage.setText("Please enter a valid Buffer Base Addr");
					errorMsgBar.setVisible(true);
				}
			}			
		});
		
		Label buffersizeLabel = new Label(bufferConfigGroup, SWT.NONE);
		buffersizeLabel.setText("Trace Buffer Size in Bytes:");
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		buffersizeLabel.setLayoutData(layoutData);

		bufferSizeText = new Text(bufferConfigGroup, SWT.BORDER);
		bufferSizeText.setFont(JFaceResources.getTextFont());
		bufferSizeText.setToolTipText("Buffer size to store trace files,eg:0x10000");
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		bufferSizeText.setLayoutData(layoutData);
		
		bufferSizeText.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				Matcher matcher = pattern.matcher(bufferSizeText.getText());
				if(matcher.matches())
				{
					errorMessage.setText("");
					errorMsgBar.setVisible(false);
				}
				else
				{
					errorMessage.setText("Please enter a valid Buffer Size");
					errorMsgBar.setVisible(true);
				}
			}	
		});
		
   
		Label wrapLabel = new Label(bufferConfigGroup, SWT.NONE);
		wrapLabel.setText("Trace Wrap:");
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		wrapLabel.setLayoutData(layoutData);

		traceWrapButton = new Button(bufferConfigGroup, SWT.CHECK);
		traceWrapButton.setText("Trace will be wrap back from Trace Base Address");
		traceWrapButton.setToolTipText(" Whether trace data is automatically looped back for overwriting");
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		traceWrapButton.setLayoutData(layoutData);
		// Checked by default; setDefaultSetting then overwrites it from the store.
		traceWrapButton.setSelection(true);
		// The single tool item acts as a one-line error label shared by all three text fields.
		errorMsgBar = new ToolBar(bufferConfigGroup, SWT.WRAP | SWT.RIGHT);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		errorMsgBar.setLayoutData(layoutData);
		errorMessage = new ToolItem(errorMsgBar, SWT.WRAP);
		errorMessage.setData(layoutData);
		errorMessage.setText("");
	}

    @Override
	public IAdaptable getElement() {
        return null;
    }

    @Override
	public void setElement(final IAdaptable element) {
    }


    @Override
	protected Control createContents(final Composite parent) {
    	return null;
    }

    /**
     * Returns the stored trace-control flag, not the checkbox, so it works while the dialog is
     * closed.
     */
    public boolean traceNeedConfigured()
    {
        return (tScopedStore.getTraceControlPreferenceStore()) ;
    }

    /**
     * True only when all four stored strings are empty: trace address, buffer address, buffer size
     * and wrap. Any single non-empty value gives false.
     */
    public boolean traceConfigsIsEmpty()
    {
		int count = 0;
		if(tScopedStore.getTraceAddrPreferenceStore().length()<=0)
		{
			count++;
		}
		
		if(tScopedStore.getTraceBufferAddrPreferenceStore().length()<=0)
		{
			count++;
		}
		
		if(tScopedStore.getTraceBufferSizePreferenceStore().length()<=0)
		{
			count++;
		}
		
		if(tScopedStore.getTraceWrapCountPreferenceStore().length()<=0)
		{
			count++;
		}
		
		if(count == 4)
		{
			return true;
		}else
		{
			return false;
		}
    }

    /**
     * Called when the user confirms a valid trace address.
     * Hardware detection is not performed here; only a log entry is written.
     */
    private static void autoDetectCoreMask () {
        // Bundle-config registers are readable only after the trace config
        // command is issued, so saved/default values are used here.
        Logging.sys("[autoDetectCoreMask] skipped: Trace Bundle Config Addr registers can only "
            + "be read AFTER the trace config command is issued; detection is deferred to doStartTrace().");
    }

    /**
     * Check if bundle mode is selected.
     */
    public boolean isBundleMode () {
        // Reads the live radio, so once the dialog is closed this returns false even if bundle was
        // saved; getSavedModeType gives the persisted mode.
        if (traceBundleRadioButton == null || traceBundleRadioButton.isDisposed()) {
            return false;
        }
        return traceBundleRadioButton.getSelection();
    }

     /**
     * Save detected trace configuration to the preference store.
     */
    public void saveTraceConfig (int tsSize, int trIndexWidth, int coreMask) {
        // Does nothing without a store. trIndexWidth goes into the hart datatrace entry, and the
        // mask is stored as uppercase hex: coreMask 10 is written as 0xA. Persists at once, unlike
        // the widget path, which waits for Save.
        if (tScopedStore != null) {
            tScopedStore.setTraceTSSizePreferenceStore(tsSize);
            // trIndexWidth is stored verbatim
            tScopedStore.setTraceHartDatatracePreferenceStore(trIndexWidth);
            tScopedStore.setTraceBundleCoreMaskPreferenceStore("0x" + Integer.toHexString(coreMask).toUpperCase());
            tScopedStore.save();
            Logging.sys("[TraceGDBSettingDialog] Saved tsSize=" + tsSize + ", trIndexWidth=" + trIndexWidth + ", coreMask=0x" + Integer.toHexString(coreMask) + " to preference store");
        }
    }
}
