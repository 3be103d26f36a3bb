/*
 * Supplies a table's cell values from trace entries and accepts no changes to them. canModify
 * answers true for every cell, and getValue picks an entry field by comparing the column property
 * with localized column titles. modify does nothing, so an edited value is never written back.
 */
package org.talvevan.ide.tools.trace.ui;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.talvevan.ide.tools.trace.bfd.data.TraceEntity;
import org.talvevan.ide.tools.trace.Messages;

public class MyCellModifier implements ICellModifier {

    /**
     * Creates a new cell modifier. The viewer is not kept.
     *
     * @param viewer The TableViewer this modifier belongs to.
     */
    public MyCellModifier(TableViewer viewer) {
    }

    @Override
    public boolean canModify(Object element, String property) {
        // Determine whether the column content can be modified
        return true;
    }

    @Override
    public Object getValue(Object element, String property) {
        // The element must be a TraceEntity; any other type fails here with a ClassCastException.
        TraceEntity entity = (TraceEntity) element;
        // Properties are matched against the texts from Messages, so the viewer's column
        // properties must use the same localized titles, or the final branch throws.
        if (property.equals(
                Messages.getString(("TabTrace.TableColumn_Addr_Text")))) {
            return entity.getAddr();

        } else if (property.equals(
                Messages.getString(("TabTrace.TableColumn_CPU_Clock_Text")))) {
            return entity.getCPUClock();

        } else if (property.equals(
                Messages.getString(("TabTrace.TableColumn_Instruction_Code_Text")))) {
            return entity.getInstructionCode();

        } else if (property.equals(
                Messages.getString(("TabTrace.TableColumn_Instruction_Text")))) {
            return entity.getInstruction();

        } else if (property.equals(
                Messages.getString(("TabTrace.TableColumn_File_Text")))) {
            return entity.getFilePath();

        } else if (property.equals(
                Messages.getString(("TabTrace.TableColumn_File_Line_Text")))) {
            // The source line number is returned as text, so 42 becomes "42".
            return String.valueOf(entity.getSourceLineNum());

        } else {
            throw new RuntimeException("error :" + property);
        }
    }

    @Override
    public void modify(Object element, String property, Object value) {
    }

}
