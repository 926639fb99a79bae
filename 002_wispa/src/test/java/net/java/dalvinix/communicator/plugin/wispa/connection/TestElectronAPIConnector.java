/*
 * Tests ElectronAPIConnector with its socket server, process launch and services replaced by
 * mocks. setUp fills a ServiceMap with mock services and mocks the WISPAActivator statics from it.
 * It then sets the host port property and builds and starts the connector singleton while
 * SocketIOServer and ProcessBuilder constructions are intercepted. Next it binds a mock client to
 * CORE, captures the single connect and disconnect listener the server got, and fires a connect.
 * The tests check handler lookup per namespace, event sending, listener registration and the timer
 * that raises ELECTRON_DOWN after a disconnect. tearDown stops the connector, clears the singleton
 * and closes the static mock, so each test gets a fresh instance.
 */
package net.java.dalvinix.communicator.plugin.wispa.connection;

import static net.java.dalvinix.communicator.service.wispaservice.WISPAAction.DUMMY_ACTION;
import static net.java.dalvinix.communicator.service.wispaservice.WISPANamespace.ACTIVE_CALLS;
import static net.java.dalvinix.communicator.service.wispaservice.WISPANamespace.ANALYTICS;
import static net.java.dalvinix.communicator.service.wispaservice.WISPANamespace.CALL_HISTORY;
import static net.java.dalvinix.communicator.service.wispaservice.WISPANamespace.CONTACTS;
import static net.java.dalvinix.communicator.service.wispaservice.WISPANamespace.CORE;
import static net.java.dalvinix.communicator.service.wispaservice.WISPANamespace.MEETINGS;
import static net.java.dalvinix.communicator.service.wispaservice.WISPANamespace.MESSAGING;
import static net.java.dalvinix.communicator.service.wispaservice.WISPANamespace.SETTINGS;
import static net.java.dalvinix.communicator.service.wispaservice.WISPANamespace.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.eq;

import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.java.dalvinix.communicator.launcher.ElectronUILauncher;
import net.java.dalvinix.communicator.plugin.wispa.PrepareWISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.processing.ActiveCallsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.AnalyticsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.CallHistoryNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.ContactsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.CoreNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.MeetingsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.MessagingNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.NamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.SettingsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.UserNamespaceHandler;
import net.java.dalvinix.communicator.service.analytics.AnalyticsEventType;
import net.java.dalvinix.communicator.service.analytics.AnalyticsService;
import net.java.dalvinix.communicator.service.certificate.CertificateService;
import net.java.dalvinix.communicator.service.threading.ThreadingService;

import org.jitsi.impl.unittest.ServiceMap;
import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.configuration.ScopedConfigurationService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mock;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.osgi.framework.BundleContext;

@RunWith(MockitoJUnitRunner.class)
public class TestElectronAPIConnector {
    /**
     * Built inside the mocked constructions in setUp, so the server it holds is the socketIOServer
     * mock.
     */
    private ElectronAPIConnector mConnector;

    @Mock
    NamespaceClient mClient;

    @Mock
    BundleContext mBundleContext;

    @Mock
    ThreadingService mThreadingService;

    @Mock
    ConfigurationService mConfigService;

    @Mock
    AnalyticsService mAnalyticsService;

    /**
     * Replaced in prepareMocks by the mock Mockito builds when the connector constructs its
     * server, so later verifications hit that instance.
     */
    @Mock
    SocketIOServer socketIOServer;

    @Mock
    SocketIONamespace socketIONamespace;

    @Mock
    MessageLite mDummyMessage;

    @Mock
    MultiTypeEventListener mDataListener;

    @Mock
    CertificateService mCertificateService;

    @Mock
    ProcessBuilder processBuilder;

    /**
     * Replaced in testHandleNoElectronCommunication by each Timer the connector constructs, so it
     * always points at the most recently built one.
     */
    @Mock
    Timer timer;

    @Mock
    ScopedConfigurationService global;

    /**
     * Holds the mock services that the activator's static mocks hand out.
     */
    ServiceMap serviceMap;

    /**
     * Captured from the mocked server; tests call them directly to stand in for the UI client
     * connecting and disconnecting.
     */
    ConnectListener connectListener;

    DisconnectListener disconnectListener;

    /**
     * Must be closed in tearDown, since Mockito rejects a second static mock of the same class on
     * a thread while the first is still open.
     */
    private MockedStatic<WISPAActivator> wispaActivatorMockedStatic;

    @Before
    public void setUp() throws IOException {
        // Runs first because prepareMocks below is given the filled serviceMap.
        initDependencies();
        wispaActivatorMockedStatic = PrepareWISPAActivator.prepareMocks(serviceMap);

        // Set before the connector is created so the property is already present when setup and
        // start read configuration.
        System.setProperty("net.java.dalvinix.communicator.plugin.wispa.HOSTPORT", "9092");
        ElectronUILauncher.setupWispaProperties();

        // Without this stub the mock would return null from global().
        Mockito.when(mConfigService.global()).thenReturn(global);

        ArgumentCaptor<ConnectListener> connectListenerArgumentCaptor = ArgumentCaptor.forClass(
                ConnectListener.class);
        ArgumentCaptor<DisconnectListener> disconnectListenerArgumentCaptor = ArgumentCaptor.
                forClass(DisconnectListener.class);

        // The first lambda runs while constructions are intercepted; the second runs each time a
        // SocketIOServer is built and makes getNamespace return the one namespace mock for any
        // name.
        prepareMocks(() -> {
            mConnector = ElectronAPIConnector.getOrCreateInstance();
            mConnector.start();
            mConnector.setClient(CORE, mClient);
        }, () -> Mockito.when(socketIOServer.getNamespace(anyString())).
                thenReturn(socketIONamespace));

        // Plain verify means exactly one call of each, so the server got one connect listener and
        // one disconnect listener; the size checks below confirm the captures.
        Mockito.verify(socketIOServer).addConnectListener(connectListenerArgumentCaptor.capture());
        Mockito.verify(socketIOServer).addDisconnectListener(disconnectListenerArgumentCaptor.
                capture());

        List<ConnectListener> connectListeners = connectListenerArgumentCaptor.getAllValues();
        List<DisconnectListener> disconnectListeners = disconnectListenerArgumentCaptor.
                getAllValues();

        assertEquals(1, connectListeners.size());
        assertEquals(1, disconnectListeners.size());

        connectListener = connectListeners.get(0);
        disconnectListener = disconnectListeners.get(0);

        // Starts every test with the mock client connected, as if the UI had joined.
        connectListener.onConnect(mClient);
    }

    private void initDependencies() {
        serviceMap = new ServiceMap();

        serviceMap.put(mCertificateService);
        serviceMap.put(mThreadingService);
        serviceMap.put(mConfigService);
        serviceMap.put(mAnalyticsService);
        serviceMap.put(mBundleContext);
    }

    @After
    public void tearDown() {
        // Stop comes before the singleton is torn down so the next getOrCreateInstance builds a
        // new connector.
        mConnector.stop();
        mConnector.tearDownSingleton();

        wispaActivatorMockedStatic.close();
    }

    @Test
    public void testGetHandlers() {
        NamespaceHandler activeCallsHandler = mConnector.getHandler(ACTIVE_CALLS);
        NamespaceHandler AnalyticsHandler = mConnector.getHandler(ANALYTICS);
        NamespaceHandler callHistoryHandler = mConnector.getHandler(CALL_HISTORY);
        NamespaceHandler contactsHandler = mConnector.getHandler(CONTACTS);
        NamespaceHandler coreHandler = mConnector.getHandler(CORE);
        NamespaceHandler meetingsHandler = mConnector.getHandler(MEETINGS);
        NamespaceHandler messagingHandler = mConnector.getHandler(MESSAGING);
        NamespaceHandler settingsHandler = mConnector.getHandler(SETTINGS);
        NamespaceHandler userHandler = mConnector.getHandler(USER);

        assertTrue(activeCallsHandler instanceof ActiveCallsNamespaceHandler);
        assertTrue(AnalyticsHandler instanceof AnalyticsNamespaceHandler);
        assertTrue(callHistoryHandler instanceof CallHistoryNamespaceHandler);
        assertTrue(contactsHandler instanceof ContactsNamespaceHandler);
        assertTrue(coreHandler instanceof CoreNamespaceHandler);
        assertTrue(messagingHandler instanceof MessagingNamespaceHandler);
        assertTrue(meetingsHandler instanceof MeetingsNamespaceHandler);
        assertTrue(settingsHandler instanceof SettingsNamespaceHandler);
        assertTrue(userHandler instanceof UserNamespaceHandler);
    }

    @Test
    public void testSendEvent() {
        mConnector.sendEvent(CORE, DUMMY_ACTION, mDummyMessage);

        ArgumentCaptor<Object> messageCaptor = ArgumentCaptor.forClass(Object.class);
        ArgumentCaptor<Object> correlatorCaptor = ArgumentCaptor.forClass(Object.class);

        Mockito.verify(mClient).sendEvent(eq(DUMMY_ACTION.toString()), messageCaptor.capture(),
                correlatorCaptor.capture());

        assertNull(messageCaptor.getValue());
        assertEquals(Integer.valueOf(1000000), correlatorCaptor.getValue());
    }

    @Test
    public void testAddEventListener() {
        Mockito.when(socketIOServer.getNamespace(CORE.toString())).thenReturn(socketIONamespace);

        mConnector.addEventListener(CORE, DUMMY_ACTION, mDataListener);

        Mockito.verify(socketIONamespace).addMultiTypeEventListener(DUMMY_ACTION.toString(),
                mDataListener, byte[].class, int.class);
    }

    @Test
    public void testHandleNoElectronCommunication() {
        try (MockedConstruction<Timer> ignored = Mockito.mockConstruction(Timer.class,
                (timer, context) -> {
                    this.timer = timer;
                })) {
            disconnectListener.onDisconnect(mClient);
            // Two disconnects in a row; the verify below still requires exactly one 30000 ms
            // schedule on the last built Timer, and 508 confirms only one task was captured.
            disconnectListener.onDisconnect(mClient);

            ArgumentCaptor<TimerTask> timerTaskArgumentCaptor = ArgumentCaptor.forClass(
                    TimerTask.class);

            Mockito.verify(timer).schedule(timerTaskArgumentCaptor.capture(), eq(30000L));

            List<TimerTask> timerTasks = timerTaskArgumentCaptor.getAllValues();
            TimerTask timerTask = timerTasks.get(0);

            // Nothing is reported while the wait is still pending.
            Mockito.verify(mAnalyticsService, Mockito.never()).onEvent(AnalyticsEventType.ELECTRON_DOWN);

            // The task is run by hand with the channel stubbed as open: the UI came back within
            // the wait, so no ELECTRON_DOWN event is expected.
            Mockito.when(mClient.isChannelOpen()).thenReturn(true);

            timerTask.run();

            Mockito.verify(mAnalyticsService, Mockito.never()).onEvent(AnalyticsEventType.ELECTRON_DOWN);
            assertEquals(1, timerTasks.size());

            // A later disconnect starts a new wait; with the channel closed when it ends, exactly
            // one ELECTRON_DOWN event is expected.
            disconnectListener.onDisconnect(mClient);
            // A new Timer may have replaced the field, so this checks one fresh 30000 ms schedule
            // on it, and the captor gains that task.
            Mockito.verify(timer).schedule(timerTaskArgumentCaptor.capture(), eq(30000L));
            Mockito.when(mClient.isChannelOpen()).thenReturn(false);

            // getValue returns the latest capture, which is the task from the disconnect just
            // above.
            timerTaskArgumentCaptor.getValue().run();

            Mockito.verify(mAnalyticsService).onEvent(AnalyticsEventType.ELECTRON_DOWN);
        }
    }

    /**
     * While both constructions are active, each SocketIOServer built becomes the field mock and
     * triggers the callback. Each ProcessBuilder built becomes the field mock, and start() on it
     * only records a call. Objects built after the try closes are real again.
     */
    private void prepareMocks(PrepareMocksCallback prepareMocksCallback, SocketIOServerMockCallback
            socketIOServerMockCallback) {
        try (MockedConstruction<SocketIOServer> ignored = Mockito.mockConstruction(SocketIOServer.class,
                (server, context) -> {
                    socketIOServer = server;

                    socketIOServerMockCallback.onSocketIOServerMocked();
                });
             MockedConstruction<ProcessBuilder> ignored1 = Mockito.mockConstruction(
                     ProcessBuilder.class, (builder, context) -> {
                         processBuilder = builder;

                         processBuilder.start();
                     })) {
            prepareMocksCallback.onMocksPrepared();
        }
    }

    /**
     * Lets setUp pass the connector creation as a lambda to run inside the mocked constructions.
     */
    private interface PrepareMocksCallback {
        void onMocksPrepared();
    }

    /**
     * Lets setUp stub each server mock as soon as it is constructed, before the connector uses it.
     */
    private interface SocketIOServerMockCallback {
        void onSocketIOServerMocked();
    }
}
