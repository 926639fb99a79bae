package net.java.dalvinix.communicator.plugin.wispa.connection;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;
import com.google.protobuf.MessageLite;

import net.java.dalvinix.communicator.plugin.wispa.processing.NamespaceHandler;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;

/**
 * The connection between the namespace handlers and the WISPA client.
 */
public abstract class AbstractAPIConnector
{
    /**
     * Opens the connection, creates a handler for each namespace and launches the client.
     */
    public abstract void start();

    /**
     * Removes the handlers' listeners before the server is stopped.
     */
    public abstract void stop();

    /**
     * @return the handler of that namespace, or null before start()
     */
    public abstract NamespaceHandler getHandler(WISPANamespace namespace);

    /**
     * In ElectronAPIConnector, adding or removing listeners looks the namespace up, so this must
     * run first for that namespace.
     */
    public abstract void ensureHasNamespace(WISPANamespace namespace);

    /**
     * Adds a listener for an action the client sends on a namespace, with a byte[] payload and
     * an int correlator.
     */
    public abstract void addEventListener(WISPANamespace namespace, WISPAAction action,
            MultiTypeEventListener listener);

    /**
     * Drops every listener on that action, not just one.
     */
    public abstract void removeEventListener(WISPANamespace namespace, WISPAAction action);

    /**
     * Sends a message to the client of a namespace.
     */
    public abstract void sendEvent(WISPANamespace namespace, WISPAAction action, MessageLite message);

    /**
     * One client per namespace; a later call replaces the earlier one.
     */
    public abstract void setClient(WISPANamespace namespace, SocketIOClient client);

    /**
     * @return the client registered on that namespace, or null
     */
    public abstract SocketIOClient getClient(WISPANamespace namespace);
}
