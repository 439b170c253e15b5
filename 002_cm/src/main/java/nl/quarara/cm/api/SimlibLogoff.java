/*
 * Sends a session handle to the routine registered as SimLogoff. call() builds three positional
 * parameters: the session handle, an unsigned zero passed by reference, and the return-values
 * structure. It then returns the inherited call's result.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramParameter;

import nl.quarara.cm.api.util.PVOID;
import nl.quarara.cm.api.util.SimlibBaseApi;
import nl.quarara.cm.api.util.TypeConverter;

public class SimlibLogoff
	extends SimlibBaseApi {

	ProgramParameter[] parameterList = null;
	/**
	* Constructor for SimlibLogoff
	*/
	public SimlibLogoff(AS400 pSystem) throws Exception {
		super(pSystem, "SimLogoff");
	}

	public long call(PVOID pSessionHandle) throws Exception {
		createProgramParameters(pSessionHandle);
		return super.call();
	}

	protected ProgramParameter[] getProgramParameters() {
		return parameterList;
	}

	private void createProgramParameters(PVOID pSessionHandle) throws Exception {

		parameterList = new ProgramParameter[3];
		TypeConverter tc = TypeConverter.instance();
		parameterList[0] = pSessionHandle.asInputProgramParameter();
		// The second slot is fixed at 0 on every call, and callers cannot change it.
		parameterList[1] = tc.toUBin4ByReference(0L);
		parameterList[2] = getReturnValues().asProgramParameter();
	}

}
