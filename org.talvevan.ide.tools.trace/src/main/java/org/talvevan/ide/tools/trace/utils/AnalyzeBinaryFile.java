package org.talvevan.ide.tools.trace.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Address to instruction map of an ELF. A decode stores the map it built under its name (the
 * project name or the ELF's base name); readers ask by project and ELF path, which reach the map
 * stored under the ELF's base name. An ELF without a stored map, or one changed since, is read with
 * the project's toolchain objdump (-d).
 */
public final class AnalyzeBinaryFile {
	// "80000100:	1141                	addi	sp,sp,-16 # comment"
	private static final Pattern OBJDUMP_LINE = Pattern.compile(
			"^\\s*([0-9a-fA-F]+):\\s+((?:[0-9a-fA-F]{2,8} )*[0-9a-fA-F]{2,8})\\s+([^#]*?)\\s*(#.*)?$");
	private static final Map<String, Map<Long, BinaryEntity>> binaryMaps = new ConcurrentHashMap<>();
	private static final Map<String, Long> readTimes = new ConcurrentHashMap<>();

	private AnalyzeBinaryFile() {
	}

	public static void putBinaryMaps(String name, Map<Long, BinaryEntity> map) {
		binaryMaps.put(name, map);
		readTimes.remove(name);
	}

	public static BinaryEntity readBinaryFile(IProject project, String binaryPath, String address)
			throws CoreException {
		String hex = address.startsWith("0x") ? address.substring(2) : address;
		return getProBinaryMaps(project, binaryPath).get(Long.parseLong(hex, 16));
	}

	/** Drops the map of an ELF that was rebuilt after its map was read. */
	public static void refreshIfChanged(IProject project, String binaryPath) {
		String name = TraceCommon.getNameFromPath(binaryPath);
		Long readTime = readTimes.get(name);
		if (readTime != null && new File(binaryPath).lastModified() > readTime) {
			binaryMaps.remove(name);
			readTimes.remove(name);
		}
	}

	public static Map<Long, BinaryEntity> getProBinaryMaps(IProject project, String binaryPath)
			throws CoreException {
		String name = TraceCommon.getNameFromPath(binaryPath);
		Map<Long, BinaryEntity> map = binaryMaps.get(name);
		if (map == null) {
			long readTime = System.currentTimeMillis();
			map = readObjdump(TraceCommon.getToolChainGCCBinPath(project, "objdump"), binaryPath);
			binaryMaps.put(name, map);
			readTimes.put(name, readTime);
		}
		return map;
	}

	private static Map<Long, BinaryEntity> readObjdump(String objdump, String binaryPath) throws CoreException {
		Map<Long, BinaryEntity> map = new HashMap<>();
		try {
			Process process = new ProcessBuilder(objdump, "-d", binaryPath).redirectErrorStream(true).start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					Matcher m = OBJDUMP_LINE.matcher(line);
					if (m.matches() && !m.group(3).isEmpty()) {
						long addr = Long.parseLong(m.group(1), 16);
						String instruction = m.group(3).replace("\t", " ");
						String explain = m.group(4) == null ? "" : m.group(4);
						map.put(addr, new BinaryEntity(addr, m.group(2), instruction, explain));
					}
				}
			}
			if (process.waitFor() != 0) {
				throw new IOException(objdump + " -d " + binaryPath + " failed");
			}
		} catch (IOException | InterruptedException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.talvevan.ide.tools.trace", e.getMessage(), e));
		}
		return map;
	}
}
