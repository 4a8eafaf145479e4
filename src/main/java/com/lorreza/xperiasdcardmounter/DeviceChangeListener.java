/*
 * Copies the spinner's selected model into MainActivity.deviceName, then runs DetectionOkListener,
 * so storing and the screen switch follow one shared path.
 */
package com.lorreza.xperiasdcardmounter;

import android.view.View;
import android.widget.Spinner;

/** buttonChange: the picked model becomes the app's model, is stored as on the detection screen's OK, and the main screen opens. */
public class DeviceChangeListener implements View.OnClickListener {

	private final MainActivity activity;
	private final Spinner spinner;

	public DeviceChangeListener(MainActivity activity, Spinner spinner){
		this.activity = activity;
		this.spinner = spinner;
	}

	@Override
	public void onClick(View v){
		// This must run before DetectionOkListener, which stores deviceName. The cast expects
		// String items in the spinner's adapter.
		this.activity.deviceName = (String) this.spinner.getSelectedItem();
		new DetectionOkListener(this.activity).onClick(v);
	}
}
