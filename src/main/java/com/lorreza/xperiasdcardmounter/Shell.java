/*
 * Each execute starts a new process, so no working folder or variable carries over between calls.
 * Output lines come back joined, each ending in \n, and the exit code comes from waitFor.
 */
package com.lorreza.xperiasdcardmounter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/** Runs one program (sh or su) and feeds it the command on standard input. */
public class Shell {

	private final String program;

	public Shell(String program){
		this.program = program;
	}

	/** A program that cannot be started gives a failed result, exit code -1. */
	public CommandResult execute(String command){
		try {
			// Merging stderr into stdout lets one loop drain both streams, so the child cannot
			// stall on a full error pipe.
			Process process = new ProcessBuilder(this.program).redirectErrorStream(true).start();
			OutputStream input = process.getOutputStream();
			input.write((command+"\n").getBytes("UTF-8"));
			// Closing stdin ends the shell's input, so it exits after the command; otherwise the
			// read loop would never reach end of stream.
			input.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			StringBuilder output = new StringBuilder();
			String line;
			while((line = reader.readLine()) != null){
				output.append(line).append("\n");
			};
			return new CommandResult(process.waitFor(), output.toString());
		} catch (IOException e) {
			return new CommandResult(-1, "");
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return new CommandResult(-1, "");
		}
	}
}
