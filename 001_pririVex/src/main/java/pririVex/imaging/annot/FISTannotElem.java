package pririVex.imaging.annot;

public interface FISTannotElem extends pririVex.FISTobj
{
}
