// Stand-in for Eclipse CDT (not served by any registry here): finds the services registered in a session.
package org.eclipse.cdt.dsf.service;

import org.osgi.framework.BundleContext;

public class DsfServicesTracker {
	private final String fSessionId;

	public DsfServicesTracker(BundleContext bundleContext, String sessionId) {
		fSessionId = sessionId;
	}

	public <V> V getService(Class<V> serviceClass) {
		DsfSession session = DsfSession.getSession(fSessionId);
		return session == null ? null : session.getService(serviceClass);
	}

	public void dispose() {
	}
}
