package org.talvevan.ide.tools.trace.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Overlay composite holding one centred horizontal progress bar; it fills its parent's grid cell
 * and hides itself once the bar has run.
 */
public class MaskLayer extends Composite {
    private ProgressBar progressBar;

    public MaskLayer(Composite parent, int style) {
        // SWT.NO_BACKGROUND is added to whatever style the caller passes.
        super(parent, style | SWT.NO_BACKGROUND);

        setLayout(new GridLayout(1, false));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        setLayoutData(gridData);

        Color backgroundColor = new Color(getDisplay(), 100, 60, 128);
        setBackground(backgroundColor);
        setData(128);

        progressBar = new ProgressBar(this, SWT.HORIZONTAL);
        progressBar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
        progressBar.setMaximum(100); // Set maximum value to 100
    }

    /**
     * Shows or hides the mask layer. When it becomes visible, the progress bar
     * is run through once and the layer hides itself again.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Returns at once; the layer hides itself again about 1 s later.
            updateProgress();
        }
    }

    /**
     * Steps the progress bar from 0 to 100 in tenths, 100 ms per step,
     * and then hides the mask layer.
     */
    private void updateProgress() {
        // Eleven steps (0 to 10) run 100 ms apart from the display's timer, so the UI thread
        // keeps painting between them.
        for (int i = 0; i <= 10; i++) {
            final int step = i;
            getDisplay().timerExec(100 * i, () -> {
                if (!isDisposed()) {
                    progressBar.setSelection(step * 10);
                    // Close the mask layer here by setting its visibility to false
                    if (step == 10) {
                        setVisible(false);
                    }
                }
            });
        }
    }
}
