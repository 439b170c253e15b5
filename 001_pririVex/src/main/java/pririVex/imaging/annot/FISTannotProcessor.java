package pririVex.imaging.annot;

public interface FISTannotProcessor
{
}
