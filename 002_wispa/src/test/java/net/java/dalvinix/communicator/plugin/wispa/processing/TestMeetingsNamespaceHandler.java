/*
 * Tests MeetingsNamespaceHandler, which turns meeting requests from the Electron client into calls
 * on the conference service and reports the current meeting back as a MeetingList event. Each
 * request arrives as protobuf bytes plus a correlator. setUp replaces the activators and
 * ServiceUtils with Mockito static mocks, builds the handler over a mocked connector, and fires
 * the captured service callback; after() closes those static mocks again. Most tests first call
 * registerOSGIService, so the handler sees a SIP provider with telephony and a registered Jabber
 * provider whose account ID the tests use to stub contact lookups. Each test then invokes one
 * handler method and checks the ack, the conference-service call and any DATA_LIST or MOTION
 * event. The expected current meeting follows getConfId: an empty ID gives an empty list, and a
 * non-empty one gives one meeting with that UID.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.metaswitch.max.wispa.Contacts;
import com.metaswitch.max.wispa.Meetings;
import com.metaswitch.max.wispa.Messaging;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import net.java.dalvinix.communicator.impl.protocol.sip.CallSipImpl;
import net.java.dalvinix.communicator.impl.protocol.sip.OperationSetBasicTelephonySipImpl;
import net.java.dalvinix.communicator.impl.protocol.sip.SipActivator;
import net.java.dalvinix.communicator.plugin.desktoputil.PreLoginUtils;
import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.ElectronAPIConnector;
import net.java.dalvinix.communicator.service.conference.ConferenceService;
import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.protocol.AccountID;
import net.java.dalvinix.communicator.service.protocol.Call;
import net.java.dalvinix.communicator.service.protocol.OperationSetBasicTelephony;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderActivator;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.protocol.RegistrationState;
import net.java.dalvinix.communicator.service.protocol.media.MediaAwareCallConference;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPAMotion;
import net.java.dalvinix.communicator.service.wispaservice.WISPAMotionType;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.ConfigurationUtils;
import net.java.dalvinix.communicator.util.ServiceUtils;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.configuration.ScopedConfigurationService;
import org.jitsi.service.resources.ResourceManagementService;
import org.jitsi.util.Hasher;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceReference;

@RunWith(MockitoJUnitRunner.class)
public class TestMeetingsNamespaceHandler
{
    /**
     * Handler under test, built anew in setUp over mConnector, so each test sees its
     * construction-time registrations exactly once.
     */
    private MeetingsNamespaceHandler mHandler;

    /**
     * Namespace the handler is expected to register its listeners under and to send its DATA_LIST
     * and MOTION events to.
     */
    private static WISPANamespace NAMESPACE = WISPANamespace.MEETINGS;
    /**
     * Holds the contact set passed to createOrAdd in the two-remote-party test, so its size and
     * members can be checked afterwards.
     */
    private Set<MetaContact> mCapturedContacts;
    /**
     * UID that the mocked conference service reports as the current meeting in tests that want a
     * meeting in progress.
     */
    private String CONF_ID = "ConfID";
    /**
     * Expected DATA_LIST payload when getConfId returns CONF_ID: one meeting whose only set field
     * is the UID. Mockito compares it with equals, and protobuf messages compare by value, so the
     * handler must build an equal message rather than reuse this instance.
     */
    private Meetings.MeetingList mCurrentMeetingList;
    /**
     * Expected DATA_LIST payload when getConfId returns an empty string: a MeetingList with no
     * meetings at all.
     */
    private Meetings.MeetingList mEmptyMeetingList;

    /**
     * Created with mock() in setUp before the handler, because the handler's constructor registers
     * its listeners on this connector.
     */
    ElectronAPIConnector mConnector;
    
    /**
     * Socket the handler receives requests on; mConnector hands it back for MEETINGS and it
     * reports an open channel.
     */
    @Mock SocketIOClient mClient;
    /**
     * Ack callback. Tests tell the two outcomes apart by which sendAckData overload was used: with
     * the text REGISTERED MEETINGS, or with no data.
     */
    @Mock AckRequest mAckSender;
    /**
     * Returned by WISPAActivator.getBundleContext. It supplies service references and providers,
     * and the handler registers its OSGi service listener on it.
     */
    @Mock BundleContext mBundleContext;
    /**
     * SIP provider; its telephony operation set is where the uplift test finds the call to uplift
     * by ID.
     */
    @Mock ProtocolProviderService mProviderSip;
    /**
     * Second provider that getService yields in registerOSGIService; it is named Jabber, is
     * registered, and carries mAccountID.
     */
    @Mock ProtocolProviderService mProviderJabber;
    /**
     * OSGi events fed to serviceChanged in registerOSGIService, both of type REGISTERED and both
     * pointing at mServiceReference.
     */
    @Mock ServiceEvent mServiceEventRegisterSip;
    @Mock ServiceEvent mServiceEventRegisterJabber;
    /**
     * Telephony operation set of the SIP provider, assigned with mock() in setUp; the uplift test
     * makes it return mCall for CallID1.
     */
    OperationSetBasicTelephonySipImpl mOpSet;
    /**
     * Conference of mCall; the uplift test expects it as the second argument of createOrAdd.
     */
    MediaAwareCallConference mCallConference;
    /**
     * Conference service that WISPAActivator returns by default. It receives every meeting action
     * and supplies the current conference ID through getConfId.
     */
    @Mock ConferenceService mConferenceService;
    /**
     * Alternative conference service that testOnConferenceChanged switches the activator to, to
     * check that the handler's listeners move across.
     */
    @Mock ConferenceService mLegacyConferenceService;
    /**
     * Contact list the handler resolves remote-party addresses against, through
     * findMetaContactByContact with the Jabber account's unique ID.
     */
    @Mock MetaContactListService mContactListService;
    /**
     * Shared by the WISPA, SIP and util activator stubs. Its global and user views return the two
     * scoped mocks below.
     */
    @Mock ConfigurationService mConfigurationService;
    @Mock MetaContact mMetaContact1;
    @Mock MetaContact mMetaContact2;
    /**
     * Account ID of the Jabber provider; tests stub its unique ID as accountID, the key used in
     * the contact-lookup stubs.
     */
    @Mock AccountID mAccountID;
    @Mock ScopedConfigurationService mGlobalConfig;
    @Mock ScopedConfigurationService mUserConfig;
    /**
     * Resource service handed out by both ProtocolProviderActivator and UtilActivator.
     */
    @Mock ResourceManagementService mResourcesService;
    /**
     * Single reference carried by both service events; its bundle is mBundle.
     */
    @Mock ServiceReference mServiceReference;
    @Mock Bundle mBundle;
    /**
     * Event passed to the licence and conference-setup callbacks. It is never stubbed, so only the
     * callback's arrival matters, not its contents.
     */
    @Mock PropertyChangeEvent mPropertyChangeEvent;
    /**
     * SIP call that the uplift test finds under CallID1; its conference is mCallConference.
     */
    CallSipImpl mCall;

    /**
     * Static mocks opened in setUp and closed in after. While one is open, every static method of
     * its class returns a default value unless stubbed on this thread.
     */
    MockedStatic<WISPAActivator> wispaActivatorMockedStatic;
    MockedStatic<SipActivator> sipActivatorMockedStatic;
    MockedStatic<ProtocolProviderActivator> protocolProviderActivatorMockedStatic;
    MockedStatic<ServiceUtils> serviceUtilsMockedStatic;
    MockedStatic<ConfigurationUtils> configurationUtilsMockedStatic;
    MockedStatic<UtilActivator> utilActivatorMockedStatic;

    /**
     * Runs before each test. The static mocks must be in place before the handler is built, since
     * later checks expect construction to have used mBundleContext and ServiceUtils.getServices.
     * The method then drives discovery by hand and builds the expected lists.
     */
    @SuppressWarnings("unchecked")
    @Before
    public void setUp() throws InvalidSyntaxException
    {
        // Each activator getter stubbed below returns a test double; any getter left unstubbed on
        // these classes returns null.
        wispaActivatorMockedStatic = mockStatic(WISPAActivator.class);
        // Gives the handler a MockThreadingService from the test code in place of the real
        // threading service.
        wispaActivatorMockedStatic.when(() -> WISPAActivator.getThreadingService()).thenReturn(new MockThreadingService());
        wispaActivatorMockedStatic.when(() -> WISPAActivator.getConferenceService()).thenReturn(mConferenceService);
        wispaActivatorMockedStatic.when(() -> WISPAActivator.getMetaContactListService()).thenReturn(mContactListService);
        wispaActivatorMockedStatic.when(() -> WISPAActivator.getConfigurationService()).thenReturn(mConfigurationService);

        // The WISPA, SIP and util activators all hand out the same configuration service, so code
        // reached through any of them sees one set of stubs.
        sipActivatorMockedStatic = mockStatic(SipActivator.class);
        sipActivatorMockedStatic.when(() -> SipActivator.getConfigurationService()).thenReturn(mConfigurationService);

        protocolProviderActivatorMockedStatic = mockStatic(ProtocolProviderActivator.class);
        protocolProviderActivatorMockedStatic.when(() -> ProtocolProviderActivator.getResourceService()).thenReturn(mResourcesService);

        utilActivatorMockedStatic = mockStatic(UtilActivator.class);
        utilActivatorMockedStatic.when(() -> UtilActivator.getConfigurationService()).thenReturn(mConfigurationService);
        utilActivatorMockedStatic.when(() -> UtilActivator.getResources()).thenReturn(mResourcesService);

        // Both scoped views return mocks, so global and user configuration reads yield Mockito
        // defaults instead of failing on a null view.
        Mockito.when(mConfigurationService.global()).thenReturn(mGlobalConfig);
        Mockito.when(mConfigurationService.user()).thenReturn(mUserConfig);
        wispaActivatorMockedStatic.when(() -> WISPAActivator.getBundleContext()).thenReturn(mBundleContext);

        // ServiceUtils and ConfigurationUtils are mocked without stubs, so their static calls do
        // nothing and return defaults. In particular getServices never calls back by itself, which
        // is why its callback is captured below.
        serviceUtilsMockedStatic = mockStatic(ServiceUtils.class);
        configurationUtilsMockedStatic = mockStatic(ConfigurationUtils.class);
        // One-element array whose only slot is null: any lookup with a null filter reports a
        // single reference, and getService(any()) maps it to mProviderSip.
        ServiceReference<?>[] references = new ServiceReference[1];
        Mockito.when(mBundleContext.getServiceReferences(Mockito.anyString(), Mockito.eq(null))).thenReturn(references);
        Mockito.when(mBundleContext.getService(any())).thenReturn(mProviderSip);
        Mockito.when(mProviderSip.getProtocolName()).thenReturn("SIP");
        Mockito.when(mProviderSip.getOperationSet(OperationSetBasicTelephony.class)).thenReturn(mOpSet);
        // The socket reports an open channel, and mConnector returns it for MEETINGS, so the
        // handler finds a live client whenever it looks one up.
        Mockito.when(mClient.isChannelOpen()).thenReturn(true);
        mConnector = mock(ElectronAPIConnector.class);
        Mockito.when(mConnector.getClient(WISPANamespace.MEETINGS)).thenReturn(mClient);
        Mockito.when(mClient.isChannelOpen()).thenReturn(true);
        // Call, conference and operation set are created with mock() rather than as @Mock fields;
        // registerOSGIService and the uplift test stub them later.
        mCall = mock(CallSipImpl.class);
        mCallConference = mock(MediaAwareCallConference.class);
        mOpSet = mock(OperationSetBasicTelephonySipImpl.class);

        // Construction registers the CREATE listener and the service listener that
        // testHandlerCreation verifies. It also passes a MultiServiceCallback to the mocked
        // ServiceUtils.getServices.
        mHandler = new MeetingsNamespaceHandler(mConnector);
        // Captures that callback from the recorded getServices call. Invoking onServicesRegistered
        // by hand completes the startup the handler would otherwise leave pending, because the
        // mocked getServices never fires it.
        ArgumentCaptor<ServiceUtils.MultiServiceCallback> argumentCaptor =
                ArgumentCaptor.forClass(ServiceUtils.MultiServiceCallback.class);
        serviceUtilsMockedStatic.verify(() -> ServiceUtils.getServices(eq(mBundleContext), any(),
                argumentCaptor.capture()));
        argumentCaptor.getValue().onServicesRegistered();

        // The two expected DATA_LIST payloads: one meeting with UID CONF_ID, and no meetings.
        Meetings.Meeting.Builder newMeeting = Meetings.Meeting.newBuilder().setUid(CONF_ID);
        mCurrentMeetingList = Meetings.MeetingList.newBuilder().addMeeting(newMeeting).build();
        mEmptyMeetingList = Meetings.MeetingList.newBuilder().build();

        // Fixed salt for Hasher, so any hashing done while the handler runs gives the same result
        // in every test.
        Hasher.setSalt("1234567890");
    }

    /**
     * Closes every static mock opened in setUp. Mockito allows only one open static mock per class
     * per thread, so leaving one open would make the next test's mockStatic call fail.
     */
    @After
    public void after()
    {
        wispaActivatorMockedStatic.close();
        sipActivatorMockedStatic.close();
        protocolProviderActivatorMockedStatic.close();
        serviceUtilsMockedStatic.close();
        configurationUtilsMockedStatic.close();
        utilActivatorMockedStatic.close();
    }

    /**
     * Delivers REGISTERED events for a SIP provider and then a Jabber provider to serviceChanged.
     * getService returns mProviderSip on its first call and mProviderJabber on every later call.
     * Sending the SIP event first therefore lines the first lookup up with the SIP provider, even
     * though both events carry the same reference.
     */
    @SuppressWarnings("unchecked")
    private void registerOSGIService()
    {
        Mockito.when(mServiceReference.getBundle()).thenReturn(mBundle);
        Mockito.when(mBundleContext.getService(any())).thenReturn(mProviderSip, mProviderJabber);
        Mockito.when(mProviderSip.getProtocolName()).thenReturn("SIP");
        Mockito.when(mProviderJabber.getProtocolName()).thenReturn("Jabber");
        Mockito.when(mServiceEventRegisterSip.getType()).thenReturn(ServiceEvent.REGISTERED);
        Mockito.when(mServiceEventRegisterJabber.getServiceReference()).thenReturn(mServiceReference);
        Mockito.when(mServiceEventRegisterSip.getServiceReference()).thenReturn(mServiceReference);
        Mockito.when(mServiceEventRegisterJabber.getType()).thenReturn(ServiceEvent.REGISTERED);
        Mockito.when(mProviderSip.getOperationSet(OperationSetBasicTelephony.class)).thenReturn(mOpSet);
        // The Jabber provider is registered and carries mAccountID; contact-lookup stubs in the
        // tests are keyed on that account's unique ID.
        Mockito.when(mProviderJabber.getAccountID()).thenReturn(mAccountID);
        Mockito.when(mProviderJabber.getRegistrationState()).thenReturn(RegistrationState.REGISTERED);
        mHandler.serviceChanged(mServiceEventRegisterSip);
        mHandler.serviceChanged(mServiceEventRegisterJabber);
    }

    @Test
    public void testHandlerCreation()
    {
        // Construction must register exactly one CREATE listener in MEETINGS and exactly one OSGi
        // service listener; listeners for the other actions are not checked here.
        Mockito.verify(mConnector, Mockito.times(1)).addEventListener(Mockito.eq(NAMESPACE),
                Mockito.eq(WISPAAction.CREATE), any());
        Mockito.verify(mBundleContext, Mockito.times(1)).addServiceListener(any());
    }

    @Test
    public void testWISPARegister()
    {
        // Requests reach the handler as MultiTypeArgs of two items: the serialized protobuf
        // payload first and an int correlator second. REGISTER carries an empty payload.
        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(new byte[0]);
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleRegister(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender, Mockito.times(1)).sendAckData("REGISTERED MEETINGS");
        // Besides acking with the text REGISTERED MEETINGS, registering stores this socket as the
        // MEETINGS client on the connector.
        Mockito.verify(mConnector, Mockito.times(1)).setClient(NAMESPACE, mClient);
    }

    @Test
    public void testHandleUpliftToMeetingFromCall()
    {
        // Arrange
        registerOSGIService();

        Hashtable<String, Call> activeCalls = new Hashtable<>();
        activeCalls.put("CallID1", mCall);

        Messaging.ChatAddress.Builder imAddress = Messaging.ChatAddress.newBuilder();
        imAddress.setValue("1234@domain.com");
        Meetings.Meeting.Builder requestMeeting = Meetings.Meeting.newBuilder();
        requestMeeting.addRemoteParty(imAddress);
        requestMeeting.setUpliftCall("CallID1");

        // Lookup chain under test. The account ID accountID plus the address gives mMetaContact1.
        // CallID1 on the SIP operation set gives mCall, whose conference is mCallConference.
        Mockito.when(mAccountID.getAccountUniqueID()).thenReturn("accountID");
        Mockito.when(mContactListService.findMetaContactByContact("1234@domain.com",
                "accountID")).thenReturn(mMetaContact1);
        Mockito.when(mOpSet.getCall("CallID1")).thenReturn(mCall);
        Mockito.when(mCall.getConference()).thenReturn(mCallConference);
        // An empty conference ID means no meeting is in progress.
        Mockito.when(mConferenceService.getConfId()).thenReturn("");

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestMeeting.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleCreate(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender, Mockito.times(1)).sendAckData();
        // createOrAdd must be called once, with a set holding only mMetaContact1 and with the
        // uplifted call's conference instead of the null the no-call tests expect.
        ArgumentCaptor<Set<MetaContact>> argumentCaptor = ArgumentCaptor.forClass(Set.class);
        Mockito.verify(mConferenceService, Mockito.times(1)).createOrAdd(argumentCaptor.capture(), Mockito.eq(mCallConference));
        assertThat(argumentCaptor.getValue().size(), is(1));
        MetaContact contact = (MetaContact) argumentCaptor.getValue().toArray()[0];
        assertThat(contact, is(mMetaContact1));
    }

    @Test
    public void testHandleUpdateCurrentMeeting()
    {
        // Arrange
        registerOSGIService();

        Messaging.ChatAddress.Builder imAddress = Messaging.ChatAddress.newBuilder();
        imAddress.setValue("1234@domain.com");
        Meetings.Meeting.Builder requestMeeting = Meetings.Meeting.newBuilder();
        requestMeeting.addRemoteParty(imAddress);

        Mockito.when(mAccountID.getAccountUniqueID()).thenReturn("accountID");
        Mockito.when(mContactListService.findMetaContactByContact("1234@domain.com",
                "accountID")).thenReturn(mMetaContact1);
        // A meeting is already in progress. The update must not send the empty list, and
        // createOrAdd still gets a null conference because no uplift call was given.
        Mockito.when(mConferenceService.getConfId()).thenReturn(CONF_ID);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestMeeting.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleUpdate(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender, Mockito.times(1)).sendAckData();
        Mockito.verify(mConnector, Mockito.never()).sendEvent(WISPANamespace.MEETINGS, WISPAAction.DATA_LIST, mEmptyMeetingList);
        Mockito.verify(mConferenceService, Mockito.times(1)).createOrAdd(any(), eq(null));
    }

    @Test
    public void testHandleUpdateMissingMeeting()
    {
        // Arrange
        registerOSGIService();

        Messaging.ChatAddress.Builder imAddress = Messaging.ChatAddress.newBuilder();
        imAddress.setValue("1234@domain.com");
        Meetings.Meeting.Builder requestMeeting = Meetings.Meeting.newBuilder();
        requestMeeting.addRemoteParty(imAddress);

        Mockito.when(mAccountID.getAccountUniqueID()).thenReturn("accountID");
        Mockito.when(mContactListService.findMetaContactByContact("1234@domain.com",
                "accountID")).thenReturn(mMetaContact1);
        // No meeting in progress. Update sends an empty DATA_LIST to the client and still passes
        // the resolved contact to createOrAdd once.
        Mockito.when(mConferenceService.getConfId()).thenReturn("");

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestMeeting.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleUpdate(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender, Mockito.times(1)).sendAckData();
        Mockito.verify(mConnector, Mockito.times(1)).sendEvent(WISPANamespace.MEETINGS, WISPAAction.DATA_LIST, mEmptyMeetingList);
        Mockito.verify(mConferenceService, Mockito.times(1)).createOrAdd(any(), eq(null));
    }

    @Test
    public void testHandleCreateMeetingWithoutCall()
    {
        // Arrange
        registerOSGIService();

        Messaging.ChatAddress.Builder imAddress = Messaging.ChatAddress.newBuilder();
        imAddress.setValue("1234@domain.com");
        Meetings.Meeting.Builder requestMeeting = Meetings.Meeting.newBuilder();
        requestMeeting.addRemoteParty(imAddress);

        Mockito.when(mAccountID.getAccountUniqueID()).thenReturn("accountID");
        Mockito.when(mContactListService.findMetaContactByContact("1234@domain.com",
                "accountID")).thenReturn(mMetaContact1);
        // No meeting in progress, as in the update case above. Unlike update, create must send no
        // empty DATA_LIST and only hand the contact to createOrAdd with no call conference.
        Mockito.when(mConferenceService.getConfId()).thenReturn("");

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestMeeting.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleCreate(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender, Mockito.times(1)).sendAckData();
        Mockito.verify(mConnector, Mockito.never()).sendEvent(WISPANamespace.MEETINGS, WISPAAction.DATA_LIST, mEmptyMeetingList);
        Mockito.verify(mConferenceService, Mockito.times(1)).createOrAdd(any(), eq(null));
    }

    @Test
    public void testHandleCreateMeetingButCurrentMeeting()
    {
        // Arrange
        registerOSGIService();

        Messaging.ChatAddress.Builder imAddress = Messaging.ChatAddress.newBuilder();
        imAddress.setValue("1234@domain.com");
        Meetings.Meeting.Builder requestMeeting = Meetings.Meeting.newBuilder();
        requestMeeting.addRemoteParty(imAddress);

        Mockito.when(mAccountID.getAccountUniqueID()).thenReturn("accountID");
        Mockito.when(mContactListService.findMetaContactByContact("1234@domain.com",
                "accountID")).thenReturn(mMetaContact1);
        // A meeting is already in progress. Create pushes the one-meeting list for CONF_ID to the
        // client, and createOrAdd is still called once with a null conference.
        Mockito.when(mConferenceService.getConfId()).thenReturn(CONF_ID);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestMeeting.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleCreate(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender, Mockito.times(1)).sendAckData();
        Mockito.verify(mConnector, Mockito.times(1)).sendEvent(WISPANamespace.MEETINGS, WISPAAction.DATA_LIST, mCurrentMeetingList);
        Mockito.verify(mConferenceService, Mockito.times(1)).createOrAdd(any(), eq(null));
    }

    @Test
    public void testHandleUpliftMeetingFromCall2Remote()
    {
        // Arrange
        registerOSGIService();

        // Two remote parties with different addresses should map to two contacts. No uplift call
        // is set, so the conference argument is expected to be null.
        Messaging.ChatAddress.Builder imAddress1 = Messaging.ChatAddress.newBuilder();
        Messaging.ChatAddress.Builder imAddress2 = Messaging.ChatAddress.newBuilder();
        imAddress1.setValue("1234@domain.com");
        imAddress2.setValue("5678@domain.com");
        Meetings.Meeting.Builder requestMeeting = Meetings.Meeting.newBuilder();
        requestMeeting.addRemoteParty(imAddress1);
        requestMeeting.addRemoteParty(imAddress2);

        Mockito.when(mAccountID.getAccountUniqueID()).thenReturn("accountID");
        Mockito.when(mContactListService.findMetaContactByContact("1234@domain.com",
                "accountID")).thenReturn(mMetaContact1);
        Mockito.when(mContactListService.findMetaContactByContact("5678@domain.com",
                "accountID")).thenReturn(mMetaContact2);
        Mockito.when(mConferenceService.getConfId()).thenReturn("");


        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestMeeting.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleCreate(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender, Mockito.times(1)).sendAckData();
        ArgumentCaptor<Set<MetaContact>> argumentCaptor = ArgumentCaptor.forClass(Set.class);
        Mockito.verify(mConferenceService, Mockito.times(1)).createOrAdd(argumentCaptor.capture(), eq(null));
        mCapturedContacts = argumentCaptor.getValue();
        // The set must hold both contacts and nothing else; containsInAnyOrder is used because a
        // Set gives no iteration order to rely on.
        assertThat(mCapturedContacts.size(), is(2));
        assertThat(mCapturedContacts, containsInAnyOrder(mMetaContact1, mMetaContact2));
    }

    @Test
    public void testHandleActionShowScheduler()
    {
        // Arrange
        registerOSGIService();

        // Each action test sets one MeetingAction field and expects a plain ack plus exactly one
        // call to the matching ConferenceService method, since verify without a mode means
        // times(1).
        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        requestAction.setScheduleAMeeting(true);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        Mockito.verify(mConferenceService).showScheduler();
    }

    @Test
    public void testHandleActionShowScheduledMeetings()
    {
        // Arrange
        registerOSGIService();

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        requestAction.setViewScheduledMeetings(true);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        Mockito.verify(mConferenceService).showScheduledConferences();
    }

    @Test
    public void testHandleActionShowRecordedMeetings()
    {
        // Arrange
        registerOSGIService();

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        requestAction.setViewRecordedMeetings(true);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        Mockito.verify(mConferenceService).showRecordedConferences();
    }

    @Test
    public void testHandleActionStartTeamsCall()
    {
        // Arrange
        registerOSGIService();

        String email = "1234@domain.com";

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        // The address is wrapped in an EmailAddress inside the StartTeamsCallAction; the handler
        // must unwrap it and pass startCall the plain string.
        Contacts.EmailAddress emailAddress = Contacts.EmailAddress.newBuilder().setAddress(email).build();
        Meetings.StartTeamsCallAction callAction = Meetings.StartTeamsCallAction.newBuilder().setEmail(emailAddress).build();
        requestAction.setStartTeamsCall(callAction);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        Mockito.verify(mConferenceService).startCall(email);
    }

    @Test
    public void testHandleActionStartTeamsChat()
    {
        // Arrange
        registerOSGIService();

        String email = "1234@domain.com";

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        Contacts.EmailAddress emailAddress = Contacts.EmailAddress.newBuilder().setAddress(email).build();
        // Same shape as the call action: the chat action's EmailAddress must reach openChat as the
        // plain address string.
        Meetings.OpenTeamsChatAction chatAction = Meetings.OpenTeamsChatAction.newBuilder().setEmail(emailAddress).build();
        requestAction.setOpenTeamsChat(chatAction);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        Mockito.verify(mConferenceService).openChat(email);
    }

    @Test
    public void testHandleActionConfirmFirstTimeUseEducation()
    {
        // Arrange
        registerOSGIService();

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        // Setting this flag must reach confirmFirstTimeUseEducation with a plain ack.
        requestAction.setFirstTimeUseEducationConfirmed(true);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        Mockito.verify(mConferenceService).confirmFirstTimeUseEducation();
    }

    @Test
    public void testHandleActionDownloadApp()
    {
        // Arrange
        registerOSGIService();

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        // The download flag must map to downloadConferenceApp.
        requestAction.setDownloadTeams(true);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        Mockito.verify(mConferenceService).downloadConferenceApp();
    }

    @Test
    public void testHandleActionUseInBrowser()
    {
        // Arrange
        registerOSGIService();

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        // The browser flag must map to useInBrowser.
        requestAction.setUseTeamsInBrowser(true);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        Mockito.verify(mConferenceService).useInBrowser();
    }

    @Test
    public void testHandleActionDontShowDownloadPopupAgain()
    {
        // Arrange
        registerOSGIService();

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        // The don't-show-again flag must map to confirmDontShowConfAppDownload.
        requestAction.setDontShowTeamsDownloadAgain(true);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        Mockito.verify(mConferenceService).confirmDontShowConfAppDownload();
    }

    @Test
    public void testHandleActionFetchGraphAPIToken()
    {
        // Arrange
        registerOSGIService();

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        // The token is stored in the static field PreLoginUtils.currentGraphAPIToken instead of
        // being passed to the conference service; after() does not reset that field.
        requestAction.setFetchAccessToken("mock");

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        assertEquals("mock", PreLoginUtils.currentGraphAPIToken);
    }

    @Test
    public void testHandleActionJoinAMeeting()
    {
        // Arrange
        registerOSGIService();

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        // The join flag must open the join dialog through showJoinConferenceDialog.
        requestAction.setJoinAMeeting(true);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        Mockito.verify(mConferenceService).showJoinConferenceDialog();
    }

    @Test
    public void testHandleActionCreateMeetingShowIMTab()
    {
        // Arrange
        registerOSGIService();

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        Meetings.CreateWithOptionsAction.Builder createWithOptions = Meetings.CreateWithOptionsAction.newBuilder();
        // Tab invite_im_contacts must map to createOrAdd(false); the next test checks that
        // invite_others maps to true.
        createWithOptions.setTabToShow(Meetings.CreateMeetingTabToShow.invite_im_contacts);
        requestAction.setCreateMeetingWithOptions(createWithOptions);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        Mockito.verify(mConferenceService).createOrAdd(false);
    }

    @Test
    public void testHandleActionCreateMeetingShowOthersTab()
    {
        // Arrange
        registerOSGIService();

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        Meetings.CreateWithOptionsAction.Builder createWithOptions = Meetings.CreateWithOptionsAction.newBuilder();
        // Tab invite_others must map to createOrAdd(true).
        createWithOptions.setTabToShow(Meetings.CreateMeetingTabToShow.invite_others);
        requestAction.setCreateMeetingWithOptions(createWithOptions);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        Mockito.verify(mConferenceService).createOrAdd(true);
    }

    @Test
    public void testViewManageWebinars()
    {
        // Arrange
        registerOSGIService();

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        // The webinar flag must map to showWebinarManagement.
        requestAction.setViewManageWebinars(true);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender).sendAckData();
        Mockito.verify(mConferenceService).showWebinarManagement();
    }

    @Test
    public void testHandleDelete()
    {
        // Arrange
        Meetings.Meeting meeting = Meetings.Meeting.newBuilder().setUid("bombadil").build();

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(meeting.toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleDelete(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mConferenceService).cancelMeeting();
    }

    @Test
    public void testOnRingingStateChanged()
    {
        // Arrange
        Mockito.when(mConferenceService.getConfId()).thenReturn(CONF_ID);

        // Act
        mHandler.onRingingStateChanged();

        // Assert
        Mockito.verify(mConnector, Mockito.times(1)).sendEvent(WISPANamespace.MEETINGS, WISPAAction.DATA_LIST, mCurrentMeetingList);
    }

    @Test
    public void testOnRingingStateChangedEmptyId()
    {
        // Arrange
        Mockito.when(mConferenceService.getConfId()).thenReturn("");

        // Act
        mHandler.onRingingStateChanged();

        // Assert
        Mockito.verify(mConnector, Mockito.times(1)).sendEvent(WISPANamespace.MEETINGS, WISPAAction.DATA_LIST, mEmptyMeetingList);
    }

    @Test
    public void testHandleListMeetingsNone()
    {
        // Arrange
        registerOSGIService();
        Mockito.when(mConferenceService.getConfId()).thenReturn("");

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        // LIST takes an empty payload. The reply is an ack plus a separate DATA_LIST event, here
        // empty because getConfId returns an empty string.
        argsList.add(new byte[0]);
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleList(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender, Mockito.times(1)).sendAckData();
        Mockito.verify(mConnector, Mockito.times(1)).sendEvent(WISPANamespace.MEETINGS, WISPAAction.DATA_LIST, mEmptyMeetingList);
    }

    @Test
    public void testHandleListMeetingsCurrent()
    {
        // Arrange
        registerOSGIService();

        // With CONF_ID current, the same empty request must produce the one-meeting list.
        Mockito.when(mConferenceService.getConfId()).thenReturn(CONF_ID);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(new byte[0]);
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleList(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender, Mockito.times(1)).sendAckData();
        Mockito.verify(mConnector, Mockito.times(1)).sendEvent(WISPANamespace.MEETINGS, WISPAAction.DATA_LIST, mCurrentMeetingList);
    }

    @Test
    public void testNotifyNewMeeting()
    {
        String newConfId = "NewConfID";

        // Arrange
        registerOSGIService();
        // Expected list for the new conference: one meeting with UID NewConfID and isRinging
        // explicitly false.
        Meetings.Meeting newMeeting = Meetings.Meeting.newBuilder().setUid(newConfId).setIsRinging(false).build();
        Meetings.MeetingList newMeetingList = Meetings.MeetingList.newBuilder().addMeeting(newMeeting).build();
        // getConfId now returns the new ID, so onConferencesChanged must publish NewConfID rather
        // than CONF_ID.
        Mockito.when(mConferenceService.getConfId()).thenReturn(newConfId);

        // Act
        mHandler.onConferencesChanged();

        // Assert
        Mockito.verify(mConnector, Mockito.times(1)).sendEvent(WISPANamespace.MEETINGS, WISPAAction.DATA_LIST, newMeetingList);
    }

    @Test
    public void testNotifyEndedMeeting()
    {
        // Arrange
        registerOSGIService();
        // An empty ID after a change means the meeting has ended, which is reported as the empty
        // list.
        Mockito.when(mConferenceService.getConfId()).thenReturn("");

        // Act
        mHandler.onConferencesChanged();

        // Assert
        Mockito.verify(mConnector, Mockito.times(1)).sendEvent(WISPANamespace.MEETINGS, WISPAAction.DATA_LIST, mEmptyMeetingList);
    }

    @Test
    public void testRegainMeetingFocus()
    {
        // Arrange
        registerOSGIService();

        Meetings.MeetingAction.Builder requestAction = Meetings.MeetingAction.newBuilder();
        // The regain-focus flag must bring the conference to the foreground exactly once.
        requestAction.setRegainMeetingFocus(true);

        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(requestAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        // Act
        mHandler.handleAction(mClient, multiTypeArgs, mAckSender);

        // Assert
        Mockito.verify(mAckSender, Mockito.times(1)).sendAckData();
        Mockito.verify(mConferenceService, Mockito.times(1)).bringConferenceToForeground();
    }

    @Test
    public void testNotifyMeetingMotion()
    {
        // Arrange
        Meetings.MeetingMotion meetingMotion = Meetings.MeetingMotion.newBuilder()
                .setFetchAccessToken(true)
                .build();
        WISPAMotion motion = new WISPAMotion(WISPAMotionType.FETCH_GRAPH_API_ACCESS_TOKEN);

        // Act
        mHandler.notifyMeetingMotion(motion);

        // Assert
        Mockito.verify(mConnector, Mockito.times(1)).sendEvent(WISPANamespace.MEETINGS, WISPAAction.MOTION, meetingMotion);
    }

    @Test
    public void testUnknownMeetingMotion()
    {
        // Arrange
        WISPAMotion motion = new WISPAMotion(WISPAMotionType.ERROR);

        // Act
        mHandler.notifyMeetingMotion(motion);

        // Assert
        Mockito.verify(mConnector, Mockito.never()).sendEvent(eq(WISPANamespace.MEETINGS),
                eq(WISPAAction.MOTION), any());
    }

    @Test
    public void testOnLicenceStatusChange()
    {
        // Act
        mHandler.onLicenceStatusChange(mPropertyChangeEvent);

        // Assert
        Mockito.verify(mConferenceService).addConferenceRingingStateListener(any());
        Mockito.verify(mConferenceService).addConferencesChangedListener(any());
    }

    @Test
    public void testOnConferenceSetupChange()
    {
        // Act
        mHandler.onConferenceSetupChange(mPropertyChangeEvent);

        // Assert
        Mockito.verify(mConferenceService).addConferenceRingingStateListener(any());
        Mockito.verify(mConferenceService).addConferencesChangedListener(any());
    }

    @Test
    public void testOnConferenceChanged()
    {
        // Act
        mHandler.onConferenceSetupChange(mPropertyChangeEvent);

        Mockito.verify(mConferenceService, Mockito.never()).removeConferenceRingingStateListener(any());
        Mockito.verify(mLegacyConferenceService, Mockito.never()).addConferenceRingingStateListener(any());
        Mockito.verify(mConferenceService, Mockito.never()).removeConferencesChangedListener(any());
        Mockito.verify(mLegacyConferenceService, Mockito.never()).addConferencesChangedListener(any());

        // Arrange
        wispaActivatorMockedStatic.when(() -> WISPAActivator.getConferenceService()).thenReturn(mLegacyConferenceService);

        // Act
        mHandler.onConferenceSetupChange(mPropertyChangeEvent);

        // Assert
        Mockito.verify(mConferenceService).removeConferencesChangedListener(any());
        Mockito.verify(mLegacyConferenceService).addConferencesChangedListener(any());
        Mockito.verify(mConferenceService).removeConferenceRingingStateListener(any());
        Mockito.verify(mLegacyConferenceService).addConferenceRingingStateListener(any());
    }
}
