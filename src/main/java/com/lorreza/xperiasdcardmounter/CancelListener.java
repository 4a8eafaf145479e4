/*
 * Logs the cancel with the package name as tag, then dismisses the dialog. The activity is held
 * only for that tag, so no USB mode and no preference is changed.
 */
package com.lorreza.xperiasdcardmounter;

import android.content.DialogInterface;
import android.util.Log;

/** Cancel of the EXT warning: closes it and mounts nothing. */
public class CancelListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;

	public CancelListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		Log.i(this.activity.getPackageName(), " Xperia SDCARD Mounter: internal SDCARD mount cancelled");
		dialog.dismiss();
	}
}
