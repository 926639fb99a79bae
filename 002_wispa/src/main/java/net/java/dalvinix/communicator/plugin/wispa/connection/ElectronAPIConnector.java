package net.java.dalvinix.communicator.plugin.wispa.connection;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;
import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.processing.ActiveCallsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.AnalyticsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.BrandingNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.CallHistoryNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.ContactsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.CoreNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.EventsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.MeetingsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.MessagingNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.NamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.SettingsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.UserNamespaceHandler;
import net.java.dalvinix.communicator.service.analytics.AnalyticsEventType;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Serves the Electron UI over Socket.IO on 127.0.0.1, and launches the UI, again when it has been
 * gone for 30 seconds.
 */
public class ElectronAPIConnector extends AbstractAPIConnector
{
    private static final Logger sLog = Logger.getLogger(ElectronAPIConnector.class);

    /**
     * Names a JVM system property, read with System.getProperty rather than the configuration
     * service, that gives the listening port.
     */
    static final String HOSTPORT_PROPERTY = "net.java.dalvinix.communicator.plugin.wispa.HOSTPORT";

    /**
     * The command that launches the UI, words separated by spaces; set by the host.
     */
    static final String ELECTRON_COMMAND_PROPERTY =
            "net.java.dalvinix.communicator.plugin.wispa.ELECTRON_COMMAND";

    private static final long ELECTRON_DOWN_DELAY_MS = 30000;

    /**
     * First correlator stamped on outgoing events; each send takes the current value and adds one,
     * so sends get 1000000, 1000001 and so on.
     */
    private static final int FIRST_CORRELATOR = 1000000;

    private static ElectronAPIConnector sInstance;

    private final Map<WISPANamespace, NamespaceHandler> mHandlers = new ConcurrentHashMap<>();

    /**
     * Latest client per namespace from setClient; the disconnect timer's thread reads the CORE
     * entry, so the map must allow concurrent access.
     */
    private final Map<WISPANamespace, SocketIOClient> mClients = new ConcurrentHashMap<>();

    private final AtomicInteger mCorrelator = new AtomicInteger(FIRST_CORRELATOR);

    private SocketIOServer mServer;

    /**
     * Non-null only while a down check is pending; read and written under this object's lock.
     */
    private Timer mElectronDownTimer;

    /**
     * Volatile, since the timer thread reads it in checkAndRestartElectronUI while
     * allowElectronRelaunch writes it from the caller's thread.
     */
    private volatile boolean mAllowElectronRelaunch = true;

    public static synchronized ElectronAPIConnector getOrCreateInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ElectronAPIConnector();
        }
        return sInstance;
    }

    /**
     * Only drops the reference: the server is not stopped, and the next getOrCreateInstance builds
     * a fresh connector.
     */
    public static synchronized void tearDownSingleton()
    {
        sInstance = null;
    }

    @Override
    public void start()
    {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        // System.getProperty yields null when the property is unset, and parseInt then throws
        // NumberFormatException, so start() fails before anything is created.
        config.setPort(Integer.parseInt(System.getProperty(HOSTPORT_PROPERTY)));
        mServer = new SocketIOServer(config);
        mServer.addConnectListener(client -> sLog.info("Electron UI connected"));
        mServer.addDisconnectListener(this::onDisconnect);

        // Handlers are created before the server starts listening, so getHandler already returns
        // one for every namespace when a client can first connect.
        for (WISPANamespace namespace : WISPANamespace.values())
        {
            mHandlers.put(namespace, createHandler(namespace));
        }

        mServer.start();
        sLog.info("WISPA server started on port " + config.getPort());
        launchElectronUI();
    }

    private NamespaceHandler createHandler(WISPANamespace namespace)
    {
        switch (namespace)
        {
        case ACTIVE_CALLS:
            return new ActiveCallsNamespaceHandler(this);
        case ANALYTICS:
            return new AnalyticsNamespaceHandler(this);
        case BRANDING:
            return new BrandingNamespaceHandler(this);
        case CALL_HISTORY:
            return new CallHistoryNamespaceHandler(this);
        case CONTACTS:
            return new ContactsNamespaceHandler(this);
        case CORE:
            return new CoreNamespaceHandler(this);
        case EVENTS:
            return new EventsNamespaceHandler(this);
        case MEETINGS:
            return new MeetingsNamespaceHandler(this);
        case MESSAGING:
            return new MessagingNamespaceHandler(this);
        case SETTINGS:
            return new SettingsNamespaceHandler(this);
        default:
            return new UserNamespaceHandler(this);
        }
    }

    @Override
    public void stop()
    {
        // Listeners are removed through the handlers while the server still exists; this needs
        // start() first, since mServer is null before it.
        for (NamespaceHandler handler : mHandlers.values())
        {
            handler.removeListeners();
        }
        mServer.stop();
    }

    @Override
    public NamespaceHandler getHandler(WISPANamespace namespace)
    {
        return mHandlers.get(namespace);
    }

    @Override
    public void ensureHasNamespace(WISPANamespace namespace)
    {
        // Adds the namespace only once; a second call for the same one does nothing.
        if (mServer.getNamespace(namespace.toString()) == null)
        {
            mServer.addNamespace(namespace.toString());
        }
    }

    @Override
    public void addEventListener(WISPANamespace namespace, WISPAAction action,
            MultiTypeEventListener listener)
    {
        // The namespace must exist already, as getNamespace gives null for an unknown name;
        // arguments are decoded as a byte[] payload and an int correlator, in that order.
        mServer.getNamespace(namespace.toString())
                .addMultiTypeEventListener(action.toString(), listener, byte[].class, int.class);
    }

    @Override
    public void removeEventListener(WISPANamespace namespace, WISPAAction action)
    {
        mServer.getNamespace(namespace.toString()).removeAllListeners(action.toString());
    }

    @Override
    public void sendEvent(WISPANamespace namespace, WISPAAction action, MessageLite message)
    {
        // The handler logs the send before the client check, so a send with no client is still
        // logged by its handler.
        NamespaceHandler handler = mHandlers.get(namespace);
        if (handler != null)
        {
            handler.logMessage(action, message);
        }

        SocketIOClient client = mClients.get(namespace);
        if (client == null)
        {
            sLog.error("No client on namespace " + namespace + " to send " + action + " to");
            return;
        }
        // The correlator is taken only when a client exists, so dropped sends use up no number.
        client.sendEvent(action.toString(), message.toByteArray(), mCorrelator.getAndIncrement());
    }

    @Override
    public void setClient(WISPANamespace namespace, SocketIOClient client)
    {
        mClients.put(namespace, client);
    }

    @Override
    public SocketIOClient getClient(WISPANamespace namespace)
    {
        return mClients.get(namespace);
    }

    /**
     * Waits 30 seconds after the UI disconnects, then, if it has not come back, reports it down and
     * relaunches it. A disconnect while a wait is pending starts no other.
     */
    private synchronized void onDisconnect(SocketIOClient client)
    {
        sLog.warn("Electron UI disconnected");
        if (mElectronDownTimer != null)
        {
            return;
        }

        mElectronDownTimer = new Timer("ElectronDownTimer", true);
        mElectronDownTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Cancelling ends the timer's thread, and clearing the field under the lock lets
                // the next disconnect arm a fresh wait.
                synchronized (ElectronAPIConnector.this)
                {
                    mElectronDownTimer.cancel();
                    mElectronDownTimer = null;
                }
                // The UI came back within the wait, so it is not reported down.
                SocketIOClient coreClient = mClients.get(WISPANamespace.CORE);
                if (coreClient != null && coreClient.isChannelOpen())
                {
                    return;
                }
                sLog.error("Electron UI has been down for " + ELECTRON_DOWN_DELAY_MS + " ms");
                WISPAActivator.getAnalyticsService().onEvent(AnalyticsEventType.ELECTRON_DOWN);
                // checkAndRestartElectronUI tests the CORE client again and also honours the
                // relaunch flag, so with relaunch off the outage is still reported but the UI is
                // not restarted.
                checkAndRestartElectronUI();
            }
        }, ELECTRON_DOWN_DELAY_MS);
    }

    public void allowElectronRelaunch(boolean allowRelaunch)
    {
        sLog.info("Allow Electron UI relaunch: " + allowRelaunch);
        mAllowElectronRelaunch = allowRelaunch;
    }

    /**
     * Relaunches the UI if that is allowed and the UI's connection is not open.
     */
    public void checkAndRestartElectronUI()
    {
        SocketIOClient client = mClients.get(WISPANamespace.CORE);
        // Relaunch when CORE has no client yet or its channel is closed; other namespaces are not
        // checked.
        if (mAllowElectronRelaunch && (client == null || !client.isChannelOpen()))
        {
            sLog.info("Relaunching Electron UI");
            launchElectronUI();
        }
    }

    private void launchElectronUI()
    {
        String command = WISPAActivator.getConfigurationService().global()
                .getString(ELECTRON_COMMAND_PROPERTY);
        // With no command configured nothing starts, and nothing is tried again until the next
        // relaunch check.
        if (command == null)
        {
            sLog.warn("No Electron UI command configured, not launching it");
            return;
        }

        // Splits on runs of spaces after trimming, with no quoting: "  run   ui " gives [run, ui],
        // so a path containing a space cannot be one word.
        ProcessBuilder processBuilder = new ProcessBuilder(command.trim().split(" +"));
        processBuilder.inheritIO();
        try
        {
            processBuilder.start();
        }
        catch (IOException e)
        {
            sLog.error("Failed to launch Electron UI", e);
        }
    }
}
