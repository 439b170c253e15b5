/*
 * Stores new object data under an owner handle. call() sends the session and owner handles, an
 * unsigned type, the data bytes by reference, two length values and an annotation structure, with
 * the return-values structure last. It then returns the inherited call's result.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramParameter;

import nl.quarara.cm.api.util.ANNOTATIONSTRUCT;
import nl.quarara.cm.api.util.PVOID;
import nl.quarara.cm.api.util.SimlibBaseApi;
import nl.quarara.cm.api.util.TypeConverter;

public class SimlibStoreNewObject
	extends SimlibBaseApi {

	private ProgramParameter[] parameterList;
	/**
	* Constructor for SimlibStoreNewObject
	*/
	public SimlibStoreNewObject(AS400 pSystem) throws Exception {
		super(pSystem, "SimStoreNewObject");
	}
	public long call(
		PVOID pSessionHandle,
		PVOID pOwnerHandle,
		long pType,
		byte[] pData,
		long pDataLen,
		ANNOTATIONSTRUCT pAnnotation)
		throws Exception {
		createProgramParameters(pSessionHandle, pOwnerHandle, pType, pData, pDataLen, pAnnotation);
		return super.call();
	}
	protected ProgramParameter[] getProgramParameters() {
		return parameterList;
	}
	private void createProgramParameters(
		PVOID pSessionHandle,
		PVOID pOwnerHandle,
		long pType,
		byte[] pData,
		long pDataLen,
		ANNOTATIONSTRUCT pAnnotation)
		throws Exception {

		parameterList = new ProgramParameter[8];
		TypeConverter tc = TypeConverter.instance();

		parameterList[0] = pSessionHandle.asInputProgramParameter();
		parameterList[1] = pOwnerHandle.asInputProgramParameter();
		parameterList[2] = tc.toUBin4(pType);
		ProgramParameter pp = new ProgramParameter(pData);
		parameterList[3] = pp;
		parameterList[3].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
		// Slot 4 always holds the actual array length, while slot 5 carries the caller's pDataLen
		// unchanged. For example, a 512-byte array with pDataLen 2048 sends 512 and 2048.
		parameterList[4] = tc.toUBin4(pData.length);

		parameterList[5] = tc.toUBin4(pDataLen);
		// pAnnotation must be non-null, because it is turned into an input parameter here.
		parameterList[6] = pAnnotation.asInputProgramParameter();
		parameterList[7] = getReturnValues().asProgramParameter();
	}

}
