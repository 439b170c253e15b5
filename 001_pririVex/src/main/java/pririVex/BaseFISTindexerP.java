/*
 * Holds one word with its index object, polygon and property index.
 */
package pririVex;

class BaseFISTindexerP {
 
    //fields
    Object obj;
    String word;
    int[] poly;
    int prop_index;
}
