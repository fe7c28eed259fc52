package com.torvibex.orbitx.server.request;

import com.torvibex.tool.dataobject.I_DataObject;

/**
The ServerReply is the generic replies sent by the server to their clients as response to ServerRequest requests.
*/

public abstract class ServerReply implements I_DataObject
{
}
