/*
 * Static helpers for the trace tools: deriving trace file names from a program path, finding a
 * project's binary or ELF file through the CDT model or launch configurations, resolving a
 * toolchain executable, picking the current project, showing an information dialog, and locating
 * an address in a disassembly listing. getTraceNameFromPath builds on getNameFromPath, and
 * getToolChainGCCBinPath on getFileType; the other methods stand alone. When nothing is found they
 * return null, an empty string or 0 rather than throwing a checked exception.
 */
package org.talvevan.ide.tools.trace.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.embedcdt.internal.managedbuild.cross.riscv.core.Activator;
import org.eclipse.embedcdt.managedbuild.cross.core.preferences.PersistentPreferences;
import org.eclipse.embedcdt.managedbuild.cross.riscv.core.ToolchainDefinition;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.osgi.framework.Bundle;
import org.talvevan.ide.tools.logging.Logging;

public class TraceCommon {
    /**
     * Only the last dot in the final path element is cut: "/a/b/app.elf" gives "app", "app.tar.gz"
     * gives "app.tar", "app" stays "app", and ".hidden" gives an empty string.
     */
    public static String getNameFromPath(String filepath) {
        String fileName = null;
        if (filepath != null) {
            Path path = Paths.get(filepath);
            String fileNameWithExtension = path.getFileName().toString();
            int dotIndex = fileNameWithExtension.lastIndexOf('.');
            if (dotIndex == -1) 
                fileName = fileNameWithExtension;
            else
                fileName = fileNameWithExtension.substring(0, dotIndex);
        }
        return fileName;
    }
    
    /**
     * Builds a sibling path, so "/w/app.elf" with id "0" gives "/w/app.core0.trace.txt".
     */
    public static String getTraceNameFromPath(String filepath, String id) {
        String traceFilePath = null;
        if (filepath != null) {
            String newName = getNameFromPath(filepath);
            if (newName!= null) {
                newName = newName + ".core" + id + ".trace.txt";
            }
            Path path = Paths.get(filepath);
            
            // Get the parent directory
            Path directory = path.getParent();
            // If there's no parent directory, use "." to represent the current directory
            if (directory == null) {
                // A bare name such as "app.elf" has no parent, so the result becomes
                // "./app.core0.trace.txt" instead of failing on a null directory.
                directory = Paths.get(".");
            }
            
            Path newFilePath = directory.resolve(newName);
            
            traceFilePath = newFilePath.toString(); // New path string
        }
        return traceFilePath;
    }
    
    /**
     * Returns the OS path of the first entry in the project's CDT binary container, or "" when the
     * project is null or absent, is not a C project, has no binaries, or the model throws.
     */
    public static String getDefaultBinary(IProject  project) {
        if(project != null && project.exists()) {
            ICProject cproject = CoreModel.getDefault().create(project);
            if(cproject != null) {
                try {
                    IBinary[] binaries = cproject.getBinaryContainer().getBinaries();
                    if (binaries != null && binaries.length > 0 && binaries[0] != null) {
                        IResource r = binaries[0].getResource();
                        return r.getLocation().toOSString();
                    } 
                } catch (CModelException e) {
                    return "";
                }
            }
        }
        return "";
    }
	
	/**
	 * Same lookup as the static overload, but it starts from a filesystem location; if that
	 * location maps to no workspace file, "" is returned.
	 */
	public String getDefaultBinary(IPath file) {
        IProject project = null;
        IFile  pfile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(file);
        if(pfile != null) {
            project = pfile.getProject() ;
            if(project != null && project.exists()) {
                ICProject cproject = CoreModel.getDefault().create(project);
                if(cproject != null) {
                    try {
                        IBinary[] binaries = cproject.getBinaryContainer().getBinaries();
                        if (binaries != null && binaries.length > 0 && binaries[0] != null) {
                            IResource r = binaries[0].getResource();
                            return r.getLocation().toOSString();
                        } 
                    } catch (CModelException e) {
                        return "";
                    }
                }
            }
        }
        
        return "";
    }
	
	/*
	 * 获取当前工程使用工具链的 gcc 与 objdump路径
	 */
	public static String getToolChainGCCBinPath(IProject project, String binName) {
		String strPath = "";
		
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		// The toolchain's name is read from the default configuration's option, then looked up in
		// ToolchainDefinition to get its prefix and id.
		IConfiguration configuration = buildInfo.getDefaultConfiguration();
        IOption toolchainNameOption = configuration.getToolChain().getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.toolchain.name");
        
        String toolchainName = (String) toolchainNameOption.getValue();
        
        int index = 0;
        
        index = ToolchainDefinition.findToolchainByName(toolchainName);
        
        ToolchainDefinition td = ToolchainDefinition.getToolchain(index);
        String prefixString = td.getPrefix();

										PersistentPreferences persistentPreferences = Activator.getInstance().getPersistentPreferences();
										// The stored path is kept per toolchain and project and
										// may hold variables, so it is expanded below; if
										// expansion throws, the unexpanded text is used.
										String toolchainPath = persistentPreferences.getToolchainPath(td.getId(), td.getName(), project);
										
		IStringVariableManager varManager = VariablesPlugin.getDefault().getStringVariableManager();
		if (toolchainPath != null  && !toolchainPath.isEmpty()) {
			try {
				toolchainPath = varManager.performStringSubstitution(toolchainPath);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		
		File toolchainPathDir = new File(toolchainPath);
		// A directory that does not exist, or a null binName, leaves the result "".
		if(toolchainPathDir.exists() && binName != null) {
			String binPath = binName;
			// For example, directory "/opt/tc/bin", prefix "x-" and binName "objdump" on Windows
			// give "/opt/tc/bin/x-objdump.exe"; if that file is absent, the bare "objdump" is
			// returned instead.
			binPath = toolchainPathDir + System.getProperty("file.separator") + prefixString
					+ binName + getFileType();
			File file = new File(binPath);
			if(file.exists()) {
				return binPath;
			} else {
				return binName;
			}
		}
		return strPath;
	}
	
	/*
	 * 显示提示对话框
	 */
	public static void tMessageDialog(String message, Shell parentShell) {
		// This shell is never opened. It only serves as the parent of the information dialog,
		// which blocks until it is dismissed; then the shell and its icon are disposed.
		Shell shell = new Shell(SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Trace Tips");
		// 创建一个Bundle对象，用于获取当前插件的资源
		Bundle bundle = Platform.getBundle("org.talvevan.ide.tools.trace");
		URL imageURL = bundle.getEntry("icons/trace.png");
		ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(imageURL);
		Image image = imageDescriptor.createImage();
		// 设置图标
		shell.setImage(image);
		shell.setSize(480, 285); // 设置Shell窗口大小
		shell.setLayout(new FillLayout(SWT.VERTICAL));

		// With no parent given, the active workbench window's shell is used so the centering below
		// still has bounds to work from.
		if(parentShell == null) {
		    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	        parentShell = workbenchWindow.getShell();
		}

		// 将Shell居中显示在父Shell上
		if (parentShell != null) {
		    Rectangle parentBounds = parentShell.getBounds();
		    Rectangle shellBounds = shell.getBounds();
		    shell.setLocation(
		        parentBounds.x + (parentBounds.width - shellBounds.width) / 2,
		        parentBounds.y + (parentBounds.height - shellBounds.height) / 2
		    );
		}
		// 创建消息框对话框并设置标题
		MessageDialog.openInformation(shell, "Tips", message);
		shell.dispose();
		image.dispose();
	}
	
	public static IProject getCurrentProject() {
		IProject project = null;
        // The Project Explorer selection is tried first; a plain resource is adapted to a C
        // element, so a selected file inside a C project also yields that project.
        ISelectionService selectionService = Workbench.getInstance().getActiveWorkbenchWindow().getSelectionService();
        ISelection selection = selectionService.getSelection("org.eclipse.ui.navigator.ProjectExplorer");
        if (selection instanceof TreeSelection) {
            TreeSelection treeSelection = (TreeSelection) selection;
            Object element = treeSelection.getFirstElement();
            if (element instanceof IResource) {
                // getAdapter can yield null here; the instanceof check below then skips to the
                // launch bar fallback.
                element = ((IResource) element).getAdapter(ICElement.class);
            }
            if (element instanceof ICElement) {
                ICElement cele = (ICElement) element;
                ICProject cproj = cele.getCProject();
                project = cproj.getProject();
            }
        }
        
        if(project == null) {
            // Fallback: the project named in the active launch bar configuration; concatenating
            // with "" turns the attribute into text whatever its type.
            ILaunchBarManager launchBarManager = CDebugCorePlugin.getService(ILaunchBarManager.class);
            ILaunchConfiguration configDesc;
            try {
                configDesc = launchBarManager.getActiveLaunchConfiguration();
                if(configDesc!=null) {
                    Map<String,Object> attributes = configDesc.getAttributes();
                    project = ResourcesPlugin.getWorkspace().getRoot().getProject(attributes.get("org.eclipse.cdt.launch.PROJECT_ATTR")+"");
                }
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
        
        if(project == null) {
            // This only logs; the caller still receives null.
            Logging.sys("TraceCommon getCurrentProject project is null!");
        }
		return project;
	}
	
	/*
	 * 获取当前选中工程编译生成的Elf文件
	 */
	public static String getElfFile(IProject project) {
		// Running or finished launch processes are scanned first; when several belong to the
		// project, the last one scanned sets the program name.
		String elfFileString = null;
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		for (IProcess process : launchManager.getProcesses()) {
			if (process instanceof RuntimeProcess) {
				RuntimeProcess runProcess = (RuntimeProcess) process;
				ILaunchConfiguration configDesc = runProcess.getLaunch().getLaunchConfiguration();
				Map<String,Object> attributes = null;
				try {
					attributes = configDesc.getAttributes();
				} catch (CoreException e) {
					e.printStackTrace();
				}
				// String.valueOf turns a missing attribute into the text "null", which then simply
				// fails to match a normal project name.
				String projectName = String.valueOf(attributes.get("org.eclipse.cdt.launch.PROJECT_ATTR"));
				if(projectName.equals(project.getName())) {
					elfFileString = attributes.get("org.eclipse.cdt.launch.PROGRAM_NAME").toString();
				}
			}
		}
		
		if(elfFileString == null) {
			// Used only when no process matched: the active launch bar configuration counts only
			// if its project attribute names this project.
			ILaunchBarManager launchBarManager = CDebugCorePlugin.getService(ILaunchBarManager.class);
			ILaunchConfiguration configDesc;
			try {
				configDesc = launchBarManager.getActiveLaunchConfiguration();
				if(configDesc!=null && project.getName().equals(configDesc.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""))) {
					Map<String,Object> attributes = configDesc.getAttributes();
					elfFileString = (String) attributes.get("org.eclipse.cdt.launch.PROGRAM_NAME");
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
			
		}
		// The program name from the launch attributes is joined to the project location, so
		// "Debug/app.elf" becomes "<project location>/Debug/app.elf".
		if(elfFileString!=null) elfFileString = project.getLocation().append(elfFileString).toString();
		return elfFileString;
	}

	/*
	 * 获取代码指令跳转中对应代码所在的文件行
	 */
	public static int getLineNumberFromFile(String filePath, String targetString) {
		// Returns the 1-based line number of the first listing line that holds the address
		// followed by an instruction encoding, or 0 for an empty target, no match, or a read
		// error.
		int lineNumber = 0;
		
		if(targetString .length()<1) return 0;
		
		// Leading zeros are stripped because listing addresses are printed without them, so
		// "00001a2c" is searched as "1a2c".
		targetString = targetString.replaceAll("^0+", "");
        
		try (BufferedReader br = new BufferedReader(new FileReader(
	    			filePath
	    			))) {
	    	String line;
	    	while ((line = br.readLine()) != null) {
	    		lineNumber++;
	    		// After "address:" and whitespace the pattern accepts 4 or 8 hex digits, or four
	    		// hex byte pairs separated by spaces, followed by more whitespace; for example, "
	    		// 1a2c:\t12345678 \tmv ..." matches for "1a2c", matching case-insensitively.
	    		String regex = targetString+":(\\s|\\t)+(([0-9A-Fa-f]{4})|([0-9A-Fa-f]{8})|(([0-9A-Fa-f]{2}\\s){3}[0-9A-Fa-f]{2}))(\\s|\\t)+";
	    		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	    		Matcher matcher = pattern.matcher(line);
	    		if(matcher.find()){
	    			return lineNumber;
	    		}
	    	}
	    } catch (IOException e) {
	        // A missing or unreadable file is only printed; the method then returns 0 as if
	        // nothing matched.
	        System.out.println("get Line Number From Flie error: " + e.getMessage());
	    }
		return 0;
    }
	
	public static String getFileType() {
        // The ".exe" suffix is needed by getToolChainGCCBinPath on Windows; any other operating
        // system, or an unset os.name, gets no suffix.
        String os = System.getProperty("os.name");
        if (os != null && os.toLowerCase().startsWith("windows")) {
            return ".exe";
        } else {
            return "";
        }
    }
}
