package com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.UiMessages;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ManagerSTLinkClient;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.STLinkTcpClient;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogSettings;

/** The probes connected to the probe server, as last read. */
public enum STLinkModelProvider {
	INSTANCE;

	private List<STLinkModel> stlinks = new ArrayList<>();

	public List<STLinkModel> getSTLinks() {
		return stlinks;
	}

	/**
	 * Reads the probes from the probe server (none when it cannot be reached) and keeps each
	 * probe's USB key in the dialog settings section named by its id.
	 *
	 * @return whether the list changed
	 */
	public boolean updateSTLinks() {
		List<STLinkModel> probes = new ArrayList<>();
		STLinkTcpClient client = null;
		try {
			client = ManagerSTLinkClient.openClient();
			client.refresh();
			client.get_stlink_list().forEach((id, usbKey) -> probes.add(new STLinkModel(id, usbKey)));
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
		} finally {
			ManagerSTLinkClient.closeClient(client);
		}
		IDialogSettings settings = MCUDebugPlugin.getSTLinkDialogSettings();
		for (STLinkModel probe : probes) {
			IDialogSettings section = settings.getSection(probe.getID());
			if (section == null) {
				section = settings.addNewSection(probe.getID());
			}
			section.put(UiMessages.STLinkClient_Usb_Key, probe.usbKey());
		}
		boolean changed = !probes.equals(stlinks);
		stlinks = probes;
		return changed;
	}
}
