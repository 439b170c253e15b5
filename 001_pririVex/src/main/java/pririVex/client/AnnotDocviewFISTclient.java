package pririVex.client;

public class AnnotDocviewFISTclient extends DocviewFISTclient
{
}
