/*
 * Builds the IDE workbench application from its extension's first run element and registers itself
 * as the workbench's test harness. It then blocks in the workbench's start, and the workbench
 * calls runTests while it is running. runTests finds every class file ending in Test in this
 * bundle, runs them together and records the failure count. start turns that count into the exit
 * code.
 */
package org.talvevan.ide.tools.trace.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the Eclipse IDE workbench and, once it is up, runs every *Test class of this bundle with
 * JUnit 4 on a thread of its own; prints "N passed, N failed" and exits non-zero on a failure.
 */
public class TestApplication implements IApplication, ITestHarness {
	private TestableObject testable;
	/**
	 * Stays at -1 unless runTests finishes, so a workbench that never runs the tests, or a run
	 * that throws, still exits with 1.
	 */
	private int failed = -1;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		IApplication workbench = (IApplication) Platform.getExtensionRegistry()
				.getExtension("org.eclipse.core.runtime.applications", "org.eclipse.ui.ide.workbench")
				.getConfigurationElements()[0].getChildren("run")[0].createExecutableExtension("class");
		testable = PlatformUI.getTestableObject();
		testable.setTestHarness(this);
		// Returns only when the workbench exits, after runTests has stored its count.
		workbench.start(context);
		return failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	@Override
	public void runTests() {
		testable.testingStarting();
		try {
			Result result = new JUnitCore().run(testClasses().toArray(new Class<?>[0]));
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
			}
			// The count includes assertion failures and errors thrown by the tests.
			failed = result.getFailureCount();
			System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			testable.testingFinished();
		}
	}

	private static List<Class<?>> testClasses() throws ClassNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		List<Class<?>> classes = new ArrayList<>();
		// findEntries returns null when nothing matches, which the loop below treats as an empty
		// list.
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		for (URL entry : entries == null ? Collections.<URL>emptyList() : Collections.list(entries)) {
			// The path is turned into a class name, for example "/org/a/FooTest.class" becomes
			// "org.a.FooTest".
			String name = entry.getPath().substring(1).replace(".class", "").replace('/', '.');
			classes.add(bundle.loadClass(name));
		}
		return classes;
	}

	@Override
	public void stop() {
	}
}
