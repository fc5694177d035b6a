// Stand-in for Eclipse CDT (not served by any registry here): the C/C++ source locator, with no
// lookup participants.
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;

public class CSourceLookupDirector extends AbstractSourceLookupDirector {
	@Override
	public void initializeParticipants() {
	}
}
