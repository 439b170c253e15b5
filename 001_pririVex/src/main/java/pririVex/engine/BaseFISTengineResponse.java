/*
 * Base class for engine responses that carries no state of its own.
 */
package pririVex.engine;

import pririVex.BaseFIST;

/**
 * A generic base response.
 */
public class BaseFISTengineResponse extends BaseFIST
    implements FISTengineResponse
{

    protected BaseFISTengineResponse() {super();}

}
