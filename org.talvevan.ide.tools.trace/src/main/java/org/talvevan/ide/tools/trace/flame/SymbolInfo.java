/*
 * Holds a symbol name and the program-counter range from startPC to endPC.
 */
package org.talvevan.ide.tools.trace.flame;

public class SymbolInfo {
    public String name;
    public long startPC;
    public long endPC;
    public SymbolInfo(String name, long startPC, long endPC) {
        this.name = name;
        this.startPC = startPC;
        this.endPC = endPC;
    }
}
