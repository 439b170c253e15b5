package pririVex.engine;

public class DocexportFISTengineRequest extends BaseFISTengineRequest
{
}
