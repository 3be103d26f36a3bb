/*
 * Returns plain column texts for trace entries through ITableLabelProvider and answers exception
 * queries by record number. The project's exception entries are fetched once, in the constructor.
 * hasException, getExceptionEntry and classifyException all read that snapshot and treat a null
 * map as having no entries.
 */
package org.talvevan.ide.tools.trace.ui;

import java.util.Map;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.talvevan.ide.tools.trace.bfd.data.TraceEntity;
import org.talvevan.ide.tools.trace.bfd.data.exception.ExceptionEntry;
import org.talvevan.ide.tools.trace.bfd.data.exception.TraceException;
import org.talvevan.ide.tools.trace.bfd.data.exception.TraceExceptionManager;

/**
 * Table label provider for the trace table viewer.
 * Provides column texts for trace entries and access to the
 * recorded exceptions of the project.
 */
public class TraceTableLabelProvider extends LabelProvider implements ITableLabelProvider {

    private final String projectName;
    /**
     * Null when the project name is null or no exception manager exists for it, so every reader
     * checks it before use.
     */
    private Map<Integer, ExceptionEntry> exceptionMap;

    public TraceTableLabelProvider(String projectName) {
        this.projectName = projectName;
        loadExceptionMap();
    }

    private void loadExceptionMap() {
        if (projectName != null) {
            TraceException manager = TraceExceptionManager.getTraceException(projectName);
            exceptionMap = (manager != null) ? manager.getAllEntries() : null;
        }
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Elements that are not TraceEntity instances get an empty cell in every column.
        if (!(element instanceof TraceEntity)) {
            return "";
        }

        TraceEntity te = (TraceEntity) element;
        String columnText = "";

        // There is no default branch, so any column index other than 0 to 8 keeps the initial
        // empty string. Unlike TableViewerLabelProvider, there is no exception column 9.
        switch (columnIndex) {
            case 0:
                columnText = String.valueOf(te.getRecord());
                break;
            case 1:
                columnText = String.valueOf(te.getCoreId());
                break;
            case 2:
                columnText = te.getAddr();
                break;
            case 3:
                columnText = String.valueOf(te.getCPUClock());
                break;
            case 4:
                columnText = String.valueOf(te.getClockDiff());
                break;
            case 5:
                columnText = te.getInstructionCode();
                break;
            case 6:
                columnText = te.getInstruction();
                break;
            case 7:
                columnText = te.getFilePath();
                break;
            case 8:
                columnText = String.valueOf(te.getSourceLineNum());
                break;
        }

        return columnText;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        // No column ever shows an icon.
        return null;
    }

    /**
     * Check if a record has an exception.
     *
     * @param record the record number
     * @return true if the record has an exception
     */
    public boolean hasException(int record) {
        // Tests key presence only, so an entry whose exception flag is 0 still counts.
        if (exceptionMap != null && exceptionMap.containsKey(record)) {
            return true;
        }
        return false;
    }

    /**
     * Get exception information for a record.
     *
     * @param record the record number
     * @return the ExceptionEntry, or null if none
     */
    public ExceptionEntry getExceptionEntry(int record) {
        if (exceptionMap != null) {
            return exceptionMap.get(record);
        }
        return null;
    }

    /**
     * Classify the exception of a record.
     *
     * @param record the record number
     * @return 2 for an exception that is an interrupt, 1 for any other exception, 0 for none
     */
    public int classifyException(int record) {
        ExceptionEntry entry = getExceptionEntry(record);
        if (entry == null) {
            return 0;
        }

        // An exception flag of 1 without interrupt 1 always gives 1. For example, exception 1 with
        // interrupt 2 returns 1 here but 0 from TableViewerLabelProvider.classifyException.
        if (entry.getException() == 1 && entry.getInterrupt() == 1) {
            return 2;
        } else if (entry.getException() == 1) {
            return 1;
        }

        return 0;
    }
}
