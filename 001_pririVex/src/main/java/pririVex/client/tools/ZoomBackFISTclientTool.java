package pririVex.client.tools;

public class ZoomBackFISTclientTool extends BaseDisplayFISTclientTool
{
}
