/*
 * Starts the OpenOCD GDB server as an Eclipse debug process that belongs to this GDB launch.
 * addOpenOCDProcess tags the process with a creation-type attribute, registers it through
 * DebugPlugin, and turns checked failures into a CoreException. createOpenOCDProcess builds the
 * command line. It splits the user's extra options, asks a command generator for debug or run
 * arguments, puts the configured executable in front, normalizes each argument, prints the
 * environment and command to standard output, and starts the process. The generator, the variable
 * resolver, the tool resolver key and the default command come from public methods that a subclass
 * can override.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.oss;

import com.st.stm32cube.ide.common.utils.strings.StringUtils;
import com.st.stm32cube.ide.mcu.debug.IMCUDebugConstants;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.IMxUOpenOCDCmdGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.MCUOpenOCDCmdGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.IMxUGdbLaunch;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.IMxUOpenOCDEnvironmentVariableResolver;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.MCUOpenOCDEnvironmentVariableResolver;
import com.st.stm32cube.ide.mcu.debug.utils.CommandLineUtils;
import com.st.stm32cube.ide.mcu.debug.utils.externalprocess.ExternalProcessBuilder;
import com.st.stm32cube.ide.mcu.debug.utils.externalprocess.ExternalProcessConstants;
import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.dsf.concurrent.ThreadSafeAndProhibitedFromDsfExecutor;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

public class MCUGdbLaunch extends GdbLaunch implements IMxUGdbLaunch {

	public MCUGdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}

	/**
	 * Failures while building the command (I/O, URI, interrupt) and a rejected execution become a
	 * CoreException.
	 */
	@Override
	@ThreadSafeAndProhibitedFromDsfExecutor("getDsfExecutor()")
	public IProcess addOpenOCDProcess(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Create the process attributes
		try {
			Map<String, String> attributes = new HashMap<String, String>();
			// MCUGdbProcessFactory looks for this attribute and value, and creates an
			// OpenOCDRuntimeProcess instead of the default process type.
			attributes.put("org.eclipse.cdt.dsf.gdb.createProcessType",
					IMCUDebugConstants.OPENOCD_PROCESS_CREATION_VALUE);
			return DebugPlugin.newProcess(this,
					createOpenOCDProcess(configuration, mode),
					"openocd",
					attributes);
		} catch (RejectedExecutionException e) {
			// Debugger has been shut down.
			throw new CoreException(new Status(IStatus.ERROR,
					MCUDebugPlugin.getUniqueIdentifier(),
					0,
					"Debugger shut down before launch was completed.",
					e));
		} catch (IOException | URISyntaxException | InterruptedException e) {
			// Sets the thread's interrupt flag again, because catching InterruptedException clears
			// it and callers further up could not see the interruption otherwise.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			throw new CoreException(new Status(IStatus.ERROR,
					MCUDebugPlugin.getUniqueIdentifier(),
					0,
					"OpenOCD could not be started: " + e.getMessage(),
					e));
		}
	}

	private Process createOpenOCDProcess(ILaunchConfiguration configuration, String mode)
			throws IOException, CoreException, URISyntaxException, InterruptedException {
		// This stays null when the resolved script file is missing, so in that case no process is
		// started and null is returned.
		Process openOCDProcess = null;
		String[] options = null;
		// Get other Option Part
		String openocdOptions = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_OTHER_OPTIONS","");//$NON-NLS-1$
			IPath programPath = CDebugUtils.getProgramPath(configuration);
			if (!(null==openocdOptions || openocdOptions.isEmpty())) {
				// use a regular expression that splits all arguments wrapping arguments with
				// spaces in ""
				ArrayList<String> listOpt = new ArrayList<String>();
				// Each match is either a token that does not start with a quote or a quoted run
				// that may contain spaces. For example, -d3 "-f my board.cfg" gives two options,
				// -d3 and "-f my board.cfg". The quotes are removed later, when the command array
				// is cleaned up.
				Matcher m = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(openocdOptions); //$NON-NLS-1$
				while (m.find()) {
					listOpt.add(m.group(1));
				}
				options = listOpt.toArray(new String[0]);
			}
			// Falls back to 3333 when the configuration has no port attribute.
			final int storedPort = configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber",
					3333);

			IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
			File scriptFile = getOpenOCDEnvironmentVariableResolver().resolveOpenOCDScriptPath(configuration);
			if (scriptFile != null && scriptFile.exists()) {
				// path for the executable
				String cmdName = VariablesPlugin.getDefault().getStringVariableManager()
						.performStringSubstitution(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_NAME",
								getOpenOCDDefaultCommand()));
				// Only values from 1 to 65535 are passed on. For example, 0 or 70000 becomes an
				// empty string, and the generator receives no usable port.
				String port = (storedPort > 0 && storedPort <= 65535) ? Integer.toString(storedPort) : "";
				String[] cmdNameParts = CommandLineUtils.argumentsToArray(cmdName);
				List<String> generatorArguments = new ArrayList<String>();

				IMxUOpenOCDCmdGenerator openOcdCmdGenerator = getOpenOCDCmdGenerator(configuration,scriptFile);

				
				// The port is used only in debug mode. If the mode is neither debug nor run, the
				// command holds only the executable name parts.
				if (mode.equals(ILaunchManager.DEBUG_MODE))
					generatorArguments.addAll(openOcdCmdGenerator.getDebugCmd(programPath, port, options));
				else if (mode.equals(ILaunchManager.RUN_MODE))
					generatorArguments.addAll(openOcdCmdGenerator.getRunCmd(programPath, options));

				// The executable string can contain its own arguments, so it is split first and
				// put ahead of the generated arguments.
				String[] cmdarray = StringUtils.join(cmdNameParts, generatorArguments.toArray(new String[0]));

				// On Windows, each backslash is changed to a forward slash. Quotes left over from
				// the option split are removed, so a quoted option reaches the process as its bare
				// text.
				for (int i = 0; i < cmdarray.length; i++) {
					if (System.getProperty("os.name").startsWith("Windows")) { //$NON-NLS-1$ //$NON-NLS-2$
						cmdarray[i] = cmdarray[i].replace('\\', '/');
					}
					if (cmdarray[i].contains("\"")) { //$NON-NLS-1$
						cmdarray[i] = cmdarray[i].replace("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}

				/* Set environment variables required for the OpenOCD server */
				Map<String, String> env = MCUExternalToolsPlugin.getGdbServerEnvironment(getToolResolverId());
				// The environment is printed only when it is not empty. The command itself is
				// always printed before the process starts.
				if (!env.isEmpty()) {
					System.out.println("Environment variables for OpenOCD:");
					for (Map.Entry<String, String> entry : env.entrySet())
						System.out.println(entry.getKey() + "=" + entry.getValue());
					System.out.println();
				}

				System.out.println(String.format("OpenOCD %s command (run in %s):", 
													mode.equals(ILaunchManager.RUN_MODE) ? "program" : "launch", scriptFile.getParentFile().getAbsolutePath()));
				for (String arg : cmdarray) {
					System.out.print(arg + " ");
				}
				System.out.println();
				ExternalProcessBuilder epb = new ExternalProcessBuilder(cmdarray, env,
						mode.equals(ILaunchManager.RUN_MODE) ? new File(project.getLocation().toOSString()) : scriptFile.getParentFile());
				// Only the standard error stream type is passed to the builder.
				openOCDProcess = epb.start(
						MCUDebugPlugin.getUniqueIdentifier(),
						666,
						4,
						new ExternalProcessConstants.StreamType[] { ExternalProcessConstants.StreamType.STDERR });

			}
		return openOCDProcess;
	}

	/**
	 * Creates a new generator on each call, and subclasses can override this to return a different
	 * generator.
	 */
	public IMxUOpenOCDCmdGenerator getOpenOCDCmdGenerator(ILaunchConfiguration configuration , File scriptFile) {
		return new MCUOpenOCDCmdGenerator(configuration , scriptFile);
	}

	public IMxUOpenOCDEnvironmentVariableResolver getOpenOCDEnvironmentVariableResolver() {
		return new MCUOpenOCDEnvironmentVariableResolver();
	}

	@Override
	public GdbLaunch getGDBLaunch() {
		return this;
	}

	/**
	 * The key chooses which tool environment getGdbServerEnvironment returns for the OpenOCD
	 * process.
	 */
	public String getToolResolverId() {
		return "MCU_RESOLVER_KEY";
	}

	/**
	 * Used when the configuration has no OpenOCD executable name. Any variables in it are still
	 * substituted.
	 */
	public String getOpenOCDDefaultCommand() {
		return IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand;
	}
}
