/*
 * Groups three table arrays: one of JQUANT_TBL and two of JHUFF_TBL.
 */
package pririVex.decompress;

class jpeg_decompress_struct_saved_tables
{
	JQUANT_TBL[] quant_tbl_ptrs;
	JHUFF_TBL[] dc_huff_tbl_ptrs;
	JHUFF_TBL[] ac_huff_tbl_ptrs;
}
