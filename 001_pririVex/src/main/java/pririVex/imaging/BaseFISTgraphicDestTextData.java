package pririVex.imaging;

import pririVex.FISTcharEncoding;

/**
 * Text state saved by BaseFISTgraphicDest.saveText; units -1 mean the value was never set.
 */
class BaseFISTgraphicDestTextData {

    int char_space_units;
    double char_space_value;
    int word_space_units;
    double word_space_value;
    /**
     * This is the one text value saved without a units field.
     */
    double horiz_scale;
    int rise_units;
    double rise_value;
    FISTcharEncoding encoding;
}
