/*
 * Names which process output stream ExternalProcessBuilder.start copies into its error.
 */
package com.st.stm32cube.ide.mcu.debug.utils.externalprocess;

public interface ExternalProcessConstants {

	enum StreamType {
		STDOUT, STDERR
	}
}
