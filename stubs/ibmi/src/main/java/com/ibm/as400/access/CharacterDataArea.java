// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
// Data areas in QTEMP, the only library it is used for, live in the job.
package com.ibm.as400.access;

import java.io.IOException;
import java.util.Locale;

public class CharacterDataArea {

	private final AS400 system;
	private final String name;

	public CharacterDataArea(AS400 system, String path) {
		this.system = system;
		String p = path.toUpperCase(Locale.ROOT);
		// Only QTEMP is taken; JTOpen accepts any library.
		if (!p.startsWith("/QSYS.LIB/QTEMP.LIB/") || !p.endsWith(".DTAARA")) {
			throw new IllegalArgumentException("path: " + path);
		}
		this.name = p.substring(20, p.length() - 7);
	}

	public void create() throws IOException {
		if (!system.qtemp.add(name)) {
			throw new IOException("CPF1023: Data area " + name + " exists in QTEMP.");
		}
	}

	public void delete() throws IOException {
		if (!system.qtemp.remove(name)) {
			throw new IOException("CPF1015: Data area " + name + " in QTEMP not found.");
		}
	}
}
