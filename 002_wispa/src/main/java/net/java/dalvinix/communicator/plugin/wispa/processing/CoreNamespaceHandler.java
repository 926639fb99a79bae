/*
 * Builds protobuf messages for the core namespace and hands each one to the inherited sendEvent
 * with an action. Account and connectivity changes go out as DATA, motions as MOTION, notions as
 * NOTION and remote calls as UPDATE. The static motion and notion builders are shared with the
 * events handler, so both namespaces send the same message shapes. logMessage accepts exactly
 * those four actions and logs any other as an error.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.google.protobuf.MessageLite;
import com.metaswitch.max.wispa.Core;

import java.util.Collection;

import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.commportal.ConnectionState;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPAMotion;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPANotion;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Sends the client account and connectivity changes, the remote calls, and motions and notions.
 */
public class CoreNamespaceHandler extends NamespaceHandler
{
    private static final Logger sLog = Logger.getLogger(CoreNamespaceHandler.class);

    private static final WISPANamespace NAMESPACE = WISPANamespace.CORE;

    public CoreNamespaceHandler(AbstractAPIConnector connector)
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

    public void notifyAccountUpdated()
    {
        // An empty AccountUpdated is enough, since its presence in CoreData is the whole signal:
        // the client learns only that the account changed, not how.
        sendEvent(WISPAAction.DATA, Core.CoreData.newBuilder()
                .setAccountUpdated(Core.AccountUpdated.getDefaultInstance()).build());
    }

    public void notifyConnectivityChanged(ConnectionState connectionState)
    {
        // Only the connected flag of the state is sent, so a connected state reaches the client as
        // Connectivity with connected set to true.
        sendEvent(WISPAAction.DATA, Core.CoreData.newBuilder().setConnectivity(
                Core.Connectivity.newBuilder().setConnected(connectionState.isConnected())).build());
    }

    public void notifyCoreMotion(WISPAMotion motion)
    {
        sendEvent(WISPAAction.MOTION, buildMotion(motion));
    }

    public void notifyCoreNotion(WISPANotion notion)
    {
        sendEvent(WISPAAction.NOTION, buildNotion(notion));
    }

    /**
     * @param remoteCalls a collection of the remote calls
     */
    public void notifyUpdateRemoteCalls(Object remoteCalls)
    {
        Core.RemoteCalls.Builder message = Core.RemoteCalls.newBuilder();
        // The argument is cast to Collection, so any other type throws ClassCastException and null
        // throws NullPointerException when iterated. Each element is sent as its String.valueOf
        // text, so a null element becomes the string "null".
        for (Object call : (Collection<?>) remoteCalls)
        {
            message.addCall(String.valueOf(call));
        }
        sendEvent(WISPAAction.UPDATE, message.build());
    }

    static Core.Motion buildMotion(WISPAMotion motion)
    {
        // The type goes out as its enum name, so a motion of type ERROR becomes the string
        // "ERROR".
        return Core.Motion.newBuilder().setType(motion.getType().name()).build();
    }

    static Core.Notion buildNotion(WISPANotion notion)
    {
        return Core.Notion.newBuilder().setText(notion.getText()).build();
    }

    @Override
    public void logMessage(WISPAAction action, MessageLite message)
    {
        // These four cases are exactly the actions that this class's notify methods send.
        switch (action)
        {
        case DATA:
        case MOTION:
        case NOTION:
        case UPDATE:
            sLog.wispa("Sending a core " + action + " message: " + message.getClass().getSimpleName());
            break;
        default:
            sLog.error("Unknown core wispa action: " + action);
        }
    }
}
