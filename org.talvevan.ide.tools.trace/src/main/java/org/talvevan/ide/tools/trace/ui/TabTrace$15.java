/*
 * Starts a downward trace search when Enter is pressed in the search box, queued with asyncExec so
 * the key handler returns before the search runs.
 */
package org.talvevan.ide.tools.trace.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class TabTrace$15 implements KeyListener {
    private final String smsgString;

    TabTrace$15(final String smsgString) {
        this.smsgString = smsgString;

    }

    @Override
    public void keyReleased(final KeyEvent event) {
    }

    @Override
    public void keyPressed(final KeyEvent event) {
        if (event.keyCode == SWT.CR) {
            TabTrace.display.asyncExec(new TabTrace$15$1(this, smsgString));
        }
    }
}
