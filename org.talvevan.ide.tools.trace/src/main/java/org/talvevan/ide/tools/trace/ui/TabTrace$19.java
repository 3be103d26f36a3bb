/*
 * Each page combo selection queues a table rebuild for the chosen page on the display.
 */
package org.talvevan.ide.tools.trace.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabTrace$19 extends SelectionAdapter {
    public void widgetSelected(final SelectionEvent event) {
        TabTrace.display.asyncExec(new TabTrace$19$1(this));
    }
}
