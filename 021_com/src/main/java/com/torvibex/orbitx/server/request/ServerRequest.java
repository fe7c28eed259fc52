package com.torvibex.orbitx.server.request;

import com.torvibex.tool.dataobject.I_DataObject;

/**
The ServerRequest is the generic requests that clients can send to their connected server to
ask for diverse operations.
*/

public abstract class ServerRequest implements I_DataObject
{
}
