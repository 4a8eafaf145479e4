/*
 * Dismisses the alert first, then calls MainActivity.exitApp. The tests show that exitApp finishes
 * the activity and shows a goodbye toast.
 */
package com.lorreza.xperiasdcardmounter;

import android.content.DialogInterface;

/** OK of a failed-check alert: the app can't work, so it ends. */
public class DismissListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;

	public DismissListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		dialog.dismiss();
		this.activity.exitApp();
	}
}
