// Stand-in for Eclipse CDT (not served by any registry here): wraps GDB processes (createProcessType "gdb") in a
// GDBProcess and any other process in a RuntimeProcess.
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.Map;

import org.eclipse.debug.core.IProcessFactory;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;

public class GdbProcessFactory implements IProcessFactory {

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public IProcess newProcess(ILaunch launch, Process process, String label, Map attributes) {
		if (attributes != null && "gdb".equals(attributes.get("org.eclipse.cdt.dsf.gdb.createProcessType"))) {
			return new GDBProcess(launch, process, label, attributes);
		}
		return new RuntimeProcess(launch, process, label, attributes);
	}
}
