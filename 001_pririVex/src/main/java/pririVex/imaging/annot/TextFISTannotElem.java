package pririVex.imaging.annot;

public class TextFISTannotElem extends BaseFISTannotElem
{
}
