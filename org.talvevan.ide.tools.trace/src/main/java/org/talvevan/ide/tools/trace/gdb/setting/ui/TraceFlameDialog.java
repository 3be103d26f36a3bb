/*
 * Asks the user to confirm decoding the trace into a flame graph file and, when that is allowed,
 * collects the CPU clock in MHz and converts it to Hz. The message area and the button bar both
 * call isFlameSupported, which reads the project's trace preferences: outside bundle mode the
 * graph is always allowed, and in bundle mode only timestamp sources 1 or 2 are. An unsupported
 * setup shows a warning, no frequency group and only a No button. buttonPressed records the choice
 * and the frequency before closing, and the static open wraps them in a Result for the caller.
 */
package org.talvevan.ide.tools.trace.gdb.setting.ui;

import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.talvevan.ide.tools.trace.gdb.setting.TracePreferenceStore;

public class TraceFlameDialog extends Dialog{
	private URL imageUrl = Platform.getBundle("org.talvevan.ide.tools.trace").getEntry("icons/trace.png");
	private IProject project;
	private String projectThreadId;
	private String hart;
	private Spinner spinnerCpuMHz;  // 用户输入的 CPU 频率（MHz）
	/**
	 * Created in configureShell and disposed in close, so the dialog owns this image for as long
	 * as it is open.
	 */
	private Image shellImage;
	private boolean confirmed = false;
	private long cpuHz;

	public TraceFlameDialog(Shell shell, IProject project, String projectThreadId, String hart) {
		super(shell);
		this.project = project;
		this.projectThreadId = projectThreadId;
		this.hart = hart;
		// No resize flag is passed, so the window keeps the size computed from its contents and
		// blocks the other application windows while open.
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Generate Flame Graph");
		if(imageUrl != null) {
			ImageDescriptor desc = ImageDescriptor.createFromURL(imageUrl);
			shellImage = desc.createImage();
			shell.setImage(shellImage);
		}
	}
	
	@Override
	public boolean close() {
		if (shellImage != null && !shellImage.isDisposed()) {
			shellImage.dispose();
			shellImage = null;
		}
		return super.close();
	}
	
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        container.setFont(parent.getFont());

        // 检查时间戳源是否支持 Flame Graph
        boolean isSupported = isFlameSupported();

        // 显示消息（不支持时显示警告）
        Label messageLabel = new Label(container, SWT.WRAP);
        // The file name comes from the project name and the hart, so a project called demo and
        // hart 0 yield Debug/demo_0.gtef; without a project only the extension is named.
        if (isSupported) {
            messageLabel.setText("The program will decode the trace file and generate a " +
                (project == null ? "" : "Debug/" + project.getName() + "_" + hart) + ".gtef file. After decoding is complete, you can double-click the file to view the corresponding flame graph. You're aware of this, right?");
        } else {
            messageLabel.setText("Warning: Flame graph generation requires timestamp source to be \"1: cpu-timestamp\" or \"2: funnel-timestamp\".\n" +
                "Current timestamp source is \"" + getTimestampSourceText(getTimestampSource()) + "\".\n" +
                "Please change the timestamp source in Trace GDB Setting and try again.");
        }
        GridData labelData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        labelData.widthHint = 500;  // 设置一个合适的宽度
        labelData.horizontalIndent = 10;
        messageLabel.setLayoutData(labelData);

        // 仅当支持时显示 CPU 频率设置
        if (isSupported) {
            createSettingsGroup(container);
        }

        applyDialogFont(container);
        return container;
    }

    /**
     * 检查是否支持 Flame Graph（bundle 模式下时间戳源必须为 1 或 2）
     * @return true 如果支持，false 如果不支持
     */
    private boolean isFlameSupported() {
        // A failing preference read also ends here, because isBundleMode returns false on any
        // exception, and so the graph is offered.
        if (!isBundleMode()) {
            return true;  // 非 bundle 模式支持
        }
        int timestampSrc = getTimestampSource();
        return (timestampSrc == 1 || timestampSrc == 2);
    }

    /**
     * 辅助方法：检查是否为 bundle 模式
     * @return true 如果是 bundle 模式，false 否则
     */
    private boolean isBundleMode() {
        try {
            TracePreferenceStore preferenceStore = new TracePreferenceStore(project);
            return "bundle".equals(preferenceStore.getTraceModeTypePreferenceStore());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取 bundle 模式下的时间戳源
     * @return 时间戳源值（低 4 bit），如果不可用，则返回 0
     */
    private int getTimestampSource() {
        try {
            TracePreferenceStore preferenceStore = new TracePreferenceStore(project);
            String timestampHex = preferenceStore.getTraceBundleTimestampDivPreferenceStore();
            if (timestampHex != null && !timestampHex.isEmpty()) {
                // Both prefix cases are stripped before parsing in base 16, so 0x12 parses to 18,
                // and the mask below keeps 18 & 0xF = 2, the funnel source.
                int timestampValue = Integer.parseInt(timestampHex.replace("0x", "").replace("0X", ""), 16);
                return timestampValue & 0xF;  // 提取低 4 bit 的时间戳源
            }
        } catch (Exception e) {
            // 忽略异常，返回默认值
        }
        // An empty, missing or unparsable value falls through to 0, which in bundle mode makes the
        // graph unsupported.
        return 0;
    }

    /**
     * 辅助方法：获取时间戳源的文本描述（用于显示）
     * @param src 时间戳源值
     * @return 描述字符串
     */
    private String getTimestampSourceText(int src) {
        switch (src) {
            case 0: return "0: none-timestamp";
            case 1: return "1: cpu-timestamp";
            case 2: return "2: funnel-timestamp";
            case 3: return "3: external-timestamp";
            // Reached only for values 4 to 15, since the source is masked to four bits.
            default: return "unknown";
        }
    }

    /**
     * 创建 Settings 组（仅当支持时调用）
     * @param parent 父容器
     */
    private void createSettingsGroup(Composite parent) {
        Group settingsGroup = new Group(parent, SWT.NONE);
        settingsGroup.setText("Settings");
        settingsGroup.setLayout(new GridLayout(3, false));  // 3 列：标签、输入、单位
        settingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // 标签
        Label speedLabel = new Label(settingsGroup, SWT.NONE);
        speedLabel.setText("CPU Frequency (MHz):");
        speedLabel.setToolTipText("Set the CPU clock frequency for accurate timing in the flame graph.");
        speedLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        // 输入框：用 Spinner（整数输入，MHz 范围 1-2000）
        spinnerCpuMHz = new Spinner(settingsGroup, SWT.BORDER);
        // The range of 1 to 2000 keeps the Hz product at most 2,000,000,000, and the minimum of 1
        // rules out a zero frequency from the spinner.
        spinnerCpuMHz.setMinimum(1);
        spinnerCpuMHz.setMaximum(2000);
        spinnerCpuMHz.setIncrement(1);
        spinnerCpuMHz.setSelection(50);  // 默认 50 MHz
        spinnerCpuMHz.setToolTipText("CPU clock frequency in MHz. Value will be converted to Hz internally.");
        spinnerCpuMHz.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // KeyListener 阻止所有键盘输入
        spinnerCpuMHz.addKeyListener(new KeyAdapter() {
        	// With every key blocked, typed text never reaches the spinner, so its value changes
        	// only through its arrows.
        	@Override
            public void keyPressed(KeyEvent e) {
                // 阻止所有键盘事件（doit = false 使事件无效）
                e.doit = false;
            }
        });

        // 单位
        Label unitLabel = new Label(settingsGroup, SWT.NONE);
        unitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // JFace builds the dialog area before the button bar, and both read the preferences
        // through the same check, so the Yes button appears in exactly the same case as the
        // frequency group.
        if (isFlameSupported()) {
            createButton(parent, IDialogConstants.YES_ID, "Yes", true);
        }
        createButton(parent, IDialogConstants.NO_ID, "No", false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.YES_ID) {
            confirmed = true;
            // The long literal makes the multiplication run in long, so the default 50 MHz gives
            // 50,000,000 Hz; without a spinner, as in the unsupported case, the value is 0.
            cpuHz = (spinnerCpuMHz != null) ? spinnerCpuMHz.getSelection() * 1_000_000L : 0;
            setReturnCode(buttonId);
            close();
        } else if (buttonId == IDialogConstants.NO_ID) {
            confirmed = false;
            // No also captures the frequency, but callers get it inside an unconfirmed Result.
            cpuHz = (spinnerCpuMHz != null) ? spinnerCpuMHz.getSelection() * 1_000_000L : 0;
            setReturnCode(buttonId);
            close();
        }
    }
	
	/**
	 * 封装对话框结果
	 */
	public static class Result {
		private final boolean confirmed;
		private final long cpuHz;  // 转换为 Hz 的值

		public Result(boolean confirmed, long cpuHz) {
			this.confirmed = confirmed;
			this.cpuHz = cpuHz;
		}

		public boolean isConfirmed() {
			return confirmed;
		}

		public long getCpuHz() {
			return cpuHz;
		}
	}

	/**
	 * 显示对话框并返回结果
	 * @param parent 父 Shell
	 * @param project IProject
	 * @param projectThreadId 项目线程 ID
	 * @param hart the hart whose trace is decoded
	 * @return Result 对象，包含是否确认和 CPU Hz
	 */
	public static Result open(Shell parent, IProject project, String projectThreadId, String hart) {
		TraceFlameDialog dialog = new TraceFlameDialog(parent, project, projectThreadId, hart);
		int result = dialog.open();
		// Any return code other than YES_ID, including closing the window without a button, gives
		// an unconfirmed Result, and cpuHz then stays at its default 0 unless No set it.
		if (result == IDialogConstants.YES_ID) {  // 确认
			return new Result(true, dialog.cpuHz);  // 已通过 buttonPressed 设置
		} else {
			return new Result(false, dialog.cpuHz);  // 已通过 buttonPressed 设置
		}
	}
	
	@Deprecated // 旧方法
	public boolean isConfirmed() {
		return confirmed;
	}

	@Deprecated // 旧方法，返回 Spinner 中的值（MHz）
	public long getCpuHz() {
		// Unlike Result.getCpuHz, this returns the spinner's value in MHz, while the fallback
		// without a spinner is 100,000,000. Once the dialog is closed, it is the value that Yes or
		// No took from the spinner, or 0 when neither was pressed.
		if (spinnerCpuMHz != null && spinnerCpuMHz.isDisposed()) {
			return cpuHz / 1_000_000L;
		}
		return (spinnerCpuMHz != null) ? spinnerCpuMHz.getSelection() : 100_000_000L;
	}
}
