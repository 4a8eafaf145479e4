/*
 * Immutable pair that Shell.execute returns. Exit code -1 with empty output marks a process that
 * could not start or was interrupted, so isSuccess is false in that case.
 */
package com.lorreza.xperiasdcardmounter;

/** What one shell command gave back: its exit code and what it printed. */
public class CommandResult {

	public final int exitCode;
	public final String output;

	public CommandResult(int exitCode, String output){
		this.exitCode = exitCode;
		this.output = output;
	}

	/** The command ran and exited 0. */
	public boolean isSuccess(){
		return this.exitCode == 0;
	}
}
