/*
 * Shows the exception entries of a trace in a single-selection table and returns the record number
 * the user picks. The map's values are copied into a list sorted by record, fed to a TableViewer
 * through ArrayContentProvider, and drawn column by column by the inner label provider. A
 * double-click or OK stores the chosen entry's record in resultRecordId, and Cancel resets it to
 * -1. open returns that field once the dialog has closed.
 */
package org.talvevan.ide.tools.trace.gdb.setting.ui;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.talvevan.ide.tools.trace.Common;
import org.talvevan.ide.tools.trace.bfd.data.exception.ExceptionEntry;

public class TraceExceptionDialog extends Dialog {
	private URL imageURL = Platform.getBundle("org.talvevan.ide.tools.trace").getEntry("icons/trace.png");
	/**
	 * Only the values are shown; the Integer keys play no part in the ordering or in the result.
	 */
	private Map<Integer, ExceptionEntry> exceptions;
	private TableViewer viewer;
	/**
	 * Holds -1 until a row is confirmed, and open returns this field, so every button path sets it
	 * before the dialog closes.
	 */
	private int resultRecordId = -1;
	private Shell parentShell; // 用于对话框定位

	public TraceExceptionDialog(Shell parent, Map<Integer, ExceptionEntry> exceptions) {
		super(parent);
		this.parentShell = parent; // 保存父窗口引用，用于定位
		this.exceptions = exceptions;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
	    
		Shell shell = parent.getShell();
		shell.setText("Select Exception");
		Image image = ImageDescriptor.createFromURL(imageURL).createImage();
		shell.setImage(image);
		shell.addDisposeListener(e -> image.dispose());
	    
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    
		// Create table viewer
		viewer = new TableViewer(container, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	    
		// Define columns
		createTableColumn("Record", 100, 0);
		createTableColumn("Exception", 100, 1);
		createTableColumn("Interrupt", 100, 2);
		createTableColumn("Branch", 100, 3);
		createTableColumn("Privilege", 80, 4);
		createTableColumn("Ecause", 100, 5);
		createTableColumn("Address", 250, 6);
		createTableColumn("Tvalepc", 100, 7);
	    
		// Set content provider
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new ExceptionLabelProvider());
	    
		// Set input
		List<ExceptionEntry> inputList = new ArrayList<>(exceptions.values());
		// Sorts ascending by record number, so records 5, 2 and 9 show as 2, 5 and 9 whatever the
		// map's iteration order.
		inputList.sort(Comparator.comparing(ExceptionEntry::getRecord));
		viewer.setInput(inputList);
	    
		// Add double click listener
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection) {
					Object selected = ((IStructuredSelection) selection).getFirstElement();
					if (selected instanceof ExceptionEntry) {
						// In a single-selection table the double-clicked row is also the current
						// selection, so okPressed reads the same entry again and stores the same
						// record.
						resultRecordId = ((ExceptionEntry) selected).getRecord();
						okPressed();
					}
				}
			}
		});
	    
		return container;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(800, 400);
	}
	
	@Override
	protected Point getInitialLocation(Point initialSize) {
		// 获取父窗口的位置和大小
		Rectangle parentBounds = parentShell.getBounds();
		// 计算居中位置
		return new Point(parentBounds.x + (parentBounds.width - initialSize.x) / 2,
				parentBounds.y + (parentBounds.height - initialSize.y) / 2);
	}
	
	private void createTableColumn(String title, int width, int columnIndex) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
	}
	
	@Override
	protected void okPressed() {
		// Get selection
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		Object selected = selection.getFirstElement();
		// With no row selected, OK still closes the dialog, but the caller receives -1 just as
		// with Cancel.
		if (selected instanceof ExceptionEntry) {
			resultRecordId = ((ExceptionEntry) selected).getRecord();
		} else {
			resultRecordId = -1;
		}
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		resultRecordId = -1;
		super.cancelPressed();
	}
	
	/**
	 * Get selected record ID
	 * 
	 * @return Selected record ID, return -1 if NULL
	 */
	@Override
	public int open() {
		// JFace dialogs block in open by default, so the field is read only after OK, Cancel or a
		// double-click has finished with it.
		super.open();
		return resultRecordId;
	}
	
	private class ExceptionLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof ExceptionEntry) {
				ExceptionEntry entry = (ExceptionEntry) element;
				switch (columnIndex) {
					case 0:
						return String.valueOf(entry.getRecord());
					case 1:
						// Only a value of exactly 1 prints Yes; 0 and every other value print No,
						// and the Interrupt and Branch columns follow the same rule.
						return entry.getException() == 1 ? "Yes" : "No";
					case 2:
						return entry.getInterrupt() == 1 ? "Yes" : "No";
					case 3:
						return entry.getBranch() == 1 ? "Yes" : "No";
					case 4:
						return String.valueOf(entry.getPrivilege());
					case 5:
						return String.valueOf(entry.getEcause());
					case 6:
						return Common.hexToAddress(Common.safeConvert(entry.getAddress()));
					case 7:
						return String.valueOf(entry.getTvalepc());
				}
			}
			// Elements that are not entries and column indices above 7 get an empty cell instead
			// of an error.
			return "";
		}
		
		public Image getColumnImage(Object element, int columnIndex) {
			// Can add icon here
			return null;
		}
		
		/**
		 * Uses the Record number as the element's single text when a plain label is asked for.
		 */
		public String getText(Object element) {
			// Return first column text
			return getColumnText(element, 0);
		}
	}
}
