// Stand-in for Eclipse CDT (not served by any registry here): the completion callback of an asynchronous request.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RequestMonitor {
	private final Executor fExecutor;
	private final RequestMonitor fParentRequestMonitor;
	private volatile IStatus fStatus = Status.OK_STATUS;
	private volatile boolean fCanceled;

	public RequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
		fExecutor = executor;
		fParentRequestMonitor = parentRequestMonitor;
	}

	public void setStatus(IStatus status) {
		fStatus = status;
	}

	public IStatus getStatus() {
		return fStatus;
	}

	public void cancel() {
		fCanceled = true;
	}

	public boolean isCanceled() {
		return fCanceled || (fParentRequestMonitor != null && fParentRequestMonitor.isCanceled());
	}

	/** Ends the request: handleCompleted runs on the monitor's executor. */
	public void done() {
		fExecutor.execute(this::handleCompleted);
	}

	protected void handleCompleted() {
		if (fParentRequestMonitor != null) {
			fParentRequestMonitor.setStatus(getStatus());
			fParentRequestMonitor.done();
		}
	}
}
