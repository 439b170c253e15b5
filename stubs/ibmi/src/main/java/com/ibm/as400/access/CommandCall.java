// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
// Of the CL commands it knows ADDLIBLE, with the host's messages when it fails.
package com.ibm.as400.access;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandCall {

	private static final Pattern ADDLIBLE = Pattern.compile("ADDLIBLE\\s+LIB\\((\\w+)\\)(\\s+POSITION\\(\\*(FIRST|LAST)\\))?\\s*");
	private final AS400 system;
	private final List<AS400Message> messages = new ArrayList<AS400Message>();

	public CommandCall(AS400 system) {
		this.system = system;
	}

	public boolean run(String command) {
		messages.clear();
		Matcher m = ADDLIBLE.matcher(command.trim().toUpperCase(Locale.ROOT));
		if (!m.matches()) {
			messages.add(new AS400Message("CPD0030: Command " + command.trim().split("\\s")[0] + " in library *LIBL not found."));
			return false;
		}
		String library = m.group(1);
		if (!Host.ifs("/QSYS.LIB/" + library + ".LIB").isDirectory()) {
			messages.add(new AS400Message("CPF2110: Library " + library + " not found."));
		} else if (system.libraryList.contains(library)) {
			messages.add(new AS400Message("CPF2103: Library " + library + " already exists in library list."));
		} else if ("LAST".equals(m.group(3))) {
			system.libraryList.addLast(library);
		} else {
			system.libraryList.addFirst(library);
		}
		return messages.isEmpty();
	}

	public AS400Message[] getMessageList() {
		return messages.toArray(new AS400Message[messages.size()]);
	}
}
