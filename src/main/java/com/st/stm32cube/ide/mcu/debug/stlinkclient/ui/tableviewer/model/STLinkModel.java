package com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model;

/** A connected probe: its id and the USB key the probe server knows it by. */
public record STLinkModel(String id, String usbKey) {
	public String getID() {
		return id;
	}
}
