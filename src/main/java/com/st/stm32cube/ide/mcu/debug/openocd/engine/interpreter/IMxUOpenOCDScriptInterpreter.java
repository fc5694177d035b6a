package com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

import tcl.lang.TclException;

/**
 * Runs an OpenOCD script to learn what it declares.
 */
public interface IMxUOpenOCDScriptInterpreter {

	void run() throws TclException, IOException, CoreException;

	/** @return whether the script that ran declares the shareable device */
	boolean isShareableDeviceEnabled();
}
