/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** Output of the target program: @"text". */
public class MITargetStreamOutput extends MIStreamRecord {

    @Override
    protected char getPrefix() {
        return '@';
    }
}
