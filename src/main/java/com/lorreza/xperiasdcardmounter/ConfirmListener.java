/*
 * Passes the positive button to MainActivity.enableMassStorage with no checks of its own. The
 * mount therefore uses whatever state the activity holds when OK is pressed.
 */
package com.lorreza.xperiasdcardmounter;

import android.content.DialogInterface;

/** OK of the EXT warning: mounts the internal card (enableMSC_int has set externalMode false). */
public class ConfirmListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;

	public ConfirmListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		this.activity.enableMassStorage();
	}
}
