/*
 * Covers cases the main tests skip: an unknown model, a missing busybox, one failing USB write,
 * and both buttons of the EXT warning. Each test edits the copied phone tree through phoneFile or
 * phoneModel, then checks the gadget files or the latest toast.
 */
package com.lorreza.xperiasdcardmounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import java.nio.file.Files;

import org.junit.Test;

/** The branches and error paths that the jobs rest on. */
public class MainActivityFailureTest extends PhoneTestBase {

	@Test
	public void aPhoneOfNoModelIsNotSupported() throws Exception {
		// build.prop values that match no known row make detection fall back, and the label reads
		// 不支持.
		phoneModel("msm8960", "Nexus 4", "mako");
		MainActivity activity = start();
		assertEquals("不支持", text(activity, R.id.textdeviceid));

		// The fallback row's values are used, not the first row's.
		click(activity, R.id.buttonOk);
		assertEquals(View.GONE, activity.findViewById(R.id.b_mnt_external).getVisibility());
		click(activity, R.id.b_mnt_internal);
		assertGadget("1", "5169f", "mass_storage,adb", "/dev/block/mmcblk0p15");
	}

	@Test
	public void withoutBusyBoxTheAlertShowsAndMountsFail() throws Exception {
		// Deleting the busybox link makes the requirement check fail. A later mount fails as well,
		// so the toast reports failure.
		phoneFile("system/xbin/busybox", null);
		MainActivity activity = mainScreen();
		assertTrue(dialogMessage().contains("BusyBox 不可用"));

		latestDialog().dismiss();
		click(activity, R.id.b_mnt_internal);
		assertEquals("失败!!!", toast());
	}

	@Test
	public void oneFailedStepFailsTheModeChangeAndTheLaterStepsStillRun() throws Exception {
		MainActivity activity = mainScreen();
		// Removing f_mass_storage makes one write fail. Setting enable to 0 lets the test see that
		// the final enable step still wrote 1.
		phoneFile("sys/devices/virtual/android_usb/android0/f_mass_storage", null);
		phoneFile("sys/devices/virtual/android_usb/android0/enable", "0\n");
		click(activity, R.id.b_mtp);

		assertEquals("失败!!!", toast());
		assertEquals("1\n", new String(Files.readAllBytes(PHONE.resolve("sys/class/android_usb/android0/enable"))));
	}

	@Test
	public void theExtWarningMountsOnlyOnOk() throws Exception {
		phoneModel("mint", "LT30p", "LT30p");
		MainActivity activity = mainScreen();

		click(activity, R.id.b_mnt_internal);
		assertTrue(dialogMessage().contains("EXT4"));
		// Cancel leaves the gadget in its starting MTP state, with an empty lun file.
		clickDialog(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertGadget("1", "517e", "mtp,adb", "");

		click(activity, R.id.b_mnt_internal);
		clickDialog(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertGadget("1", "5182f", "mass_storage,adb", "/dev/block/mmcblk0p15");
	}
}
