/*
 * Static helpers for the trace view that resolve which Eclipse project and build output a trace
 * belongs to, map tool-reported paths to workspace files, normalize path separators, and convert
 * between hex address strings, longs and BigInteger. Project lookup has three routes: a
 * workspace-relative path, the Project Explorer selection with the active launch configuration as
 * fallback, and a console title matched to a launch descriptor. The methods share no state and
 * need no call order; failures come back as null or false, except the numeric converters, which
 * throw.
 */
package org.talvevan.ide.tools.trace;

import java.io.File;
import java.math.BigInteger;
import java.util.regex.Matcher;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.embedcdt.core.EclipseUtils;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.launchbar.core.ILaunchDescriptor;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.internal.Workbench;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Common utility class for Trace view operations.
 * Provides methods for project path validation, project retrieval,
 * file operations, and path formatting.
 */
public class Common {

    /**
     * Checks if the given path string is valid to the current workspace,
     * i.e., within the current project.
     * 
     * @param pathString The file path string to check
     * @return true if the path is within an open project of the workspace, false otherwise
     */
    public static boolean isPathInCurrentProject(String pathString) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        // The string is taken as a workspace-relative path, since findMember resolves against the
        // workspace root and not the file system; an absolute OS path such as one from a debugger
        // usually finds nothing here.
        IPath path = new Path(pathString);
        IResource resource = root.findMember(path);
        
        // The root itself has no owning project, so it is rejected before getProject is used; a
        // member of a closed project is found but still yields false below.
        if (resource == null || resource.getType() == IResource.ROOT || resource.getProject() == null) {
            return false;
        }

        IProject project = resource.getProject();
        return project.isOpen();
    }

    /**
     * Gets the current project from the active workbench window.
     * First tries to get from Project Explorer selection, then falls back to
     * active launch configuration.
     * 
     * @return The current IProject or null if not found
     */
    public static IProject getCurrentProject() {
        IProject project = null;
        ISelectionService selectionService = Workbench.getInstance().getActiveWorkbenchWindow().getSelectionService();
        // The selection is read from the Project Explorer view by its view id, whichever part is
        // active, so a selection in another view is never used.
        ISelection selection = selectionService.getSelection("org.eclipse.ui.navigator.ProjectExplorer");

        // 1st try: get project from Project Explorer selection
        if (selection instanceof TreeSelection treeSelection) {
            Object element = treeSelection.getFirstElement();
            if (element instanceof IResource resource) {
                // Plain resources such as a project folder are adapted to the C model so that
                // their owning C project can be reached; if the adapter gives nothing, the
                // instanceof test below fails and the launch fallback runs.
                element = resource.getAdapter(ICElement.class);
            }
            if (element instanceof ICElement cele) {
                ICProject cproj = cele.getCProject();
                project = cproj.getProject();
            }
        }
        
        // 2nd try: get project from active launch configuration
        if (project == null) {
            // Reached only when the explorer gave no C element, so an explorer selection always
            // wins over the launch bar's active configuration.
            ILaunchBarManager launchBarManager = CDebugCorePlugin.getService(ILaunchBarManager.class);
            ILaunchConfiguration configdesc;
            try {
                configdesc = launchBarManager.getActiveLaunchConfiguration();
                if (configdesc != null) {
                    project = EclipseUtils.getProjectByLaunchConfiguration(configdesc);
                }
            } catch (CoreException e) {
                Logging.logError("Exception occurred", e, "");
            }
        }
        return project;
    }

    /**
     * Gets the project from the given console name.
     * The console name format should be: "LaunchName [SessionInfo] ..."
     * 
     * @param name The console name string
     * @return The IProject associated with the console name, or null if not found
     */
    public static IProject getProjectByConsoleName(String name) {
        IProject project = null;
        
        ILaunchBarManager launchBarManager = CDebugCorePlugin.getService(ILaunchBarManager.class);
        // matches() must cover the whole string, so the title has to end in a bracketed part
        // followed by one whitespace character; for example "demo [GDB] " matches, while "demo
        // [GDB]" does not.
        final String patternStr = ".*\\s\\[.*\\]\\s";
        
        if (name != null && name.matches(patternStr)) {
            // The launch name is the text before the first space, so "demo [GDB] " yields "demo";
            // a launch name that itself contains a space is cut short and matches no descriptor.
            String[] names = name.split(" ");
            String launchname = names[0];
            if (launchname != null && launchname.length() > 0) {
                try {
                    // The loop does not stop at the first match, so if several descriptors share
                    // the name, the project of the last one wins.
                    for (ILaunchDescriptor iLaunchDescriptor : launchBarManager.getLaunchDescriptors()) {
                        if (iLaunchDescriptor.getName().equals(launchname)) {
                            var configDesc = launchBarManager.getLaunchConfiguration(iLaunchDescriptor, null);
                            project = EclipseUtils.getProjectByLaunchConfiguration(configDesc);
                        }
                    }
                } catch (CoreException e) {
                    Logging.logError("Exception occurred", e, "");
                }
            }
        }
        return project;
    }

    /**
     * Retrieves the default binary file for the given project.
     * 
     * @param project The IProject to get the binary from
     * @return The OS-specific path to the binary file, or null if not found
     */
    public static String getDefaultBinary(IProject project) {
        if (project == null || !project.exists()) {
            return null;
        }

        ICProject cproject = CoreModel.getDefault().create(project);
        if (cproject == null) {
            return null;
        }

        try {
            // Only the first binary of the project's binary container is used; when the project
            // builds several, their order in the container decides which path is returned.
            IBinary[] binaries = cproject.getBinaryContainer().getBinaries();
            if (binaries == null || binaries.length <= 0 || binaries[0] == null) {
                return null;
            }
            IResource resource = binaries[0].getResource();
            return resource.getLocation().toOSString();
        } catch (CModelException e) {
            return null;
        }
    }
    
    /**
     * Searches for a workspace file using the given path string.
     * 
     * @param textfile The file path to search for
     * @return The IFile object if found and unique, null otherwise
     */
    public static IFile findFileFromPath(String textfile) {
        // Convert specified path name into a Path object
        Path file = new Path(textfile);
        // A literal "??" is treated as "no file" and returns null before any workspace lookup is
        // done.
        if (file == null || file.isEmpty() || textfile.equals("??")) {
            return null;
        }

        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // One location on disk can map to several workspace files, for example through linked
        // resources, so the lookup returns an array.
        IFile[] files = root.findFilesForLocationURI(URIUtil.toURI(file));

        // Invalid cases: no files or more than one file found
        if (files.length == 0 || files.length > 1) {
            // An ambiguous match counts the same as no match, so callers never get an arbitrary
            // one of several candidates.
            return null;
        }

        return files[0];
    }

    /**
     * Formats a path string according to the operating system's requirements.
     * Converts Unix-style paths to OS-specific paths and removes trailing characters.
     * 
     * @param url The path string to format
     * @return The formatted path string
     */
    public static String formatPathBySystem(String url) {
        // Replace backslashes with forward slashes (for Windows paths)
        url = url.replaceAll("\\\\", "/");
        // Eliminate duplicate slashes
        url = url.replaceAll("//", "/");
        // Remove a trailing dot
        if (url.endsWith(".")) {
            // Only one trailing dot is removed, and the dot check runs before the slash check, so
            // "dir/." loses both, while "dir./" keeps its dot.
            url = url.substring(0, url.length() - 1);
        }
        // Remove a trailing slash
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        // Replace forward slashes with OS-specific separators
        url = url.replaceAll("/", Matcher.quoteReplacement(File.separator));
        return url;
    }
    
    /**
     * Converts a hex address string to a long value.
     * 
     * @param address The hex address string (with or without 0x prefix)
     * @return The address as a long value
     * @throws IllegalArgumentException if the address string is null, empty, or invalid
     */
    public static long addressToHex(String address) {
        if (address == null || address.isEmpty()) {
            throw new IllegalArgumentException("Address is null or empty");
        }
        
        // The prefix check ignores case, so both "0x" and "0X" are stripped; "0x1F" parses as 31.
        if (address.toLowerCase().startsWith("0x")) {
            address = address.substring(2);
        }
        
        try {
            // parseLong accepts a leading minus sign but rejects anything above Long.MAX_VALUE, so
            // "FFFFFFFFFFFFFFFF" is reported as an invalid address.
            return Long.parseLong(address, 16);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid hex address: " + address, e);
        }
    }
    
    /**
     * Convert long value to hex address.
     * 
     * @param address The long, the address to convert
     * @return The address as a hex String
     */
    public static String hexToAddress(long address) {
        // toHexString treats the value as unsigned, so -1 becomes "0xFFFFFFFFFFFFFFFF"; there is
        // no zero padding, so 31 gives "0x1F".
        String hex = Long.toHexString(address);
        return "0x" + hex.toUpperCase();

    }
    /**
     * Safely converts BigInteger to long, handling potential overflow.
     * 
     * @param bigInt The BigInteger to convert
     * @return The long value
     * @throws ArithmeticException if the value is out of range for long
     */
    public static long safeConvert(BigInteger bigInt) {
        // A null argument also ends in an ArithmeticException, with "null" in the message, rather
        // than a NullPointerException.
        if (bigInt == null || 
            bigInt.compareTo(BigInteger.valueOf(Long.MIN_VALUE)) < 0 || 
            bigInt.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {
            throw new ArithmeticException("BigInteger out of range for long: " + bigInt);
        }
        // The range is checked first, so longValue never silently drops high bits here.
        return bigInt.longValue();
    }
}
