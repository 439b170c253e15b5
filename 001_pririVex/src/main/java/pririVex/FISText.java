/*
 * Hooks for external commands given by code string, with or without a reply.
 */
package pririVex;

public interface FISText
{
    public void ExtCmd(String qCode);
    public String ExtQuery(String qCode);
}
