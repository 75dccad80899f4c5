/*
 * Opens the workbench preference dialog on LicensePage without blocking, finds the page's widgets
 * by walking the control tree, and drives them with synthetic SWT events as a user would. Each
 * test gets a fresh dialog. Closing it afterwards and resetting the two preferences keeps the
 * tests apart. Pressing OK is expected to store the chosen interface and file and to notify
 * license listeners exactly once.
 */
package fr.ac6.platform.license.validator.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.license.validator.ILicensePreferences;
import fr.ac6.platform.license.validator.LicenseValidatorPlugin;
import fr.ac6.platform.license.validator.LicenseValidatorPluginTest;
import fr.ac6.platform.license.validator.core.ILicenseListener;
import fr.ac6.platform.license.validator.core.License;
import fr.ac6.utils.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The license page in the workbench's own preference dialog.
 */
public class LicensePageTest {

	/**
	 * Set anew before each test and closed after it.
	 */
	private PreferenceDialog dialog;
	private LicensePage page;

	@BeforeEach
	public void openDialog() {
		dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				LicensePage.PAGE_ID, null, null);
		// Without this, open would run the event loop until the dialog closed and the test could
		// never reach the widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		page = (LicensePage) dialog.getSelectedPage();
	}

	@AfterEach
	public void closeDialog() {
		dialog.close();
		new LicenseValidatorPluginTest().resetPreferences();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Control> T find(Control control, Class<T> type, Object data) {
		if (type.isInstance(control) && (data == null || data.equals(control.getData()))) {
			return (T) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, data);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void type(String path) {
		Text text = find(page.getControl(), Text.class, null);
		text.setText(path);
		// Setting the text alone is not enough: the page is expected to pick up the path on focus
		// loss, so the event is fired by hand.
		text.notifyListeners(SWT.FocusOut, new Event());
	}

	@Test
	public void okStoresTheChoiceAndTellsTheListeners() throws Exception {
		List<String> names = new ArrayList<>(NetUtils.getListEthInterface());
		List<String> expected = new ArrayList<>();
		for (String name : names) {
			// Items are expected as "name [mac]", in the sorted order NetUtils returns.
			expected.add(name + " [" + NetUtils.getMacAddr(name) + "]");
		}
		Combo combo = find(page.getControl(), Combo.class, null);
		assertArrayEquals(expected.toArray(), combo.getItems());
		combo.select(names.size() - 1);
		// In SWT, select does not fire Selection, so the event is sent by hand as a user click
		// would.
		combo.notifyListeners(SWT.Selection, new Event());

		type(LicenseValidatorPluginTest.write("page.lic", "a:until:PERMANENT=00").getPath());
		assertTrue(page.isValid());

		List<License> told = new ArrayList<>();
		ILicenseListener listener = told::add;
		LicenseValidatorPlugin.getDefault().addLicenseListener(listener);
		try {
			// JFace stores each dialog button's ID as its data, so the OK button is found by
			// OK_ID.
			Button ok = find(dialog.getShell(), Button.class, IDialogConstants.OK_ID);
			ok.notifyListeners(SWT.Selection, new Event());
		} finally {
			// Removed in finally so the listener does not stay registered if pressing OK throws.
			LicenseValidatorPlugin.getDefault().removeLicenseListener(listener);
		}
		IPreferenceStore store = LicenseValidatorPlugin.getDefault().getPreferenceStore();
		assertEquals(names.get(names.size() - 1), store.getString(ILicensePreferences.PREF_USER_ETHERNET));
		// Telling the listeners reads the license, which moves it to the license folder.
		assertEquals(new File(LicenseValidatorPlugin.licenseDir, "page.lic").getAbsolutePath(),
				store.getString(ILicensePreferences.PREF_USER_LICENSE));
		// Exactly one notification is expected for one OK press.
		assertEquals(1, told.size());
		assertNotNull(told.get(0));
	}

	@Test
	public void aMissingFileIsRefusedAndAnEmptyOneAllowed() {
		type("/no/such/file.lic");
		// A path to a missing file makes the page invalid and shows this message. An empty path
		// clears the error.
		assertFalse(page.isValid());
		assertEquals("No license file found, please contact our customer service", page.getErrorMessage());
		type("");
		assertTrue(page.isValid());
	}
}
