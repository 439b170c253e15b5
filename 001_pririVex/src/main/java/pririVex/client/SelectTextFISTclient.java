package pririVex.client;

public class SelectTextFISTclient extends BaseSelectFISTclient
{
}
