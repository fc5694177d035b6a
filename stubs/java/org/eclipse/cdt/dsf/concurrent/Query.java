// Stand-in for Eclipse CDT (not served by any registry here): a runnable whose execute(rm) ends the future with
// rm's data, its error status (ExecutionException on get) or its cancellation (CancellationException).
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.FutureTask;

import org.eclipse.core.runtime.CoreException;

public abstract class Query<V> extends FutureTask<V> {

	protected Query() {
		super(() -> null);
	}

	@Override
	public void run() {
		if (isDone()) {
			return;
		}
		DataRequestMonitor<V> rm = new DataRequestMonitor<V>(ImmediateExecutor.getInstance(), null) {
			@Override
			protected void handleCompleted() {
				if (isCanceled()) {
					Query.this.cancel(false);
				} else if (getStatus().isOK()) {
					Query.this.set(getData());
				} else {
					Query.this.setException(new CoreException(getStatus()));
				}
			}
		};
		try {
			execute(rm);
		} catch (RuntimeException | Error e) {
			setException(e);
		}
	}

	protected abstract void execute(DataRequestMonitor<V> rm);
}
