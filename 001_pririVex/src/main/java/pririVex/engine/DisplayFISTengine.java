package pririVex.engine;

public class DisplayFISTengine extends BaseFISTengine
{
}
