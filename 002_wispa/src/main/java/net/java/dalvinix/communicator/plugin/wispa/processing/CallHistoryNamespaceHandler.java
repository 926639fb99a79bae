/*
 * Provides the call history namespace with a handler that builds and sends no messages of its own
 * and is always ready to run actions.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.google.protobuf.MessageLite;

import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Registers the client on the call history namespace, which sends nothing yet.
 */
public class CallHistoryNamespaceHandler extends NamespaceHandler
{
    private static final Logger sLog = Logger.getLogger(CallHistoryNamespaceHandler.class);

    public CallHistoryNamespaceHandler(AbstractAPIConnector connector)
    {
        super(connector);
    }

    @Override
    public WISPANamespace getNamespace()
    {
        // Returns the constant directly, with no field as the other handlers use.
        return WISPANamespace.CALL_HISTORY;
    }

    @Override
    protected boolean canRunActions()
    {
        return true;
    }

    @Override
    public void logMessage(WISPAAction action, MessageLite message)
    {
        // With nothing sent from here, any action reaching this log is reported as an error.
        sLog.error("Unknown call history wispa action: " + action);
    }
}
