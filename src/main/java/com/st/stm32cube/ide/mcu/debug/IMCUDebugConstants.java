package com.st.stm32cube.ide.mcu.debug;

public interface IMCUDebugConstants {

	/** Value of the process attribute "org.eclipse.cdt.dsf.gdb.createProcessType" for the OpenOCD server. */
	String OPENOCD_PROCESS_CREATION_VALUE = "openocd";
}
