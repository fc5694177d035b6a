// Stand-in for Eclipse CDT (not served by any registry here): a debug session: an id, a single-thread executor
// and a plain registry of the session's services (CDT keeps them in the OSGi service registry).
package org.eclipse.cdt.dsf.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DsfSession {
	private static final AtomicInteger fgSessionIdCounter = new AtomicInteger();
	private static final Map<String, DsfSession> fgActiveSessions = new ConcurrentHashMap<>();

	private final String fId;
	private final ExecutorService fExecutor;
	private final List<Object> fServices = new CopyOnWriteArrayList<>();

	private DsfSession(String id) {
		fId = id;
		fExecutor = Executors.newSingleThreadExecutor(runnable -> {
			Thread thread = new Thread(runnable, "DSF Session Executor - " + id);
			thread.setDaemon(true);
			return thread;
		});
	}

	public static DsfSession startSession() {
		DsfSession session = new DsfSession(Integer.toString(fgSessionIdCounter.getAndIncrement()));
		fgActiveSessions.put(session.getId(), session);
		return session;
	}

	public static void endSession(DsfSession session) {
		fgActiveSessions.remove(session.getId());
		session.fExecutor.shutdown();
	}

	public static DsfSession getSession(String sessionId) {
		return fgActiveSessions.get(sessionId);
	}

	public String getId() {
		return fId;
	}

	public ExecutorService getExecutor() {
		return fExecutor;
	}

	public void registerService(Object service) {
		fServices.add(service);
	}

	/** The first registered service that is a serviceClass, or null. */
	public <V> V getService(Class<V> serviceClass) {
		for (Object service : fServices) {
			if (serviceClass.isInstance(service)) {
				return serviceClass.cast(service);
			}
		}
		return null;
	}
}
