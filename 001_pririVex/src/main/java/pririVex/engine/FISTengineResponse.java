package pririVex.engine;

import pririVex.FISTobj;

/**
 * What a FISTengine gives back for a request.
 */
public interface FISTengineResponse extends FISTobj
{
}
