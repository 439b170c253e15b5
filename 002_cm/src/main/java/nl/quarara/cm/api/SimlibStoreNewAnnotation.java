/*
 * Stores an annotation value for an item id. call() sends the item id as a C string, unsigned
 * source and type values, the value itself, its length and the return-values structure. The value
 * normally goes as raw bytes by reference, but for one type it is converted to a C string instead.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramParameter;

import nl.quarara.cm.api.util.SimlibBaseApi;
import nl.quarara.cm.api.util.TypeConverter;

public class SimlibStoreNewAnnotation
	extends SimlibBaseApi {

	private ProgramParameter[] parameterList;
	/**
	* Constructor for SimlibStoreNewAnnotation
	*/
	public SimlibStoreNewAnnotation(AS400 pSystem) throws Exception {
		super(pSystem, "SimStoreNewAnnotation");
	}
	public long call(String pItemId, long pSource, long pType, byte[] pValue) throws Exception {
		createProgramParameters(pItemId, pSource, pType, pValue);
		return super.call();
	}
	protected ProgramParameter[] getProgramParameters() {
		return parameterList;
	}
	private void createProgramParameters(String pItemId, long pSource, long pType, byte[] pValue)
		throws Exception {

		parameterList = new ProgramParameter[6];
		TypeConverter tc = TypeConverter.instance();

		parameterList[0] = tc.toCString(pItemId);
		parameterList[1] = tc.toUBin4(pSource);
		parameterList[2] = tc.toUBin4(pType);
		ProgramParameter pp = new ProgramParameter(pValue);
		pp.setParameterType(ProgramParameter.PASS_BY_REFERENCE);
		// 0x00000040 equals SimlibGetItemAffiliatedTOC.SIM_NOTE. For that type the bytes are
		// decoded with new String(pValue), which uses the platform default charset.
		if (pType != 0x00000040) {
			parameterList[3] = pp;
		} else {
			parameterList[3] = tc.toCString(new String(pValue));
		}
		parameterList[4] = tc.toUBin4(pValue.length);

		parameterList[5] = getReturnValues().asProgramParameter();
	}

}
