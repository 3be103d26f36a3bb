/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A GDB/MI stream record: a prefix character and a C string. */
public abstract class MIStreamRecord extends MIOOBRecord {

    private String cstring = "";

    /** The C string as GDB sent it (escapes included, quotes excluded). */
    public String getCString() {
        return cstring;
    }

    public void setCString(String cstring) {
        this.cstring = cstring == null ? "" : cstring;
    }

    /** The text with the C escapes resolved. */
    public String getString() {
        return MIConst.unescape(cstring);
    }

    /** '~' console, '@' target, '&' log. */
    protected abstract char getPrefix();

    @Override
    public String toString() {
        return getPrefix() + "\"" + cstring + "\"";
    }
}
