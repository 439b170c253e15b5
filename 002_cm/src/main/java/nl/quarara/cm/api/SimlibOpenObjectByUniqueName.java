/*
 * Follows the same pattern as SimlibOpenObject but addresses the object by unique name. call()
 * sends the session handle, the unique name as a C string, an unsigned info value and the
 * return-values structure.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramParameter;

import nl.quarara.cm.api.util.PVOID;
import nl.quarara.cm.api.util.SimlibBaseApi;
import nl.quarara.cm.api.util.TypeConverter;

public class SimlibOpenObjectByUniqueName
	extends SimlibBaseApi {

	ProgramParameter[] parameterList;
	/**
	 * Constructor for SimlibOpenObjectByUniqueName
	 */
	public SimlibOpenObjectByUniqueName(AS400 pSystem) throws Exception {
		super(pSystem, "SimOpenObjectByUniqueName");
	}
	public long call(PVOID pSession, String pUniqueName, long pInfo) throws Exception {
		createProgramParameters(pSession, pUniqueName, pInfo);
		return super.call();
	}
	protected ProgramParameter[] getProgramParameters() {
		return parameterList;
	}
	private void createProgramParameters(PVOID pSession, String pUniqueName, long pInfo) throws Exception {

		// Four positional slots, and the return structure must stay last.
		parameterList = new ProgramParameter[4];
		TypeConverter tc = TypeConverter.instance();

		parameterList[0] = pSession.asInputProgramParameter();
		parameterList[1] = tc.toCString(pUniqueName);
		parameterList[2] = tc.toUBin4(pInfo);
		parameterList[3] = getReturnValues().asProgramParameter();
	}
	/**
	 * The object handle comes from the return structure's first pointer field and is filled only
	 * after call(). Pass it on to the read, write, resize or close wrappers.
	 */
	public PVOID getObjectHandle() throws Exception {
		return getReturnValues().getPParam1();
	}

}
