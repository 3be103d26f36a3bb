/*
 * Runs a downward search in the trace table for the search box text. Before searching, it lists
 * the text in the box's history if the text is not there yet.
 */
package org.talvevan.ide.tools.trace.ui;

class TabTrace$18$1 implements Runnable {
    final TabTrace$18 parent;
    private final String smsgString;

    TabTrace$18$1(final TabTrace$18 parent, final String smsgString) {
        this.parent = parent;
        this.smsgString = smsgString;

    }

    @Override
    public void run() {
        String keyWordString =TabTrace.toolItemSearch.getText();
        boolean exists_search=false;
        String[] list_search = TabTrace.toolItemSearch.getItems();
        for(String item: list_search) {
            if (item.equals(keyWordString)) {
                exists_search = true;
                break;
            }
        }
        if(!exists_search)
            TabTrace.toolItemSearch.add(keyWordString);
        if (keyWordString==null) {
            return ;
        }
        // The search stops here when the text equals smsgString, after the history has already
        // been updated.
        if (keyWordString.equals(smsgString)) {
            return ;
        }
        // "0x1a2b" becomes "1a2b"; text without the prefix is searched unchanged.
        if(keyWordString.startsWith("0x"))
            keyWordString = keyWordString.substring(2);
        TabTrace.tableTrace.searchDownLine(TabTrace.getProjectName(),TabTrace.viewer,keyWordString,TabTrace.combopage,TabTrace.rpage,TabTrace.rrow,TabTrace.parentShell);
    }
}
