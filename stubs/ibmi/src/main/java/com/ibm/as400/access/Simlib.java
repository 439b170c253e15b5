// Stand-in for the IBM i host: the procedures of the Simlib adapter service program that the
// nl.quarara.cm.api wrappers call, with their parameter layouts (C strings in EBCDIC, 4-byte
// unsigned numbers, 16-byte handles) and the 128-byte return-code block as the last parameter:
// return code at offset 4, ulParam1 at 12, ulParam2 at 16, pParam1 at 20.
// Parts are files (Host.part); an object is "D" (document) or "F" (folder) and the item id.
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Simlib {

	static final long OK = 0;
	static final long NOT_FOUND = 2;
	static final long NOT_LOGGED_ON = 3;
	static final long INVALID_HANDLE = 4;
	static final long NO_WRITE_ACCESS = 5;
	static final long HOST_ERROR = 9;

	private static final long ACCESS_READ_WRITE = 2;
	private static final long TYPE_NOTE = 0x40;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private static final Map<String, OpenObject> objects = new ConcurrentHashMap<String, OpenObject>();

	private static final class OpenObject {
		final String session;
		final File file;
		final boolean write;
		long position;

		OpenObject(String session, File file, boolean write) {
			this.session = session;
			this.file = file;
			this.write = write;
		}
	}

	private final AS400 system;
	private final ProgramParameter[] p;
	private final ByteBuffer rc = ByteBuffer.allocate(128);

	Simlib(AS400 system, ProgramParameter[] parameters) {
		this.system = system;
		this.p = parameters;
	}

	/** Runs the procedure; null when the service program has no such procedure. */
	Long call(String procedure) {
		long code;
		try {
			switch (procedure) {
				case "SimLogon": code = logon(); break;
				case "SimLogoff": code = logoff(); break;
				case "closeFP": code = OK; break; // the stand-in keeps no API log to close
				case "SimOpenObject": code = open(); break;
				case "SimReadObject": code = read(); break;
				case "SimWriteObject": code = write(); break;
				case "SimResizeObject": code = resize(); break;
				case "SimCloseObject": code = close(); break;
				case "SimStoreNewAnnotation": code = storeNewAnnotation(); break;
				default: return null;
			}
		} catch (IOException | SQLException e) {
			code = HOST_ERROR;
		}
		rc.putInt(0, 128).putInt(4, (int) code);
		p[p.length - 1].outputData = rc.array();
		return code;
	}

	private String text(int i) {
		byte[] in = p[i].inputData;
		int end = 0;
		while (end < in.length && in[end] != 0) {
			end++;
		}
		return new String(in, 0, end, AS400Text.CCSID37);
	}

	private long ubin4(int i) {
		return new AS400UnsignedBin4().toLong(p[i].inputData);
	}

	private static String key(byte[] handle) {
		return HexFormat.of().formatHex(handle);
	}

	private byte[] newHandle() {
		byte[] handle = new byte[16];
		RANDOM.nextBytes(handle);
		rc.position(20);
		rc.put(handle);
		return handle;
	}

	private OpenObject object() {
		OpenObject o = objects.get(key(p[1].inputData));
		return o != null && o.session.equals(key(p[0].inputData)) ? o : null;
	}

	private long logon() {
		sessions.add(key(newHandle()));
		return OK;
	}

	private long logoff() {
		String session = key(p[0].inputData);
		if (!sessions.remove(session)) {
			return NOT_LOGGED_ON;
		}
		objects.values().removeIf(o -> o.session.equals(session));
		return OK;
	}

	private long open() {
		String session = key(p[0].inputData);
		String object = text(1);
		if (!sessions.contains(session)) {
			return NOT_LOGGED_ON;
		}
		if (object.length() < 2 || "DF".indexOf(object.charAt(0)) < 0 || !Host.part(object.substring(1), ubin4(2)).isFile()) {
			return NOT_FOUND;
		}
		File file = Host.part(object.substring(1), ubin4(2));
		objects.put(key(newHandle()), new OpenObject(session, file, ubin4(3) == ACCESS_READ_WRITE));
		return OK;
	}

	private long read() throws IOException {
		OpenObject o = object();
		if (o == null) {
			return INVALID_HANDLE;
		}
		byte[] buffer = new byte[p[2].outputDataLength];
		int count = 0;
		try (RandomAccessFile f = new RandomAccessFile(o.file, "r")) {
			f.seek(o.position);
			for (int n; count < buffer.length && (n = f.read(buffer, count, buffer.length - count)) > 0;) {
				count += n;
			}
		}
		o.position += count;
		p[2].outputData = buffer;
		rc.putInt(16, count);
		return OK;
	}

	private long write() throws IOException {
		OpenObject o = object();
		if (o == null) {
			return INVALID_HANDLE;
		}
		if (!o.write) {
			return NO_WRITE_ACCESS;
		}
		int length = (int) ubin4(3);
		try (RandomAccessFile f = new RandomAccessFile(o.file, "rw")) {
			f.seek(o.position);
			f.write(p[2].inputData, 0, length);
		}
		o.position += length;
		rc.putInt(12, length);
		return OK;
	}

	private long resize() throws IOException {
		OpenObject o = object();
		if (o == null) {
			return INVALID_HANDLE;
		}
		if (!o.write) {
			return NO_WRITE_ACCESS;
		}
		try (RandomAccessFile f = new RandomAccessFile(o.file, "rw")) {
			f.setLength(ubin4(2));
		}
		return OK;
	}

	private long close() {
		OpenObject o = object();
		if (o == null) {
			return INVALID_HANDLE;
		}
		objects.values().remove(o);
		return OK;
	}

	/** A new part of the item, of the given type, with its row in EKD0317 of the first library in the library list that has one. */
	private long storeNewAnnotation() throws IOException, SQLException {
		String object = text(0);
		long type = ubin4(2);
		byte[] value = type == TYPE_NOTE ? text(3).getBytes(StandardCharsets.UTF_8) : Arrays.copyOf(p[3].inputData, (int) ubin4(4));
		String library = system.libraryList.stream().filter(Host::hasEKD0317).findFirst().orElse(null);
		if (library == null || object.length() < 2 || object.charAt(0) != 'D') {
			return NOT_FOUND;
		}
		String item = object.substring(1);
		try (Connection con = Host.ekd0317(library)) {
			int part;
			try (PreparedStatement max = con.prepareStatement("select count(*), max(KPARTNUM) from EKD0317 where KITEMID=?")) {
				max.setString(1, item);
				ResultSet rs = max.executeQuery();
				rs.next();
				if (rs.getInt(1) == 0) {
					return NOT_FOUND;
				}
				part = rs.getInt(2) + 1;
			}
			File file = Host.part(item, part);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), value);
			try (PreparedStatement insert = con.prepareStatement("insert into EKD0317 (KITEMID, KPARTNUM, KAFLTYPE, KOBJID) values (?, ?, ?, ?)")) {
				insert.setString(1, item);
				insert.setInt(2, part);
				insert.setLong(3, type);
				insert.setString(4, item + "." + part);
				insert.executeUpdate();
			}
			rc.putInt(12, part);
		}
		return OK;
	}
}
