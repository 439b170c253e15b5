/*
 * Fetches the items affiliated with an item id in two round trips. createProgramParameters first
 * runs SimlibGetItemAffiliatedLength to learn the result length, then sizes the output buffer to
 * that length before the inherited call runs. Afterwards, getAffiliatedItems converts the buffer
 * to a Java string and splits it on commas. Parameter building throws if the length call returns a
 * positive code or reports a length of zero, so the main call is never made in those cases.
 */
package nl.quarara.cm.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramParameter;

import java.util.StringTokenizer;

import nl.quarara.cm.api.util.ErrorCodes;
import nl.quarara.cm.api.util.SimlibBaseApi;
import nl.quarara.cm.api.util.TypeConverter;

public class SimlibGetItemAffiliatedTOC extends SimlibBaseApi {
    /**
     * Type values passed as the second argument. SimlibGetItemAffiliatedLength reuses them.
     */
    public static int SIM_ANNOTATION = 0x00000008;
    public static int SIM_EVENT = 0x00000010;
    public static int SIM_NOTE = 0x00000040;
    public static int SIM_BASE = 0x00000080;
    public static int SIM_ALL = 0x00000100;
    public static int SIM_MGDS = 0x00004E50;

    ProgramParameter[] parameterList;

    public SimlibGetItemAffiliatedTOC(AS400 pSystem) throws Exception {
        super(pSystem, "SimGetItemAffiliatedTOC");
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
        // Ask the server first how large the output buffer has to be
        SimlibGetItemAffiliatedLength g_len = new SimlibGetItemAffiliatedLength(as400);
        String dummy = pItemId;
        long rc = g_len.call(dummy, pType);
        // A positive return code from the length call aborts before the main call. The exception
        // message carries both the code and its text from ErrorCodes.
        if (rc > 0) {
            throw new Exception("No affiliated items found for itemId " + dummy + ". Returncode=" + rc + "(" + ErrorCodes.instance().getErrorText(rc) + ")");
        }
        int l = g_len.getAffiliatedItemsStringLength();
        if (l == 0) {
            throw new Exception("No affiliated items found for docId " + pItemId);
        }
            
        // The output buffer is exactly the reported length; for example, a length of 20 gives a
        // 20-byte buffer.
        parameterList[2] = new ProgramParameter(l);
        parameterList[3] = getReturnValues().asProgramParameter();

    }

    public String[] getAffiliatedItems() throws Exception {

        String il = TypeConverter.instance().toJString(parameterList[2]);
        System.out.println("getAffiliatedItems:" + il);
        StringTokenizer tk = new StringTokenizer(il, ",");
        // The array is sized from the token count, and StringTokenizer skips empty fields, so
        // "a,,b" yields two entries.
        String[] rc = new String[tk.countTokens()];
        int i = 0;
        while (tk.hasMoreTokens()) {
            rc[i++] = tk.nextToken();
        }
        return rc;
    }

}
