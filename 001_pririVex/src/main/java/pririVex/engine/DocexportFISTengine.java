package pririVex.engine;

public class DocexportFISTengine extends BaseFISTengine
{
}
