package pririVex.imaging.annot;

public class FISTannotResources
{
}
