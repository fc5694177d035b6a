package com.st.stm32cube.ide.mcu.ide;

import org.eclipse.jface.resource.ImageDescriptor;

public class MCUIdePlugin {

	/** @param path a file shipped in this plug-in, e.g. "icons/error_icon.png" */
	public static ImageDescriptor getImageDescriptor(String path) {
		// a missing file gives the missing-image descriptor
		return ImageDescriptor.createFromURL(MCUIdePlugin.class.getClassLoader().getResource(path));
	}
}
