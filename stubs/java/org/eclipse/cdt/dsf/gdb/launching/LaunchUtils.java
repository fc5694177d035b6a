// Stand-in for Eclipse CDT (not served by any registry here): helpers that read GDB launch settings.
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.gdb.service.SessionType;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

public class LaunchUtils {
	public static SessionType getSessionType(ILaunchConfiguration config) {
		try {
			if (config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", false)) {
				return SessionType.REMOTE;
			}
		} catch (CoreException e) {
		}
		return SessionType.LOCAL;
	}

	public static boolean getIsAttach(ILaunchConfiguration config) {
		try {
			return "attach".equals(config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "run"));
		} catch (CoreException e) {
			return false;
		}
	}

	/**
	 * The configured GDB command (default "gdb"), string variables substituted, split as a shell
	 * does: a span between double quotes is one argument and loses its quotes.
	 */
	public static String[] getGDBCommandLine(ILaunchConfiguration config) throws CoreException {
		String command = config.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", "gdb");
		Matcher argument = Pattern.compile("(?:\"[^\"]*\"|[^\\s\"])+").matcher(
				VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(command));
		List<String> arguments = new ArrayList<>();
		while (argument.find()) {
			arguments.add(argument.group().replace("\"", ""));
		}
		return arguments.toArray(new String[0]);
	}
}
