/*
 * On selection, queues the upward search for the search box text on the display, passing along
 * smsgString for it to skip.
 */
package org.talvevan.ide.tools.trace.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabTrace$17 extends SelectionAdapter {
    private final String smsgString;

    TabTrace$17(final String smsgString) {
        this.smsgString = smsgString;

    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        TabTrace.display.asyncExec(new TabTrace$17$1(this, smsgString));
    }
}
