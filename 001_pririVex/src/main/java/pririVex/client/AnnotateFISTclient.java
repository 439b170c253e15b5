package pririVex.client;

public class AnnotateFISTclient extends BaseFISTclient
{
}
