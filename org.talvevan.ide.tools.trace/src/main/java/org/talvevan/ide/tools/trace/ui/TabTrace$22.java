/*
 * Timer task that hands each tick to the UI thread via asyncExec, because the timer runs its tasks
 * on its own background thread.
 */
package org.talvevan.ide.tools.trace.ui;

import java.util.TimerTask;

class TabTrace$22 extends TimerTask {
    private final int totalSteps;

    TabTrace$22(final int totalSteps) {
        this.totalSteps = totalSteps;

    }

    @Override
    public void run() {
        TabTrace.display.asyncExec(new TabTrace$22$1(this, totalSteps));
    }
}
