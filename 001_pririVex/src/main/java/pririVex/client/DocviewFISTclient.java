package pririVex.client;

public class DocviewFISTclient extends BaseFISTclient
{
}
