package pririVex.engine;

/**
 * Marks a request that finished with no response.
 */
class NullFISTengineResponse extends BaseFISTengineResponse
{
    /**
     * Holds nothing beyond what the base response has.
     */
    NullFISTengineResponse() {super();}
}
