package pririVex.client;

public class SelectImageFISTclient extends BaseSelectFISTclient
{
}
