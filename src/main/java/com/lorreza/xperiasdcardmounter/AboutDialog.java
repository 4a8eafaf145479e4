/*
 * Builds, but does not show, the About alert from the installed package's label and versionName
 * plus one fixed usage line. A missing package reaches the caller as NameNotFoundException.
 */
package com.lorreza.xperiasdcardmounter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The app's name and version. */
public class AboutDialog {

	public static AlertDialog create(Context context) throws PackageManager.NameNotFoundException {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		CharSequence appName = packageInfo.applicationInfo.loadLabel(packageManager);

		return new AlertDialog.Builder(context)
			.setTitle("关于")
			.setMessage(appName + "\n版本 " + packageInfo.versionName +
				"\n\n在已 ROOT 的 Xperia 设备上切换 USB 连接模式: 大容量存储 (内部或外部 SDCARD) 或媒体传输 (MTP).")
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
