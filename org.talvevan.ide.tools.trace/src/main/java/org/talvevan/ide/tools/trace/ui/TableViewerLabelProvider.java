/*
 * Supplies the text and background color for each trace table cell, reading the project's
 * exception records once when it is constructed. update sets the cell text through getColumnText
 * and then picks a background. A row whose record number is positive and present in the exception
 * map gets its color from getBackgroundForException. Every other row, and any element that is not
 * a TraceEntity, gets white. classifyException makes the same distinction as a number instead of a
 * color.
 */
package org.talvevan.ide.tools.trace.ui;

import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.talvevan.ide.tools.trace.bfd.data.TraceEntity;
import org.talvevan.ide.tools.trace.bfd.data.exception.ExceptionEntry;
import org.talvevan.ide.tools.trace.bfd.data.exception.TraceException;
import org.talvevan.ide.tools.trace.bfd.data.exception.TraceExceptionManager;

/**
 * Label provider for the trace table viewer.
 * Provides text and background colors for trace entries.
 * Rows of recorded exceptions are highlighted: exceptions that are interrupts
 * use the critical color, other exceptions use the warning color.
 */
public class TableViewerLabelProvider extends ColumnLabelProvider {

    /**
     * Keyed by record number and fixed at construction, so exceptions recorded later are not seen
     * by this instance. It is an empty map rather than null when the project has no exception
     * manager.
     */
    private final Map<Integer, ExceptionEntry> exceptionMap;

    public TableViewerLabelProvider(String projectName) {
        Objects.requireNonNull(projectName, "Project name must not be null");
        TraceException manager = TraceExceptionManager.getTraceException(projectName);
        this.exceptionMap = manager != null ? manager.getAllEntries() : Map.of();
    }

    private Color getColorNormal() {
        return getColor(SWT.COLOR_WHITE);
    }

    private Color getColorWarning() {
        return getColor(SWT.COLOR_YELLOW);
    }

    private Color getColorCritical() {
        return getColor(SWT.COLOR_GREEN);
    }

    /**
     * Prefers the display bound to the calling thread and falls back to the default display when
     * called off the UI thread. System colors are owned by the display, so callers must not
     * dispose the returned color.
     */
    private Color getColor(int systemColorId) {
        Display display = Display.getCurrent();
        if (display != null) {
            return display.getSystemColor(systemColorId);
        }
        display = Display.getDefault();
        return display != null ? display.getSystemColor(systemColorId) : null;
    }

    @Override
    public void update(ViewerCell cell) {
        super.update(cell);
        Object element = cell.getElement();
        if (element instanceof TraceEntity te) {
            String text = getColumnText(te, cell.getColumnIndex());
            cell.setText(text);

            // Records of zero or below are never highlighted, even if the map holds such a key.
            if (te.getRecord() > 0 && exceptionMap != null && exceptionMap.containsKey(te.getRecord())) {
                ExceptionEntry entry = exceptionMap.get(te.getRecord());
                Color bgColor = getBackgroundForException(entry);
                cell.setBackground(bgColor);
            } else {
                cell.setBackground(getColorNormal());
            }
        } else {
            cell.setText("");
            cell.setBackground(getColorNormal());
        }
    }

    public String getColumnText(TraceEntity te, int columnIndex) {
        return switch (columnIndex) {
            case 0 -> String.valueOf(te.getRecord());
            case 1 -> String.valueOf(te.getCoreId());
            case 2 -> te.getAddr().toString();
            case 3 -> String.valueOf(te.getCPUClock());
            case 4 -> String.valueOf(te.getClockDiff());
            case 5 -> te.getInstructionCode().toString();
            case 6 -> te.getInstruction().toString();
            case 7 -> te.getFilePath().toString();
            case 8 -> String.valueOf(te.getSourceLineNum());
            // Column 9 shows "1" for an entry flagged as an exception and stays blank otherwise.
            // Any index past it yields an empty string.
            case 9 -> te.getException() ? "1" : "";
            default -> "";
        };
    }

    private Color getBackgroundForException(ExceptionEntry entry) {
        if (entry == null) {
            return getColorNormal();
        }
        // An exception flag of 1 gives green when interrupt is 1 and yellow for any other
        // interrupt value. A flag other than 1 gives white.
        if (entry.getException() == 1) {
            if (entry.getInterrupt() == 1) {
                return getColorCritical();
            }
            return getColorWarning();
        }
        return getColorNormal();
    }

    /**
     * Returns 2 when exception and interrupt are both 1, and 1 when exception is 1 and interrupt
     * is 0. For example, exception 1 with interrupt 2 returns 0 here, although
     * getBackgroundForException colors that row yellow.
     */
    public static int classifyException(ExceptionEntry entry) {
        if (entry == null) {
            return 0;
        } else if (entry.getException() == 1 && entry.getInterrupt() == 1) {
            return 2;
        } else if (entry.getException() == 1 && entry.getInterrupt() == 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
