/*
 * isRootAvailable sends exit 0 through su. Root counts as present only when su starts and returns
 * exit code 0.
 */
package com.lorreza.xperiasdcardmounter;

/** shell runs a command with the app's own rights (sh), rootShell runs it as superuser (su). */
public class RootShell {

	public final Shell shell = new Shell("sh");
	public final Shell rootShell = new Shell("su");

	/** su runs a command. */
	public boolean isRootAvailable(){
		return this.rootShell.execute("exit 0").isSuccess();
	}
}
