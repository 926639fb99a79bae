/*
 * Tests the WISPA service end to end on a real ElectronAPIConnector whose Socket.IO server and
 * namespaces are mocks. setUp stubs the activator's services, starts the connector while
 * SocketIOServer construction is mocked, and gives every namespace the same open client. Each test
 * can then call notify, or replay a client request, and check what that client was sent. tearDown
 * stops the connector and clears its singleton, so the next test starts fresh.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;
import com.google.protobuf.MessageLite;
import com.metaswitch.max.wispa.ActiveCalls;
import com.metaswitch.max.wispa.Branding;
import com.metaswitch.max.wispa.Contacts;
import com.metaswitch.max.wispa.Core;
import com.metaswitch.max.wispa.Messaging;
import com.metaswitch.max.wispa.Presence;
import com.metaswitch.max.wispa.SettingsOuterClass;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.java.dalvinix.communicator.plugin.wispa.PrepareWISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.WISPAServiceImpl;
import net.java.dalvinix.communicator.plugin.wispa.connection.ElectronAPIConnector;
import net.java.dalvinix.communicator.service.commportal.ConnectionState;
import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.protocol.Call;
import net.java.dalvinix.communicator.service.protocol.CallPeer;
import net.java.dalvinix.communicator.service.protocol.CallState;
import net.java.dalvinix.communicator.service.protocol.Contact;
import net.java.dalvinix.communicator.service.protocol.PresenceStatus;
import net.java.dalvinix.communicator.service.protocol.event.MessageReceivedEvent;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPAMotion;
import net.java.dalvinix.communicator.service.wispaservice.WISPAMotionType;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPANotion;

import org.jitsi.impl.unittest.ServiceMap;
import org.jitsi.service.configuration.ConfigurationService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mock;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.mockito.junit.MockitoJUnitRunner;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Runs the started connector, with its real handlers, against a mocked Socket.IO server: what
 * WISPAService.notify and the client's requests lead to is checked on the client.
 */
@RunWith(MockitoJUnitRunner.class)
public class TestWISPAServiceImpl
{
    /**
     * Configuration key that the relaunch test stubs with the command used to launch the UI.
     */
    private static final String ELECTRON_COMMAND =
            "net.java.dalvinix.communicator.plugin.wispa.ELECTRON_COMMAND";

    @Mock SocketIOClient mClient;
    @Mock AckRequest mAckSender;
    @Mock BundleContext mBundleContext;
    @Mock ServiceReference<ConfigurationService> mConfigReference;

    /**
     * Deep stubs let a chained call such as global().getString(key) be stubbed directly, and they
     * return default mocks for any chain left unstubbed.
     */
    private final ConfigurationService mConfigService = mock(ConfigurationService.class, RETURNS_DEEP_STUBS);
    /**
     * Mocked namespaces keyed by path, for example "/core", filled as the connector asks the
     * server for them, so that request can later find the one a handler added its listeners to.
     */
    private final Map<String, SocketIONamespace> mNamespaces = new HashMap<>();
    private MockedStatic<WISPAActivator> mActivator;
    private ElectronAPIConnector mConnector;
    private WISPAServiceImpl mService;

    @Before
    public void setUp()
    {
        ServiceMap services = new ServiceMap();
        services.put(new MockThreadingService());
        services.put(mBundleContext);
        services.put(mConfigService);
        // The static activator getters answer from this map, so code asking the activator for the
        // threading service, bundle context or configuration service gets these objects; the
        // static mock is closed in tearDown.
        mActivator = PrepareWISPAActivator.prepareMocks(services);
        // Lookups of the configuration service through the bundle context return the same mock.
        when(mBundleContext.getServiceReference(ConfigurationService.class)).thenReturn(mConfigReference);
        when(mBundleContext.getService(mConfigReference)).thenReturn(mConfigService);
        System.setProperty("net.java.dalvinix.communicator.plugin.wispa.HOSTPORT", "9093");

        // While this block is open, every SocketIOServer constructed is a mock whose getNamespace
        // returns one mock per name. computeIfAbsent makes repeat calls for a name return the same
        // mock, which request relies on.
        try (MockedConstruction<SocketIOServer> ignored = mockConstruction(SocketIOServer.class,
                (server, context) -> when(server.getNamespace(anyString())).thenAnswer(invocation ->
                        mNamespaces.computeIfAbsent(invocation.getArgument(0),
                                                    name -> mock(SocketIONamespace.class)))))
        {
            // Creation and start both happen inside the block, because construction mocking ends
            // when the block closes.
            mConnector = ElectronAPIConnector.getOrCreateInstance();
            mConnector.start();
        }
        // With an open channel, sends go straight to the client;
        // testEventQueuedUntilClientRegisters shows the closed case, where they are held.
        when(mClient.isChannelOpen()).thenReturn(true);
        // One client mock stands in for every namespace, so verifySent checks the sends of all
        // handlers on a single object.
        for (WISPANamespace namespace : WISPANamespace.values())
        {
            mConnector.setClient(namespace, mClient);
        }
        // The service under test sends through this same started connector.
        mService = new WISPAServiceImpl(mConnector);
    }

    @After
    public void tearDown()
    {
        // The connector is stopped first, then the singleton is dropped so that
        // getOrCreateInstance builds a new connector next time, and the static mock is closed
        // last.
        mConnector.stop();
        ElectronAPIConnector.tearDownSingleton();
        mActivator.close();
    }

    private void verifySent(WISPAAction action, MessageLite message)
    {
        // The event name is the lower-case action, for example "data", and the payload must match
        // the expected message's bytes exactly; the trailing int is not checked.
        verify(mClient).sendEvent(eq(action.toString()), eq(message.toByteArray()), anyInt());
    }

    /**
     * Sends a request the way the client does: to the listener the handler added for it.
     */
    private void request(WISPANamespace namespace, WISPAAction action, byte[] payload) throws Exception
    {
        // Capturing through verify also checks that the handler registered a listener for this
        // action's event name, typed with a byte array and an int.
        ArgumentCaptor<MultiTypeEventListener> listener = ArgumentCaptor.forClass(MultiTypeEventListener.class);
        verify(mNamespaces.get(namespace.toString())).addMultiTypeEventListener(
                eq(action.toString()), listener.capture(), eq(byte[].class), eq(int.class));
        // The payload and the int 1 are passed as the two typed arguments, together with the
        // mocked ack sender.
        listener.getValue().onData(mClient, new MultiTypeArgs(List.of(payload, 1)), mAckSender);
    }

    @Test
    public void testSettingsGet() throws Exception
    {
        // Only the locale key is stubbed; other deep-stubbed reads return mock defaults.
        when(mConfigService.global().getString("net.java.dalvinix.communicator.service.resources.JavaLocale"))
                .thenReturn("en_GB");

        // A GET request with an empty payload.
        request(WISPANamespace.SETTINGS, WISPAAction.GET, new byte[0]);

        // Without the UI services only the locale is filled, every section still present.
        verify(mAckSender).sendAckData();
        // The request is acked with no data, and the settings arrive as a separate DATA event.
        verifySent(WISPAAction.DATA, SettingsOuterClass.Settings.newBuilder()
                .setGeneral(SettingsOuterClass.GeneralSettings.newBuilder().setJavaLocale("en_GB"))
                .setMeetings(SettingsOuterClass.MeetingsSettings.getDefaultInstance())
                .setMessaging(SettingsOuterClass.MessagingSettings.getDefaultInstance())
                .setCall(SettingsOuterClass.CallSettings.getDefaultInstance())
                .setWebAppIntegrations(SettingsOuterClass.WebAppIntegrationsSettings.getDefaultInstance())
                .setContactCenter(SettingsOuterClass.ContactCenterSettings.getDefaultInstance())
                .build());
    }

    @Test
    public void testNotifyContact()
    {
        MetaContact metaContact = mock(MetaContact.class);
        Contact contact = mock(Contact.class);
        when(metaContact.getMetaUID()).thenReturn("uid1");
        when(metaContact.getDisplayName()).thenReturn("Alice");
        when(metaContact.getDefaultContact()).thenReturn(contact);
        // The test expects this presence status to be sent as the ONLINE presence state.
        when(contact.getPresenceStatus()).thenReturn(new PresenceStatus(65, "Online"));

        // A DELETED notification goes out under the same action, carrying the contact's uid,
        // display name and presence.
        mService.notify(WISPANamespace.CONTACTS, WISPAAction.DELETED, metaContact);

        verifySent(WISPAAction.DELETED, Contacts.Contact.newBuilder().setUid("uid1")
                .setDisplayName("Alice").setPresence(Presence.PresenceState.ONLINE).build());
    }

    @Test
    public void testNotifyActiveCall()
    {
        Call call = mock(Call.class);
        CallPeer peer = mock(CallPeer.class);
        when(call.getCallID()).thenReturn("call1");
        when(call.getCallState()).thenReturn(CallState.CALL_IN_PROGRESS);
        // With a single peer, the sent call lists exactly one remote party.
        when(call.getCallPeers()).thenReturn(List.of(peer).iterator());
        when(peer.getAddress()).thenReturn("sip:bob@example.com");

        // An UPDATE for an active call reaches the client as DATA, with the call state given as
        // its enum name.
        mService.notify(WISPANamespace.ACTIVE_CALLS, WISPAAction.UPDATE, call);

        verifySent(WISPAAction.DATA, ActiveCalls.Call.newBuilder().setUid("call1")
                .setState("CALL_IN_PROGRESS").addRemoteParty("sip:bob@example.com").build());
    }

    @Test
    public void testNotifyChatMessage()
    {
        // An SMS has no peer contact, so the message carries no peer.
        mService.notify(WISPANamespace.MESSAGING, WISPAAction.DATA,
                        new MessageReceivedEvent(this, () -> "Hello", null));

        // The status is RECEIVED and no peer field is present.
        verifySent(WISPAAction.DATA, Messaging.ChatUpdate.newBuilder().setMessage(Messaging.ChatMessage
                .newBuilder().setContent("Hello").setStatus(Messaging.ChatMessageStatus.RECEIVED)).build());
    }

    @Test
    public void testNotifyCoreConnectivityAndEvents()
    {
        // Three notifies across two namespaces; each must send exactly one event, and the verifies
        // below do not check their order.
        mService.notify(WISPANamespace.CORE, WISPAAction.DATA, new ConnectionState(true));
        mService.notify(WISPANamespace.EVENTS, WISPAAction.NOTION, new WISPANotion("Hi"));
        mService.notify(WISPANamespace.EVENTS, WISPAAction.MOTION, new WISPAMotion(WISPAMotionType.ERROR));

        verifySent(WISPAAction.DATA, Core.CoreData.newBuilder()
                .setConnectivity(Core.Connectivity.newBuilder().setConnected(true)).build());
        verifySent(WISPAAction.NOTION, Core.Notion.newBuilder().setText("Hi").build());
        verifySent(WISPAAction.MOTION, Core.Motion.newBuilder().setType("ERROR").build());
    }

    @Test
    public void testNotifyBranding()
    {
        // A plain list of strings serves as the branding data, and its entries are expected in the
        // same order.
        mService.notify(WISPANamespace.BRANDING, WISPAAction.DATA, List.of("logo", "colour"));

        verifySent(WISPAAction.DATA, Branding.ServiceProvider.newBuilder()
                .addEntries("logo").addEntries("colour").build());
    }

    @Test
    public void testEventQueuedUntilClientRegisters() throws Exception
    {
        // A client whose channel is closed, as before the UI has connected again.
        mConnector.setClient(WISPANamespace.CORE, mock(SocketIOClient.class));
        // The replacement CORE client is a plain mock whose isChannelOpen returns false, so
        // nothing reaches mClient yet.
        mService.notify(WISPANamespace.CORE, WISPAAction.NOTION, new WISPANotion("Later"));
        verify(mClient, never()).sendEvent(any(), any(), any());

        // Registering from mClient replaces the closed client and must deliver what was held back.
        request(WISPANamespace.CORE, WISPAAction.REGISTER, new byte[0]);

        // The ack text is the namespace's register message: "REGISTERED " followed by the enum
        // name.
        verify(mAckSender).sendAckData("REGISTERED CORE");
        verifySent(WISPAAction.NOTION, Core.Notion.newBuilder().setText("Later").build());
    }

    @Test
    public void testRelaunchOnlyWhenAllowedAndDisconnected()
    {
        // The stubbed command is split on spaces into the process arguments, which the
        // construction callback below checks.
        when(mConfigService.global().getString(ELECTRON_COMMAND)).thenReturn("ui-stand-in --port 1");
        try (MockedConstruction<ProcessBuilder> builders = mockConstruction(ProcessBuilder.class,
                (builder, context) -> assertEquals(
                        List.of("ui-stand-in", "--port", "1"), List.of((String[]) context.arguments().get(0)))))
        {
            // With the channel still open, no UI is launched.
            mConnector.checkAndRestartElectronUI();
            when(mClient.isChannelOpen()).thenReturn(false);
            // Disallowing relaunch stops a closed channel from launching anything.
            mConnector.allowElectronRelaunch(false);
            mConnector.checkAndRestartElectronUI();
            assertTrue(builders.constructed().isEmpty());

            mConnector.allowElectronRelaunch(true);
            // Now that relaunch is allowed and the client is disconnected, exactly one
            // ProcessBuilder is created.
            mConnector.checkAndRestartElectronUI();
            assertEquals(1, builders.constructed().size());
        }
    }
}
