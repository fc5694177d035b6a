// Stand-in for Eclipse CDT (not served by any registry here): the GDB JTAG images; the Debugger
// tab image is a blank 16x16 one.
package org.eclipse.cdt.debug.gdbjtag.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class GDBJtagImages {
	private static Image fgDebuggerTabImage;

	public static synchronized Image getDebuggerTabImage() {
		if (fgDebuggerTabImage == null || fgDebuggerTabImage.isDisposed()) {
			ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 0, 0)));
			data.transparentPixel = 0;
			fgDebuggerTabImage = new Image(Display.getDefault(), data);
		}
		return fgDebuggerTabImage;
	}
}
