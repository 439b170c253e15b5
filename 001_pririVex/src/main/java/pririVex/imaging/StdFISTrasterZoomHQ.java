/*
 * Holds, with no methods of its own, the fields for one high-quality zoom pass: a mode, an output
 * rectangle, an interpolation kernel with source offsets and weights, and byte, short and int
 * variants of local, port and intermediate buffers with their offsets, line increments and lookup
 * tables. All fields are package-private, so code in this package reads and sets them directly.
 */
package pririVex.imaging;

/**
 * <p>Holds the state of a high-quality zoom operation.</p>
 */
class StdFISTrasterZoomHQ
{

    int mode;
    FISTraster port_ras;
    
    int h_incr;
    int v_incr;
    int out_x;
    int out_y;
    int out_w;
    int out_h;
    int src_offsets[];
    FISTinterpKernel kernel;
    int src_weights[];
    int local_x;
    int local_y;
    int zoom_alpha;

    FISTrasterLib lib;
    int local_w;
    int local_h;
    int port_format;
    int port_w;
    int port_h;
    int inter_w;
    int inter_h;
    FISTraster real_port;
    int real_dx;
    int real_dy;
    boolean port_has_alpha;
    
    int port_offset;
    int port_line_incr;
    byte byte_local_buffer[];
    byte byte_port_buffer[];
    byte byte_inter_buffer[];
    short short_local_buffer[];
    short short_port_buffer[];
    short short_inter_buffer[];
    int int_local_buffer[];
    int int_port_buffer[];
    int int_inter_buffer[];

    int local_offset;
    int local_line_incr;
    int inter_offset;
    int inter_line_incr;
    int component_bits[];
    int component_shifts[];
    short byte_short_lut[];
    int byte_int_lut[];

    int state[];
}
