/*
 * Asks the server for the length of the string of items affiliated with an item id, so a caller
 * can size a receiving buffer. call() sends the item id as a C string and the type as an unsigned
 * value by reference. It also passes a two-byte output slot and the return structure. After the
 * call, getAffiliatedItemsStringLength decodes the slot. SimlibGetItemAffiliatedTOC uses this
 * class in exactly that way before it makes its own call.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400UnsignedBin2;
import com.ibm.as400.access.ProgramParameter;

import nl.quarara.cm.api.util.SimlibBaseApi;
import nl.quarara.cm.api.util.TypeConverter;

public class SimlibGetItemAffiliatedLength extends SimlibBaseApi {

    /**
     * The type values are copied from SimlibGetItemAffiliatedTOC, so both wrappers send identical
     * codes.
     */
    public static int SIM_ANNOTATION = SimlibGetItemAffiliatedTOC.SIM_ANNOTATION;
    public static int SIM_EVENT = SimlibGetItemAffiliatedTOC.SIM_EVENT;
    public static int SIM_NOTE = SimlibGetItemAffiliatedTOC.SIM_NOTE;
    public static int SIM_BASE = SimlibGetItemAffiliatedTOC.SIM_BASE;
    public static int SIM_ALL = SimlibGetItemAffiliatedTOC.SIM_ALL;
    public static int SIM_MGDS = SimlibGetItemAffiliatedTOC.SIM_MGDS;

    ProgramParameter[] parameterList;

    public SimlibGetItemAffiliatedLength(AS400 pSystem) throws Exception {
        super(pSystem, "SimGetAffiliatedLength");
    }

    public long call(String pItemId, int pType) throws Exception {
        createProgramParameters(pItemId, pType);
        return super.call();
    }

    protected ProgramParameter[] getProgramParameters() {
        return parameterList;
    }

    private void createProgramParameters(String pItemId, int pType) throws Exception {

        parameterList = new ProgramParameter[4];
        TypeConverter tc = TypeConverter.instance();
        parameterList[0] = tc.toCString(pItemId);
        parameterList[1] = tc.toUBin2(pType);
        parameterList[1].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
        // 2-byte output buffer receiving the length of the affiliated items string
        parameterList[2] = new ProgramParameter(2);
        parameterList[2].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
        parameterList[3] = getReturnValues().asProgramParameter();

    }

    public int getAffiliatedItemsStringLength() {
        // Valid only after call(), because parameterList is null until then. The two output bytes
        // are read as an unsigned big-endian value: for example, 0x00 0x2A gives 42.
        int il = new AS400UnsignedBin2().toInt(parameterList[2].getOutputData());
        System.out.println("Affiliated Istems string length = " + il);
        return il;
    }
}
