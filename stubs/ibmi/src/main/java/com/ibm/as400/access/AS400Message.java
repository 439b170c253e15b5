// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
package com.ibm.as400.access;

public class AS400Message {

	private final String text;

	AS400Message(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
