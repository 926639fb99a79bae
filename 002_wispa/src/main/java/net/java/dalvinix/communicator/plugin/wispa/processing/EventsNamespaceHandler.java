/*
 * Sends event motions and notions on the events namespace, building them with the core handler's
 * static builders. The client therefore gets the same Motion and Notion messages as on the core
 * namespace, only under a different namespace. Unlike the core handler, logMessage checks no
 * action and logs every one at wispa level.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.google.protobuf.MessageLite;

import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPAMotion;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPANotion;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Sends the client the motions and notions of events.
 */
public class EventsNamespaceHandler extends NamespaceHandler
{
    private static final Logger sLog = Logger.getLogger(EventsNamespaceHandler.class);

    private static final WISPANamespace NAMESPACE = WISPANamespace.EVENTS;

    public EventsNamespaceHandler(AbstractAPIConnector connector)
    {
        super(connector);
    }

    @Override
    public WISPANamespace getNamespace()
    {
        return NAMESPACE;
    }

    @Override
    protected boolean canRunActions()
    {
        return true;
    }

    public void notifyEventsMotion(WISPAMotion motion)
    {
        // A motion of type ERROR goes out as a Motion whose type is the string "ERROR".
        sendEvent(WISPAAction.MOTION, CoreNamespaceHandler.buildMotion(motion));
    }

    public void notifyEventsNotion(WISPANotion notion)
    {
        sendEvent(WISPAAction.NOTION, CoreNamespaceHandler.buildNotion(notion));
    }

    @Override
    public void logMessage(WISPAAction action, MessageLite message)
    {
        // Only the action name is logged here, with no message class or content.
        sLog.wispa("Sending an events " + action + " message");
    }
}
