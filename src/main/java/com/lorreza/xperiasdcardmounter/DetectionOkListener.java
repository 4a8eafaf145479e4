/*
 * Saves the activity's current deviceName, and a flag marking the detection screen as done, then
 * switches to the main screen. DeviceChangeListener reuses this path after setting deviceName.
 */
package com.lorreza.xperiasdcardmounter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/** The model on the detection screen is right: store it, so later starts open the main screen, and open it. */
public class DetectionOkListener implements View.OnClickListener {

	private final MainActivity activity;

	public DetectionOkListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v){
		SharedPreferences.Editor prefsEditor = this.activity.getPreferences(Context.MODE_PRIVATE).edit();
		prefsEditor.putString("deviceIdentified", this.activity.deviceName);
		prefsEditor.putBoolean("deviceIdentifiedScreenCancelled", true);
		// commit writes synchronously, so both values are stored before showMainScreen runs and a
		// later start can read them.
		prefsEditor.commit();

		this.activity.showMainScreen();
	}
}
