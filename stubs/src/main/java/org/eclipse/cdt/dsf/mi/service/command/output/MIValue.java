/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A value of a GDB/MI result: {@link MIConst} or {@link MITuple}. */
public abstract class MIValue {

    /** The value as GDB prints it inside a record: a constant in quotes. */
    static String print(MIValue value) {
        return value instanceof MIConst ? "\"" + value + "\"" : String.valueOf(value);
    }
}
