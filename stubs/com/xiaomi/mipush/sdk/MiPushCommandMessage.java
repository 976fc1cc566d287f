// Stand-in for the push SDK's command result: a command's name, result code, reason and arguments.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
	
	private final String command;
	private final long resultCode;
	private final String reason;
	private final ArrayList<String> commandArguments;
	
	/**
	 * Values are fixed at construction here, whereas the SDK's class sets them through setters.
	 */
	public MiPushCommandMessage(String command, long resultCode, String reason, List<String> commandArguments) {
		this.command = command;
		this.resultCode = resultCode;
		this.reason = reason;
		this.commandArguments = new ArrayList<>(commandArguments);
	}
	
	public String getCommand() { return command; }
	public long getResultCode() { return resultCode; }
	public String getReason() { return reason; }
	public List<String> getCommandArguments() { return commandArguments; }
}
