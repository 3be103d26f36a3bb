/* Stand-in for CDT's org.eclipse.cdt.dsf.gdb (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** A GDB/MI string constant, kept as the C string GDB sent (escapes included, quotes excluded). */
public class MIConst extends MIValue {

    private String cstring = "";

    public MIConst() {
    }

    public MIConst(String cstring) {
        setCString(cstring);
    }

    public String getCString() {
        return cstring;
    }

    public void setCString(String cstring) {
        this.cstring = cstring == null ? "" : cstring;
    }

    /** The text with the C escapes resolved. */
    public String getString() {
        return unescape(cstring);
    }

    /** The C string, without quotes. */
    @Override
    public String toString() {
        return cstring;
    }

    /** Resolves C escapes (\n, \t, \", \\, octal \ooo bytes read as UTF-8, ...). */
    static String unescape(String s) {
        if (s.indexOf('\\') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
                continue;
            }
            char e = s.charAt(++i);
            if (e >= '0' && e <= '7') {
                int v = 0, n = 0;
                for (; n < 3 && i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '7'; n++, i++) {
                    v = v * 8 + s.charAt(i) - '0';
                }
                i--;
                out.write(v);
                continue;
            }
            switch (e) {
            case 'n' -> out.write('\n');
            case 't' -> out.write('\t');
            case 'r' -> out.write('\r');
            case 'a' -> out.write(7);
            case 'b' -> out.write('\b');
            case 'f' -> out.write('\f');
            case 'v' -> out.write(11);
            case 'e' -> out.write(27);
            default -> out.writeBytes(String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
