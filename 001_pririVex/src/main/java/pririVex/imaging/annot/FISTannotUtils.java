package pririVex.imaging.annot;

public class FISTannotUtils
{
}
