/*
 * Rebuilds the trace table for the page chosen in the page combo, passing the project's name,
 * binary and core ID along with the selected index.
 */
package org.talvevan.ide.tools.trace.ui;

class TabTrace$19$1 implements Runnable {
    final TabTrace$19 parent;

    TabTrace$19$1(final TabTrace$19 parent) {
        this.parent = parent;

    }

    @Override
    public void run() {
        int index = TabTrace.combopage.getSelectionIndex();
        TabTrace.tableTrace.createPartControl(TabTrace.getProjectName(), TabTrace.getProjectBinary(), TabTrace.viewer, TabTrace.getProjectCoreID(), index);
    }
}
