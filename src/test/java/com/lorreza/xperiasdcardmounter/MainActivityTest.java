/*
 * Drives MainActivity under Robolectric through detection, model change, root failure, the three
 * USB modes and the menu. It checks the results in the preferences, the views, the copied gadget
 * files and the latest toast or dialog.
 */
package com.lorreza.xperiasdcardmounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** One test a job of the app, started from MainActivity on a copy of the phone stand-in (an Xperia GO). */
public class MainActivityTest extends PhoneTestBase {

	@Test
	public void firstStartDetectsTheModel(){
		// Without phoneModel, the copied build.prop gives the model asserted below. Detection
		// alone already stores it, together with deviceFound.
		MainActivity activity = start();

		assertEquals("Xperia GO", text(activity, R.id.textdeviceid));
		assertTrue(preferences(activity).getBoolean("deviceFound", false));
		assertEquals("Xperia GO", preferences(activity).getString("deviceIdentified", null));
	}

	@Test
	public void okOnTheDetectionScreenOpensTheMainScreenAndIsStored(){
		MainActivity activity = mainScreen();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.b_mnt_external).getVisibility());
		assertTrue(preferences(activity).getBoolean("deviceIdentifiedScreenCancelled", false));
	}

	@Test
	public void thePickedModelBecomesTheAppsModel(){
		MainActivity activity = start();
		click(activity, R.id.buttonNo);
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner1);
		// The list holds 31 models; selection 9 is checked through the stored deviceIdentified
		// below.
		assertEquals(31, spinner.getCount());

		spinner.setSelection(9);
		click(activity, R.id.buttonChange);

		// Xperia P has no external card slot.
		assertEquals(View.GONE, activity.findViewById(R.id.b_mnt_external).getVisibility());
		assertEquals("Xperia P", preferences(activity).getString("deviceIdentified", null));
		assertTrue(preferences(activity).getBoolean("deviceIdentifiedScreenCancelled", false));
	}

	@Test
	public void laterStartsUseTheStoredModel() throws Exception {
		start();
		// Changing build.prop after the first start has no effect, because the stored
		// deviceIdentified is used instead of a new detection.
		phoneModel("nypon", "LT22i", "LT22i");
		assertEquals("Xperia GO", text(start(), R.id.textdeviceid));

		// Once OK has stored deviceIdentifiedScreenCancelled, a new start opens the main screen
		// directly, so the detection label view is absent.
		click(start(), R.id.buttonOk);
		MainActivity activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.b_mnt_external).getVisibility());
		assertEquals(null, activity.findViewById(R.id.textdeviceid));
	}

	@Test
	public void okOnTheMissingSuperUserAlertEndsTheApp() throws Exception {
		// A su script that prints and exits 1 makes isRootAvailable false, since only exit code 0
		// counts.
		phoneFile("system/xbin/su", "#!/bin/sh\necho 'Permission denied'\nexit 1\n");
		MainActivity activity = mainScreen();
		assertTrue(dialogMessage().contains("SuperUser 不可用"));

		clickDialog(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// exitApp both finishes the activity and shows the goodbye toast.
		assertTrue(activity.isFinishing());
		assertEquals("Bye Bye!", toast());
	}

	@Test
	public void internalCardIsMountedAsMassStorage() throws Exception {
		// Mass storage sets enable, idProduct, functions and the lun file in one pass, and the
		// asserts check all four.
		click(mainScreen(), R.id.b_mnt_internal);

		assertGadget("1", "517ef", "mass_storage,adb", "/dev/block/mmcblk0p14");
		assertEquals("Mass Storage Mode!!!", toast());
	}

	@Test
	public void externalCardIsMountedAsMassStorage() throws Exception {
		click(mainScreen(), R.id.b_mnt_external);

		assertGadget("1", "517ef", "mass_storage,adb", "/dev/block/mmcblk1p1");
		assertEquals("Mass Storage Mode!!!", toast());
	}

	@Test
	public void mtpModeDetachesTheCard() throws Exception {
		MainActivity activity = mainScreen();
		// Mounting first leaves a non-empty lun file, so the empty file after the MTP click shows
		// that the card was detached, not merely left at the default.
		click(activity, R.id.b_mnt_external);
		click(activity, R.id.b_mtp);

		assertGadget("1", "517e", "mtp,adb", "");
		assertEquals("媒体传输模式!!!", toast());
	}

	@Test
	public void helpAndAboutOpenTheirDialogs(){
		MainActivity activity = mainScreen();
		RoboMenu menu = new RoboMenu(activity);
		// The lookups below depend on help being menu item 0 and about being item 1.
		activity.onCreateOptionsMenu(menu);
		assertEquals("帮助", menu.findItem(0).getTitle().toString());

		activity.onOptionsItemSelected(menu.findItem(0));
		assertTrue(shadowOf(latestDialog()).getTitle().toString().startsWith("帮助"));

		activity.onOptionsItemSelected(menu.findItem(1));
		assertTrue(dialogMessage().startsWith("Xperia SD卡挂载器\n版本 1.0"));

		latestDialog().dismiss();
		click(activity, R.id.b_about);
		assertTrue(latestDialog().isShowing());
		assertTrue(dialogMessage().contains("版本 1.0"));
	}
}
