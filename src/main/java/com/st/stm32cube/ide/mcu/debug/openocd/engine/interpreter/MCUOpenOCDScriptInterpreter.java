package com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter;

import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.MCUOpenOCDScriptGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.debug.core.ILaunchConfiguration;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;

/**
 * Runs a user's OpenOCD script in a Tcl interpreter where OpenOCD's commands do nothing: any
 * command that Tcl does not know, and source (the scripts that OpenOCD would find are not read).
 * A script that is not valid Tcl throws a TclException.
 */
public class MCUOpenOCDScriptInterpreter implements IMxUOpenOCDScriptInterpreter {

	private final File scriptFile;
	private boolean shareableDeviceEnabled;

	public MCUOpenOCDScriptInterpreter(ILaunchConfiguration configuration, File scriptFile) {
		this.scriptFile = scriptFile;
	}

	@Override
	public void run() throws TclException, IOException {
		String script = Files.readString(scriptFile.toPath());
		shareableDeviceEnabled = false;
		Interp interp = new Interp();
		try {
			Command harmless = (i, argv) -> i.resetResult();
			for (String name : new String[] { "unknown", "source", "exit" }) {
				interp.createCommand(name, harmless);
			}
			interp.createCommand("find", (i, argv) -> i.setResult(argv[argv.length - 1]));
			// The shareable device, in the form that the generator writes: hla_stlink_backend tcp
			interp.createCommand(MCUOpenOCDScriptGenerator.SHAREABLE_DEVICE_COMMAND,
					(i, argv) -> shareableDeviceEnabled = argv.length > 1 && "tcp".equals(argv[1].toString()));
			// Names that OpenOCD's target scripts define and user scripts use
			interp.setVar("_CHIPNAME", "stm32", 0);
			interp.setVar("_TARGETNAME", "stm32.cpu", 0);
			interp.eval(script);
		} finally {
			interp.dispose();
		}
	}

	@Override
	public boolean isShareableDeviceEnabled() {
		return shareableDeviceEnabled;
	}
}
