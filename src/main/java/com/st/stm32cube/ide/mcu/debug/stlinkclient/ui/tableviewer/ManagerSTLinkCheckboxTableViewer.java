/*
 * Builds a composite holding a checkbox table of STLinkModel rows and a Refresh button whose
 * action the owner attaches through getRefreshButton. The rows come from STLinkModelProvider's
 * shared list, which the constructor empties. Checking a row unchecks the others, and every check
 * change is passed on to the registered listeners. The owner updates the provider and then calls
 * refresh to redraw the table and check the saved id.
 */
package com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer;

import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModel;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** A checkbox table of the connected probes (one checked at a time) with a Refresh button. */
public class ManagerSTLinkCheckboxTableViewer {

	public interface STLinkEventListener {
		void eventAppear();
	}

	private final CheckboxTableViewer stlinkTableViewer;
	private final Button refreshButton;
	private final List<STLinkEventListener> listeners = new ArrayList<>();

	public ManagerSTLinkCheckboxTableViewer(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		stlinkTableViewer = CheckboxTableViewer.newCheckList(comp, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 80;
		gd.widthHint = 300;
		stlinkTableViewer.getTable().setLayoutData(gd);
		stlinkTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		stlinkTableViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				STLinkModel probe = (STLinkModel) element;
				return probe.getID() + "  (USB key " + probe.usbKey() + ")";
			}
		});
		stlinkTableViewer.addCheckStateListener(event -> {
			// SWT.SINGLE limits row selection, not checks, so one checked probe at a time is kept
			// here by replacing the whole checked set.
			if (event.getChecked()) {
				stlinkTableViewer.setCheckedElements(new Object[] { event.getElement() });
			}
			// Listeners also run on an uncheck, when no probe is left checked.
			listeners.forEach(STLinkEventListener::eventAppear);
		});
		refreshButton = new Button(comp, SWT.PUSH);
		refreshButton.setText("Refresh");
		refreshButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		// a new table is empty: forget the last list so that the next update fills this table
		STLinkModelProvider.INSTANCE.getSTLinks().clear();
	}

	public void addEventListener(STLinkEventListener listener) {
		listeners.add(listener);
	}

	public Button getRefreshButton() {
		return refreshButton;
	}

	public CheckboxTableViewer getSTlinkTableViewer() {
		return stlinkTableViewer;
	}

	/** Shows the provider's probes and checks the one with this id. */
	public void refresh(String selectedId) {
		List<STLinkModel> probes = STLinkModelProvider.INSTANCE.getSTLinks();
		// The viewer gets the provider's own list object; updateSTLinks replaces that list rather
		// than changing it, so new probes appear only after another refresh call.
		stlinkTableViewer.setInput(probes);
		// Matching is by id, so no row is checked when selectedId is null or no longer listed;
		// setCheckedElements also clears any earlier check.
		stlinkTableViewer.setCheckedElements(probes.stream().filter(probe -> probe.getID().equals(selectedId)).toArray());
	}
}
