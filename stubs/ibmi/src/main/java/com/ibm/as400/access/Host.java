// Stand-in for the IBM i host: what the host keeps, kept on this machine. The folder that the system
// property ibmi.store names (default ./ibmi-store) holds
//   QSYS.LIB/<LIB>.LIB/               the libraries (ADDLIBLE, IFSFile)
//   QSYS.LIB/<LIB>.LIB/<PGM>.SRVPGM   a service program that may be called (its procedures: Simlib)
//   QSYS.LIB/<USER>.USRPRF            a user profile: the file holds the password
//   QSYS.LIB/<LIB>.LIB/EKD0317.mv.db  the table EKD0317 of that library, an embedded H2 database
//   parts/<item id>/<part number>     the content manager's document parts, one file each
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;

final class Host {

	private Host() {
	}

	static File store() {
		return new File(System.getProperty("ibmi.store", "ibmi-store"));
	}

	static File ifs(String path) {
		String upper = path.toUpperCase(Locale.ROOT);
		return new File(store(), upper.startsWith("/QSYS.LIB") ? upper : path);
	}

	static File part(String itemId, long partNumber) {
		return new File(store(), "parts/" + itemId + "/" + partNumber);
	}

	static boolean isThisMachine(String systemName) {
		try {
			InetAddress address = InetAddress.getByName(systemName);
			return address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null;
		} catch (IOException e) {
			return false;
		}
	}

	static void signOn(String userId, String password) throws AS400SecurityException {
		File profile = userId == null || userId.trim().length() == 0 ? null : ifs("/QSYS.LIB/" + userId.trim() + ".USRPRF");
		if (profile == null || !profile.isFile()) {
			throw new AS400SecurityException("CPF2204: User profile " + userId + " not found.");
		}
		try {
			if (!new String(Files.readAllBytes(profile.toPath()), StandardCharsets.UTF_8).trim().equals(password)) {
				throw new AS400SecurityException("CPF22E2: Password not correct for user profile " + userId + ".");
			}
		} catch (IOException e) {
			throw new AS400SecurityException("CPF2204: User profile " + userId + " not readable.");
		}
	}

	static boolean hasEKD0317(String library) {
		return new File(ifs("/QSYS.LIB/" + library + ".LIB"), "EKD0317.mv.db").isFile();
	}

	static Connection ekd0317(String library) throws SQLException {
		File lib = ifs("/QSYS.LIB/" + library + ".LIB");
		if (!lib.isDirectory()) {
			throw new SQLException("Library " + library + " not found.", "42704", -204);
		}
		Connection con = new org.h2.Driver().connect("jdbc:h2:file:" + new File(lib, "EKD0317").getAbsolutePath() + ";AUTO_SERVER=TRUE",
				new Properties());
		try (Statement s = con.createStatement()) {
			s.execute("create table if not exists EKD0317 (KITEMID varchar(16) not null, KPARTNUM int not null,"
				+ " KAFLTYPE bigint not null, KOBJID varchar(44), primary key (KITEMID, KPARTNUM))");
		}
		return con;
	}
}
