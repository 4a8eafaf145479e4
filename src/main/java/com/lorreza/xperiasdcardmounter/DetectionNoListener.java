/*
 * Click handler for the detection screen's No button. It keeps no state and hands control to
 * MainActivity.showDeviceChange.
 */
package com.lorreza.xperiasdcardmounter;

import android.view.View;

/** The model on the detection screen is wrong: let the user pick it. */
public class DetectionNoListener implements View.OnClickListener {

	private final MainActivity activity;

	public DetectionNoListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v){
		this.activity.showDeviceChange();
	}
}
