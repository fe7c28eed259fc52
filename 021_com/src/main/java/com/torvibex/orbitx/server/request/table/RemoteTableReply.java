package com.torvibex.orbitx.server.request.table;

import com.torvibex.orbitx.server.request.ServerReply;

/**
 * This class represents the result obtained when attempting to
 * handle a request for a remote table.
 */
public abstract class RemoteTableReply extends ServerReply {
}
