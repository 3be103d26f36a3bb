/* Stand-in for Linux Tools' org.eclipse.linuxtools.binutils (no registry serves it), vendor RISC-V class: only the members this plug-in calls. */
package org.eclipse.linuxtools.binutils.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.IAddress;

/**
 * A long-lived "addr2line -e &lt;elf&gt;" process: each address is written in hex on its input and the
 * "file:line" answer read back.
 */
public class RVAddr2line {

    private static final Pattern DISCRIMINATOR = Pattern.compile("\\s*\\(discriminator \\d+\\)\\s*$");

    private final Process process;
    private final Writer input;
    private final BufferedReader output;
    private IAddress lastAddress;
    private String lastFile;
    private int lastLine;

    /** Starts addr2lineCommand (a path, or a name found on PATH) on the ELF file. */
    public RVAddr2line(String addr2lineCommand, String elfPath) throws IOException {
        if (!new File(elfPath).isFile()) {
            throw new FileNotFoundException(elfPath);
        }
        process = new ProcessBuilder(addr2lineCommand, "-e", elfPath)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    }

    /** Source file of the address; null when addr2line does not know it ("??"). */
    public synchronized String getFileName(IAddress address) throws IOException {
        lookUp(address);
        return lastFile;
    }

    /** Source line of the address; 0 when addr2line does not know it. */
    public synchronized int getLineNumber(IAddress address) throws IOException {
        lookUp(address);
        return lastLine;
    }

    /** Ends the process. */
    public synchronized void dispose() {
        try {
            input.close();
        } catch (IOException e) {
            // the process is ending anyway
        }
        process.destroy();
        lastAddress = null;
    }

    private void lookUp(IAddress address) throws IOException {
        if (address.equals(lastAddress)) {
            return;
        }
        input.write("0x" + address.getValue().toString(16) + "\n");
        input.flush();
        String answer = output.readLine();
        if (answer == null) {
            throw new IOException("addr2line ended");
        }
        answer = DISCRIMINATOR.matcher(answer).replaceFirst("");
        int colon = answer.lastIndexOf(':');
        String file = colon < 0 ? answer : answer.substring(0, colon);
        String line = colon < 0 ? "" : answer.substring(colon + 1).trim();
        lastFile = file.isEmpty() || file.equals("??") ? null : file;
        lastLine = line.matches("\\d+") ? Integer.parseInt(line) : 0;
        lastAddress = address;
    }
}
