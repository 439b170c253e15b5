package pririVex.engine;

public class DocexportFISTengineResponse extends BaseFISTengineResponse
{
}
