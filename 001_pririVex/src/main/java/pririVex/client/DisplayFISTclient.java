package pririVex.client;

public class DisplayFISTclient extends BaseFISTclient
{
}
