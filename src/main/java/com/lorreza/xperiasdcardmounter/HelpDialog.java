/*
 * Builds, but does not show, the help alert. The title appends the installed app label, and the
 * fixed message covers the root and busybox needs, model detection, both mass-storage buttons and
 * MTP mode.
 */
package com.lorreza.xperiasdcardmounter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** How to use the app. */
public class HelpDialog {

	public static AlertDialog create(Context context) throws PackageManager.NameNotFoundException {
		PackageManager packageManager = context.getPackageManager();
		// As in AboutDialog, NameNotFoundException is passed on to the caller.
		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

		return new AlertDialog.Builder(context)
			.setTitle("帮助 - " + packageInfo.applicationInfo.loadLabel(packageManager))
			.setMessage("设备必须已经 ROOT (SuperUser) 并安装 BusyBox.\n\n" +
				"第一次运行时会检测设备型号: 型号正确请点击 [正确], 否则点击 [不正确] 并从列表中选择正确的型号.\n\n" +
				"挂载内部 SDCARD: 以 USB 大容量存储模式连接内部存储 (EXT4 文件系统会先提示警告).\n" +
				"挂载外部 SDCARD: 以 USB 大容量存储模式连接外部 SD 卡 (没有外部卡槽的设备不显示此按钮).\n" +
				"媒体传输模式 (MTP): 恢复默认的 MTP 连接.")
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
