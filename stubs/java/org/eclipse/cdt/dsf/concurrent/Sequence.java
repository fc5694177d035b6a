// Stand-in for Eclipse CDT (not served by any registry here): the steps that start a session's services, run
// on the session executor as a Query; cancelled when its progress monitor is cancelled before it runs.
package org.eclipse.cdt.dsf.concurrent;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class Sequence extends Query<Object> {
	private final IProgressMonitor fProgressMonitor;

	protected Sequence(IProgressMonitor progressMonitor) {
		fProgressMonitor = progressMonitor;
	}

	@Override
	public void run() {
		if (fProgressMonitor != null && fProgressMonitor.isCanceled()) {
			cancel(false);
		} else {
			super.run();
		}
	}
}
