/*
 * Checks a license file path typed into a file-chooser preference field. An empty field passes
 * only when empty strings are allowed, and any other text passes only if it names an existing
 * file. The page error is cleared on success and set on failure.
 */
package fr.ac6.platform.license.validator.ui.preferences;

import java.io.File;

import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
public class LicenseFieldEditor extends FileFieldEditor {

    private static final String LICENSE_ERROR_NOTFOUND = "No license file found, please contact our customer service";
    private static final String LICENSE_ERROR_INVALID  = "The license file is invalid, please contact our customer service";
    private static final String LICENSE_ERROR_EXPIRED  = "Your license is expired, please contact our customer service";

    public LicenseFieldEditor (String name, String labelText, Composite parent) {
        super(name, labelText, parent);
        // The file dialog offers the *.lic filter first and *.* as the fallback.
        this.setFileExtensions(new String[] { "*.lic", "*.*" });
        // Validation runs when the text field loses focus, not on each keystroke.
        this.setValidateStrategy(StringFieldEditor.VALIDATE_ON_FOCUS_LOST);
        this.setEmptyStringAllowed(true);
    }

    @Override
    protected boolean checkState () {
        // No text control from which to get text
        if (this.getTextControl() == null) {
            this.showErrorMessage();
            return false;
        }
        // Empty path
        String filePath = this.getTextControl().getText();
        if (filePath.isEmpty()) {
            this.showErrorMessage();
            if (this.isEmptyStringAllowed())
                return true;
            else
                return false;
        }
        // Only non-empty text reaches the trim, so text made only of spaces skips the empty-path
        // branch. For example, "   " trims to "", new File("").exists() is false, and the
        // not-found message is shown.
        filePath = filePath.trim();
        File file = new File(filePath);
        // Only existence is tested here; the file's contents are not read.
        if (!file.exists()) {
            this.showErrorMessage(LICENSE_ERROR_NOTFOUND);
            return false;
        }
        // We consider it is fine
        this.clearErrorMessage();
        return true;
    }

}
