/*
 * Launch delegate contract for the OpenOCD configuration type: it creates the GDB launch, makes
 * new configurations for a binary, and hands out per-configuration helpers, namely the script
 * generator and interpreter, plus an environment-variable resolver.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching;

import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.IMxUOpenOCDScriptGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter.IMxUOpenOCDScriptInterpreter;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.IMxUOpenOCDEnvironmentVariableResolver;

import java.io.File;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * The launch delegate of the OpenOCD launch configuration type.
 */
public interface IMxUGDBJtagDSFLaunchConfigurationDelegate {

	IMxUGdbLaunch createIGdbLaunch(ILaunchConfiguration configuration, String mode, ISourceLocator locator)
			throws CoreException;

	ILaunchConfigurationType getLaunchConfigType();

	ILaunchConfiguration createConfiguration(IBinary binary, String mode);

	IMxUOpenOCDScriptGenerator getOpenOCDScriptGenerator(ILaunchConfiguration configuration);

	IMxUOpenOCDEnvironmentVariableResolver getOpenOCDEnvironmentVariableResolver();

	/**
	 * The interpreter is bound to one script file, so a given script can be checked, for example
	 * for the shareable device.
	 */
	IMxUOpenOCDScriptInterpreter getOpenOCDScriptInterpreter(ILaunchConfiguration configuration, File scriptFile);
}
