/*
 * Builds a Dialog for an integer id chosen by the caller.
 */
package com.ralvatec.barcode.fragment.dialogs;

import android.app.Dialog;

public interface IDialogCreator {
	public Dialog createDialog(int id);
}
