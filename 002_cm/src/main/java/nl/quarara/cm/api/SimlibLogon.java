/*
 * Logs on through the routine registered as SimLogon. call() sends the user id, password and
 * session name as C strings, followed by the return-values structure. After the inherited call,
 * getSessionHandle reads the handle from the structure's first pointer field. That handle is what
 * the other Simlib wrappers take as their session argument.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramParameter;

import nl.quarara.cm.api.util.PVOID;
import nl.quarara.cm.api.util.SimlibBaseApi;
import nl.quarara.cm.api.util.TypeConverter;

public class SimlibLogon
	extends SimlibBaseApi {

	ProgramParameter[] parameterList;
	/**
	 * Constructor for SimlibLogon
	 */
	public SimlibLogon(AS400 pSystem) throws Exception {
		super(pSystem, "SimLogon");
	}

	public long call(String pUserId, String pPassword, String pSession) throws Exception {
		createProgramParameters(pUserId, pPassword, pSession);
		return super.call();
	}

	protected ProgramParameter[] getProgramParameters() {
		return parameterList;
	}

	private void createProgramParameters(String pUserId, String pPassword, String pSession) throws Exception {

		parameterList = new ProgramParameter[4];
		TypeConverter tc = TypeConverter.instance();
		parameterList[0] = tc.toCString(pUserId);
		parameterList[1] = tc.toCString(pPassword);
		parameterList[2] = tc.toCString(pSession);
		parameterList[3] = getReturnValues().asProgramParameter();
	}
	/**
	 * Meaningful only after call() has run, because it reads whatever the return structure
	 * currently holds.
	 */
	public PVOID getSessionHandle() throws Exception {
		return getReturnValues().getPParam1();
	}
}
