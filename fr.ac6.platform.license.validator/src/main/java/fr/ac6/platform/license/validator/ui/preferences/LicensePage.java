/*
 * A preference page that stores the chosen network interface and the license file path in the
 * plugin's preference store. createFieldEditors lists the interfaces, each labelled with its MAC
 * address, and adds the license file editor after them. If the list cannot be read, it shows only
 * a note. createContents puts a support contact link below the editors. performOk saves the fields
 * and then calls the plugin's notifyListeners.
 */
package fr.ac6.platform.license.validator.ui.preferences;

import fr.ac6.platform.license.validator.ILicensePreferences;
import fr.ac6.platform.license.validator.LicenseValidatorPlugin;
import fr.ac6.utils.NetUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Set;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LicensePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public static final String PAGE_ID          = "fr.ac6.platform.preferences.licensePage";
    public static final String PAGE_DESCRIPTION = "System workbench for Linux - License validation";

    private static final String ETHERNET_LABEL = "Ethernet Interface";
    private static final String LICENSE_LABEL  = "License file";

    /**
     * Label/value rows for the interface combo, or null when the interface list could not be read.
     */
    private String[][] entries;

    private ComboFieldEditor  ethComboEditor;
    private LicenseFieldEditor licenseFileEditor;

    public LicensePage () {
        super(GRID);
        this.setPreferenceStore(LicenseValidatorPlugin.getDefault().getPreferenceStore());
        this.setDescription(PAGE_DESCRIPTION);
    }

    /**
     * Builds ComboFieldEditor rows as [label, value]. The label is the interface name plus its
     * bracketed MAC address, and the value is the bare name that gets stored. For example, "eth0"
     * becomes ["eth0 [<mac>]", "eth0"]. Null is returned only on FileNotFoundException; an empty
     * set gives a zero-row array.
     */
    private String[][] getEthEntries () {
        try {
            Set<String> listEth = NetUtils.getListEthInterface();
            // Rows are filled in the set's iteration order, with i as the next free row.
            String[][] entries = new String[listEth.size()][2];
            int i = 0;
            for (String displayName:listEth) {
                entries[i][0] = displayName + " [" + NetUtils.getMacAddr(displayName) + "]";
                entries[i][1] = displayName;
                i++;
            }
            return entries;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void init (IWorkbench workbench) { }

    @Override
    protected void createFieldEditors () {
        Composite parent = getFieldEditorParent();
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Ethernet toolbox
        this.entries = this.getEthEntries();
        // Both editors are created only when entries is non-null, otherwise both fields stay null.
        // An empty, non-null array still builds a combo with no choices.
        if (this.entries != null) {
            this.ethComboEditor = new ComboFieldEditor(ILicensePreferences.PREF_USER_ETHERNET, ETHERNET_LABEL, this.entries, parent);
            addField(this.ethComboEditor);
            // License file window
            this.licenseFileEditor = new LicenseFieldEditor(ILicensePreferences.PREF_USER_LICENSE, LICENSE_LABEL, parent);
            addField(this.licenseFileEditor);
        }
        else
            this.addNote(parent, "No ethernet interface found");
    }

    @Override
    protected Control createContents (Composite parent) {
        // The superclass builds the field editor area first, so the link composite is added below
        // it in the same parent.
        Control control = super.createContents(parent);
        Composite linkComposite = new Composite(parent, SWT.NONE);
        linkComposite.setLayout(new GridLayout());
        linkComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        // The link area reuses the font of the page contents.
        linkComposite.setFont(control.getFont());

        Link contactLink = new Link(linkComposite, SWT.NONE);
        contactLink.setText("Please contact <a href=\"mailto:support@tools-vendor.example\">support@tools-vendor.example</a> to get more information");
        contactLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    // Opens the mail client through xdg-open with a prefilled subject. If
                    // launching throws IOException, it is caught and nothing is shown.
                    Runtime.getRuntime().exec("xdg-open mailto:support@tools-vendor.example?subject=[SW4Linux]%20Information%20Request");
                } catch (IOException e1) { }
            }
        });
        return control;
    }

    @Override
    public boolean performOk() {
        // Values are stored before listeners are notified, and the superclass result is returned
        // unchanged.
        boolean ret = super.performOk();
        LicenseValidatorPlugin.getDefault().notifyListeners();
        return ret;
    }

    private void addNote(Composite parent, String noteMessage) {
        Composite noteControl = this.createNoteComposite(JFaceResources.getDialogFont(), parent, "Note", noteMessage);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        // Spans three columns of the field editor grid, with a 5-pixel gap above the note.
        gd.horizontalSpan = 3;
        gd.verticalIndent = 5;
        noteControl.setLayoutData(gd);
    }

    @Override
    protected Composite createNoteComposite(Font font, Composite composite, String title, String message) {
        // When the superclass note has exactly two children and the second is a Label, that label
        // gets a 500-pixel width hint. This fixes its preferred width instead of leaving it sized
        // to the message text.
        Composite messageComposite = super.createNoteComposite(font, composite, title, message);
        // Give the message label a fixed width hint
        Control[] children = messageComposite.getChildren();
        if ((children.length == 2) && (children[1] instanceof Label)) {
            Label messageLabel = (Label) children[1];
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.widthHint = 500;
            messageLabel.setLayoutData(gd);
        }
        return messageComposite;
    }

}
