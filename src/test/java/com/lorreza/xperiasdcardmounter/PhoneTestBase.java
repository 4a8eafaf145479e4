/*
 * Before each test, copyPhone rebuilds the target copy. Tests then edit it with phoneFile and
 * phoneModel, start MainActivity, and drive views and dialogs with click and clickDialog. Both
 * idle the main looper, so posted work, dialogs and toasts exist before the asserts read them.
 */
package com.lorreza.xperiasdcardmounter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a new copy of the phone stand-in (stubs/phone) at target/phone, whose program folders come
 * first on the test JVM's PATH (pom.xml), with Debian's BusyBox placed in its system/xbin.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestBase {

	/**
	 * Both paths are relative to the working folder. They are made absolute once, so resolve and
	 * relativize agree.
	 */
	static final Path STUB = Paths.get("stubs/phone").toAbsolutePath();
	static final Path PHONE = Paths.get("target/phone").toAbsolutePath();

	@Before
	public void copyPhone() throws IOException {
		if(Files.exists(PHONE, LinkOption.NOFOLLOW_LINKS)){
			// Reverse order lists children before their parents, so each folder is empty when it
			// is deleted.
			for(Path path : walk(PHONE, Comparator.reverseOrder())) Files.delete(path);
		}
		// Natural order puts each folder before its contents, so parents exist before anything is
		// copied into them. The top folder relativizes to an empty path and is copied as PHONE
		// itself.
		for(Path path : walk(STUB, Comparator.naturalOrder())){
			// NOFOLLOW_LINKS copies links as links, and COPY_ATTRIBUTES keeps file modes such as
			// the execute bit of the stub programs.
			Files.copy(path, PHONE.resolve(STUB.relativize(path).toString()), LinkOption.NOFOLLOW_LINKS, StandardCopyOption.COPY_ATTRIBUTES);
		}
		// The link is made after copying, so the stub tree must not contain system/xbin/busybox,
		// or createSymbolicLink throws.
		Files.createSymbolicLink(PHONE.resolve("system/xbin/busybox"), Paths.get("/usr/bin/busybox"));
	}

	private static List<Path> walk(Path top, Comparator<Path> order) throws IOException {
		try(Stream<Path> paths = Files.walk(top)){
			return paths.sorted(order).collect(Collectors.toList());
		}
	}

	/** Replaces the phone's file at path (relative to the phone folder), or deletes it when text is null. */
	static void phoneFile(String path, String text) throws IOException {
		Path file = PHONE.resolve(path);
		if(text == null){
			// walk also covers a single file or a link, so one call deletes a file, a link or a
			// whole folder. A path that does not exist makes walk throw.
			for(Path inside : walk(file, Comparator.reverseOrder())) Files.delete(inside);
		}else{
			Files.write(file, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	static void phoneModel(String board, String model, String device) throws IOException {
		// Rewrites the whole build.prop, so only these three keys remain.
		phoneFile("system/build.prop", "ro.product.board="+board+"\nro.product.model="+model+"\nro.product.device="+device+"\n");
	}

	/** enable, idProduct, functions and lun/file of the USB gadget, each with its newline. */
	static void assertGadget(String enable, String idProduct, String functions, String lunFile) throws IOException {
		String[] files = {"enable", "idProduct", "functions", "f_mass_storage/lun/file"};
		String[] expected = {enable, idProduct, functions, lunFile};
		for(int i=0;i<files.length;i++){
			Path file = PHONE.resolve("sys/class/android_usb/android0/"+files[i]);
			// The file name serves as the assert message, and each expected value gains a newline
			// to match the file content.
			assertEquals(files[i], expected[i]+"\n", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		}
	}

	static MainActivity start(){
		// setup runs create, start, resume and visible, so onCreate's detection and requirement
		// checks are done when it returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the app and confirms the detected model. */
	static MainActivity mainScreen(){
		MainActivity activity = start();
		click(activity, R.id.buttonOk);
		return activity;
	}

	static void click(MainActivity activity, int id){
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickDialog(AlertDialog dialog, int button){
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(MainActivity activity, int id){
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static SharedPreferences preferences(MainActivity activity){
		return activity.getPreferences(Context.MODE_PRIVATE);
	}

	static AlertDialog latestDialog(){
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogMessage(){
		return shadowOf(latestDialog()).getMessage().toString();
	}

	static String toast(){
		return ShadowToast.getTextOfLatestToast();
	}
}
