package com.lorreza.xperiasdcardmounter;

/** State shared by every MainActivity of the process. */
public class GlobalState {

	/** Set by checkRequirements when su or BusyBox is missing. */
	public boolean checkupFailed = false;
}
