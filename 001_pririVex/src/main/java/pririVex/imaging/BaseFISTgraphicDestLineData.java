package pririVex.imaging;

/**
 * Line state saved by BaseFISTgraphicDest.saveLine, with the position in the dash pattern.
 */
class BaseFISTgraphicDestLineData {

    int line_cap;
    int line_join;
    double miter_limit;
    double[] line_dash_array;
    double line_dash_phase;
    /**
     * Together with line_dasher_delta, this is where dashing resumes inside line_dash_array.
     */
    int line_dasher_index;
    double line_dasher_delta;
}
