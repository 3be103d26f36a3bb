/*
 * Creates the trace table viewer in one static call. buildTable makes a multi-selection,
 * full-row-select table with headers and grid lines, then adds columns, text cell editors with a
 * cell modifier, and the content provider, in that order. The two static arrays drive everything:
 * the column count, header texts, column properties and number of editors all come from them. No
 * label provider or input is set here, so callers must supply both before any rows appear.
 */
package org.talvevan.ide.tools.trace.ui;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.talvevan.ide.tools.trace.Messages;

/**
 * Builder utility for creating the trace instruction table viewer.
 * Encapsulates column definitions, editors, and content provider setup.
 * 
 */

public class TraceTableBuilder {

    /**
     * Column weights for the trace table.
     */
    private static final int[] COLUMN_WEIGHTS = {4, 6, 12, 8, 8, 8, 24, 24, 4};

    /**
     * Localized column header texts, also used as column properties.
     */
    private static final String[] COLUMN_KEYS = {
        Messages.getString("TabTrace.TableColumn_Record_Text"),
        Messages.getString("TabTrace.TableColumn_CoreId_Text"),
        Messages.getString("TabTrace.TableColumn_Addr_Text"),
        Messages.getString("TabTrace.TableColumn_CPU_Clock_Text"),
        Messages.getString("TabTrace.TableColumn_CPU_Clock_Diff_Text"),
        Messages.getString("TabTrace.TableColumn_Instruction_Code_Text"),
        Messages.getString("TabTrace.TableColumn_Instruction_Text"),
        Messages.getString("TabTrace.TableColumn_File_Text"),
        Messages.getString("TabTrace.TableColumn_File_Line_Text")
    };

    /**
     * Private constructor - utility class should not be instantiated.
     */
    private TraceTableBuilder() {
        // Utility class - no public constructor
    }

    /**
     * Build the trace table viewer with all necessary configuration.
     *
     * @param parent the parent composite (ViewForm)
     * @return the configured TableViewer
     */
    public static TableViewer buildTable(ViewForm parent) {
        TableViewer viewer = new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        Table table = viewer.getTable();
        table.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        setupColumns(viewer);
        setupCellEditors(viewer);
        setupContentProvider(viewer);

        return viewer;
    }

    /**
     * Setup table columns with headers and weights.
     *
     * @param viewer the table viewer
     */
    private static void setupColumns(TableViewer viewer) {
        Table table = viewer.getTable();
        TableLayout layout = new TableLayout();
        table.setLayout(layout);

        // Weights are relative shares of the table width and sum to 98. The instruction and file
        // columns get 24/98, about a quarter each, and the record column gets about 4 percent. The
        // loop runs over the weights but indexes COLUMN_KEYS, so both arrays must keep the same
        // length of 9.
        for (int i = 0; i < COLUMN_WEIGHTS.length; i++) {
            layout.addColumnData(new ColumnWeightData(COLUMN_WEIGHTS[i]));
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(COLUMN_KEYS[i]);
        }

        // Column properties reuse the localized headers, so the property names passed to the cell
        // modifier change with the locale.
        viewer.setColumnProperties(COLUMN_KEYS);
    }

    /**
     * Setup cell editors for the table.
     *
     * @param viewer the table viewer
     */
    private static void setupCellEditors(TableViewer viewer) {
        Table table = viewer.getTable();
        // Creates one single-line text editor per column, sized from COLUMN_KEYS, so editor index
        // i matches column i.
        CellEditor[] cellEditors = new CellEditor[COLUMN_KEYS.length];
        for (int i = 0; i < cellEditors.length; i++) {
            cellEditors[i] = new TextCellEditor(table, SWT.BORDER | SWT.SINGLE);
        }
        viewer.setCellEditors(cellEditors);
        viewer.setCellModifier(new MyCellModifier(viewer));
    }

    /**
     * Setup content provider for the table.
     *
     * @param viewer the table viewer
     */
    private static void setupContentProvider(TableViewer viewer) {
        viewer.setContentProvider(ArrayContentProvider.getInstance());
    }

    /**
     * Get column weights array.
     *
     * @return copy of column weights array
     */
    public static int[] getColumnWeights() {
        // Returns a copy so callers cannot change the shared array used for every table built
        // later.
        return COLUMN_WEIGHTS.clone();
    }

    /**
     * Get column keys array.
     *
     * @return copy of column keys array
     */
    public static String[] getColumnKeys() {
        return COLUMN_KEYS.clone();
    }
}
