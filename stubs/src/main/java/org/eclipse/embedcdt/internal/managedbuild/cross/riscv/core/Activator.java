/* Stand-in for Embedded CDT's org.eclipse.embedcdt.managedbuild.cross.riscv.core (no registry serves it): only the members this plug-in calls. */
package org.eclipse.embedcdt.internal.managedbuild.cross.riscv.core;

import org.eclipse.embedcdt.managedbuild.cross.core.preferences.PersistentPreferences;

/** The RISC-V cross build plug-in: owner of the tool chain preferences. */
public class Activator {

    public static final String PLUGIN_ID = "org.eclipse.embedcdt.managedbuild.cross.riscv.core";

    private static final Activator INSTANCE = new Activator();

    private final PersistentPreferences persistentPreferences = new PersistentPreferences(PLUGIN_ID);

    public static Activator getInstance() {
        return INSTANCE;
    }

    public PersistentPreferences getPersistentPreferences() {
        return persistentPreferences;
    }
}
