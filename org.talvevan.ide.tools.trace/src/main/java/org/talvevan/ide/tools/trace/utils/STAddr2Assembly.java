/*
 * Opens an objdump -S listing at the line holding a given address, by stripping any "0x" prefix,
 * finding the line through TraceCommon, and passing a one-entry selection of path and line to
 * TraceFileOperate.
 */
package org.talvevan.ide.tools.trace.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StructuredSelection;
import org.talvevan.ide.tools.trace.bfd.data.TraceEntity;
import org.talvevan.ide.tools.trace.operate.TraceFileOperate;

/**
 * Opens an assembly listing (objdump -S output) at the line of an address.
 */
public final class STAddr2Assembly {
	private STAddr2Assembly() {
	}

	public static void openSourceFileAtLocation(IProject project, IPath listing, String address) {
		// The listing is searched for bare hex digits, so "0x8000" becomes "8000".
		String hex = address.startsWith("0x") ? address.substring(2) : address;
		int line = TraceCommon.getLineNumberFromFile(listing.toOSString(), hex);
		// A line of zero or less opens nothing.
		if (line > 0) {
			TraceEntity entry = new TraceEntity();
			entry.setFilePath(listing.toOSString());
			entry.setSourceLineNum(line);
			TraceFileOperate.setAttributeByLine(project, new StructuredSelection(entry));
		}
	}
}
