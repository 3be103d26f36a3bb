/*
 * Runs the headless trace decoder on the sample's ELF and trace in two ways. The first drives it
 * as an Equinox application, with command-line arguments handed over through a proxy context, and
 * checks the written listing for instructions, source lines, both marks of a branch, a trap and
 * the closing totals. The second builds it through its constructor on a trace file that does not
 * exist and expects the decoder's open status in the failure. All paths are relative, so the tests
 * must run with the repository root as the working directory.
 */
package org.talvevan.ide.tools.trace.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.Test;
import org.talvevan.ide.tools.trace.bfd.data.NativeLibraryLoader;
import org.talvevan.ide.tools.trace.headless.HeadlessTraceDecoder;

/** The headless decoder on the sample of tests/sample (run from the repository's root). */
public class HeadlessDecodeTest {
	static final String ELF = "tests/sample/Debug/sample.elf";
	static final String TRACE = "tests/sample/Debug/sample.trace";

	@Test
	public void applicationWritesListingOfSample() throws Exception {
		File out = File.createTempFile("sample", ".txt");
		String[] args = { "-t", TRACE, "-e", ELF, "-o", out.getPath(), "-analytics" };
		// The proxy context answers getArguments with the argument array under APPLICATION_ARGS;
		// every other call returns null.
		IApplicationContext context = (IApplicationContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IApplicationContext.class },
				(proxy, method, a) -> "getArguments".equals(method.getName()) ? Map.of(IApplicationContext.APPLICATION_ARGS, args) : null);
		assertEquals(IApplication.EXIT_OK, new HeadlessTraceDecoder().start(context));
		String listing = Files.readString(out.toPath());
		// Passing the listing as the assertion message shows the whole output when the first
		// expected block is missing.
		assertTrue(listing, listing.contains("<main>\n    80000070:  1101 add sp,sp,-32\n"));
		assertTrue(listing.contains("File: tests/sample/sample.c:"));
		// The same branch instruction shows up once with each mark, so the trace covers both
		// outcomes of the bge.
		assertTrue(listing.contains("bge a5,a4,80000082 <main+0x12> [t]"));
		assertTrue(listing.contains("bge a5,a4,800000a2 <main+0x32> [nt]"));
		assertTrue(listing.contains("Trace: format 3.1 trap: ecause 11"));
		assertTrue(listing.contains("<trap_handler>\n    80000018:"));
		// The totals are checked as one string, which also fixes their order and the newline
		// between them.
		assertTrue(listing.contains("Total instructions decoded: 166\nLast timestamp (tics): 265"));
	}

	@Test
	public void unreadableTraceEndsInDecoderStatus() throws Exception {
		// The native DQR library is loaded explicitly here, because this test builds and calls the
		// decoder directly instead of going through start.
		NativeLibraryLoader.loadDqrLibrary();
		HeadlessTraceDecoder decoder = new HeadlessTraceDecoder("tests/sample/Debug/missing.trace", ELF, null,
				0, 8, 13, 0, 0, 0, 0, true, true, true, true, true, true, false, false);
		// Decoding fails with an IllegalStateException, not a normal result, and the message must
		// carry the native open status name.
		IllegalStateException e = assertThrows(IllegalStateException.class,
				() -> decoder.decode(new PrintStream(new ByteArrayOutputStream())));
		assertTrue(e.getMessage(), e.getMessage().contains("DQERR_OPEN"));
	}
}
