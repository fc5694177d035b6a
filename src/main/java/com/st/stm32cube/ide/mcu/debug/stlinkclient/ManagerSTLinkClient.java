package com.st.stm32cube.ide.mcu.debug.stlinkclient;

import org.eclipse.core.runtime.CoreException;

public class ManagerSTLinkClient {

	/** @return a client connected to the probe server; close it with closeClient */
	public static STLinkTcpClient openClient() throws CoreException {
		return new STLinkTcpClient();
	}

	public static void closeClient(STLinkTcpClient client) {
		if (client != null) {
			client.close();
		}
	}
}
