/* Stand-in for Embedded CDT's org.eclipse.embedcdt.managedbuild.cross.riscv.core (no registry serves it): only the members this plug-in calls. */
package org.eclipse.embedcdt.managedbuild.cross.riscv.core;

import java.util.List;

/** The RISC-V tool chains known to the build: a name, an id and the prefix of their tools. */
public class ToolchainDefinition {

    private static final List<ToolchainDefinition> TOOLCHAINS = List.of(
            new ToolchainDefinition("riscv64-unknown-elf-gcc", "RISC-V GCC", "riscv64-unknown-elf-"));

    private final String id;
    private final String name;
    private final String prefix;

    private ToolchainDefinition(String id, String name, String prefix) {
        this.id = id;
        this.name = name;
        this.prefix = prefix;
    }

    /** Index of the tool chain with this name; -1 if none. */
    public static int findToolchainByName(String name) {
        for (int i = 0; i < TOOLCHAINS.size(); i++) {
            if (TOOLCHAINS.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static ToolchainDefinition getToolchain(int index) {
        return TOOLCHAINS.get(index);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Prefix of the tool names, e.g. "riscv64-unknown-elf-" for riscv64-unknown-elf-objdump. */
    public String getPrefix() {
        return prefix;
    }
}
