/*
 * Requests an object by URI within a session. call() packs the session handle, the URI as a C
 * string, the access-rights and open-request values as unsigned numbers, and the return-values
 * structure, then returns the inherited call's result. Afterwards getObjectHandle yields the
 * handle that the read, write, resize and close wrappers accept.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramParameter;

import nl.quarara.cm.api.util.PVOID;
import nl.quarara.cm.api.util.SimlibBaseApi;
import nl.quarara.cm.api.util.TypeConverter;

public class SimlibOpenObject
	extends SimlibBaseApi {

	ProgramParameter[] parameterList;
	/**
	* Constructor for SimlibOpenObject
	*/
	public SimlibOpenObject(AS400 pSystem) throws Exception {
		super(pSystem, "SimOpenObject");
	}

	public long call(PVOID pSession, String pUri, long pAccessRights, long pOpenReq) throws Exception {
		createProgramParameters(pSession, pUri, pAccessRights, pOpenReq);
		return super.call();
	}

	protected ProgramParameter[] getProgramParameters() {
		return parameterList;
	}

	private void createProgramParameters(PVOID pSession, String pUri, long pAccessRights, long pOpenReq)
		throws Exception {

		parameterList = new ProgramParameter[5];
		TypeConverter tc = TypeConverter.instance();
		parameterList[0] = pSession.asInputProgramParameter();
		parameterList[1] = tc.toCString(pUri);
		parameterList[2] = tc.toUBin4(pAccessRights);
		parameterList[3] = tc.toUBin4(pOpenReq);
		parameterList[4] = getReturnValues().asProgramParameter();
	}
	/**
	 * Reads the first pointer field of the return structure, so call this only after call().
	 */
	public PVOID getObjectHandle() throws Exception {
		return getReturnValues().getPParam1();
	}
}
