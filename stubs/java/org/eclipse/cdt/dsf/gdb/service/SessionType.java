// Stand-in for Eclipse CDT (not served by any registry here): the kinds of GDB session.
package org.eclipse.cdt.dsf.gdb.service;

public enum SessionType {
	LOCAL, REMOTE, CORE
}
