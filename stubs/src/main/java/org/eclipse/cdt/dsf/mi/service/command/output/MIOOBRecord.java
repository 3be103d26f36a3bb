/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** An out-of-band record of GDB/MI output (stream or async record). */
public abstract class MIOOBRecord {
}
