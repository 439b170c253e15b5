package pririVex.client;

public class AnnotsListFISTclient extends BaseFISTclient
{
}
