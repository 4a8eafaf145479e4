/*
 * Reads the picked row back through the spinner given to the constructor, not through the parent
 * argument. It writes one info log line per change, with the package name as tag.
 */
package com.lorreza.xperiasdcardmounter;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/** Logs the model picked in the list; buttonChange (DeviceChangeListener) applies it. */
public class DeviceSpinnerListener implements AdapterView.OnItemSelectedListener {

	private final MainActivity activity;
	private final Spinner spinner;

	public DeviceSpinnerListener(MainActivity activity, Spinner spinner){
		this.activity = activity;
		this.spinner = spinner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
		Log.i(this.activity.getPackageName(), "Xperia SDCARD Mounter: Device Change screen : picked > " + this.spinner.getItemAtPosition(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent){
	}
}
