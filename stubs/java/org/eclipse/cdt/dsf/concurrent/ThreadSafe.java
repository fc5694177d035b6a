// Stand-in for Eclipse CDT (not served by any registry here): DSF's marker for code that any thread may call.
package org.eclipse.cdt.dsf.concurrent;

import java.lang.annotation.Documented;

@Documented
public @interface ThreadSafe {
}
