package pririVex.imaging.annot;

public class XFISTannotElem extends BaseFISTannotElem
{
}
