// Stand-in for Eclipse CDT (not served by any registry here): DSF's marker for code that must not run on the executor named by value.
package org.eclipse.cdt.dsf.concurrent;

import java.lang.annotation.Documented;

@Documented
public @interface ThreadSafeAndProhibitedFromDsfExecutor {
	String value();
}
