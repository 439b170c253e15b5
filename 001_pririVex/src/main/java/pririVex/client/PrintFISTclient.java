package pririVex.client;

public class PrintFISTclient extends BaseFISTclient
{
}
