/*
 * Advances the shared progress step by one and shows it on the progress bar while the step stays
 * below totalSteps and the bar is not disposed.
 */
package org.talvevan.ide.tools.trace.ui;

class TabTrace$22$1 implements Runnable {
    final TabTrace$22 parent;
    private final int totalSteps;

    TabTrace$22$1(final TabTrace$22 parent, final int totalSteps) {
        this.parent = parent;
        this.totalSteps = totalSteps;

    }

    @Override
    public void run() {
        TabTrace.currentStep++;
        if (TabTrace.currentStep < totalSteps && (TabTrace.progressBar != null && !TabTrace.progressBar.isDisposed())) {
            TabTrace.progressBar.setSelection(TabTrace.currentStep);
        }
    }
}
