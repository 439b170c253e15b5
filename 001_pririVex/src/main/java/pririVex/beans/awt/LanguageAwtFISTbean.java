/*
 * A drop-down tool for choosing the interface language. makeButton fills a choice with "English"
 * first, followed by each language from the local environment. apply maps the chosen index back to
 * that list, passes the language to the outermost AwtFISTuiPanel ancestor, and swaps the icon.
 * setLanguage only updates the icon.
 */
package pririVex.beans.awt;

import pririVex.FISTlanguage;
import pririVex.LocalFISTenvironment;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiPanel;

import java.awt.Container;

public class LanguageAwtFISTbean
	extends BaseToolAwtFISTbean {

	public LanguageAwtFISTbean() {
		setHelpTool("language");
		}

	// COMPONENTS AND CUSTOMIZATION FANCINESS //////////////////////////////////////////////
	
	protected AwtFISTuiPanel getTopPanel() {
		AwtFISTuiPanel top = null;
		// The loop keeps climbing to the root, so it returns the outermost matching panel rather
		// than the nearest one, or null if there is none.
		for (Container cntnr = getParent(); cntnr != null; cntnr = cntnr.getParent()) {
			if (cntnr instanceof AwtFISTuiPanel)
				top = (AwtFISTuiPanel) cntnr;
			}
		return top;
		}
	
	protected AwtFISTuiButton makeButton() {
		AwtFISTuiChoice choice = new AwtFISTuiChoice(new AwtFISTuiIcon("usenglish", false, false));
		// Entry 0 is always English, so language list entry i sits at choice index i + 1.
		choice.addItem("English");
		FISTlanguage[] langlist = LocalFISTenvironment.getLanguages();
		if (langlist != null) {
			for (int i = 0; i < langlist.length; i++) {
				choice.addItem(langlist[i].getEnglishName());
				}
			}
		return choice.setTooltip("Language");
		}

	public void apply() {
		AwtFISTuiButton but = getButton();
		if (but instanceof AwtFISTuiChoice) {
			int idx = ((AwtFISTuiChoice) but).getSelectedIndex();
			if (idx >= 0) {
				FISTlanguage lang = null;
				// Index 0 leaves lang null, which stands for English. Index 3 maps to langlist[2],
				// and the bound check skips the lookup if the list is now shorter than the choice.
				if (idx > 0) {
					FISTlanguage[] langlist = LocalFISTenvironment.getLanguages();
					if ((langlist != null) && (idx <= langlist.length))
						lang = langlist[idx - 1];
					}
				AwtFISTuiPanel top = getTopPanel();
				if (top != null)
					top.setLanguage(lang);
				String icon = "usenglish";
				if (lang != null)
					icon = lang.getIconBase();
				// English uses the fixed icon; a language whose icon base is null keeps the
				// current icon.
				if (icon != null)
					but.changeIcon(new AwtFISTuiIcon(icon, false, false));
				}
			}
		}

	public void setLanguage(FISTlanguage lang) {
		// A null language changes nothing here, whereas in apply null means English.
		if (lang != null) {
			AwtFISTuiButton but = getButton();
			String icon = lang.getIconBase();
			if ((but != null) && (icon != null))
				but.changeIcon(new AwtFISTuiIcon(icon, false, false));
			}
		}

	}


// end of file
