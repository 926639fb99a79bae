package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.metaswitch.max.wispa.Meetings;
import com.metaswitch.max.wispa.Messaging;

import java.beans.PropertyChangeEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.java.dalvinix.communicator.plugin.desktoputil.PreLoginUtils;
import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.conference.ConferenceService;
import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.protocol.AccountID;
import net.java.dalvinix.communicator.service.protocol.Call;
import net.java.dalvinix.communicator.service.protocol.CallConference;
import net.java.dalvinix.communicator.service.protocol.OperationSetBasicTelephony;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.protocol.RegistrationState;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPAMotion;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.PrivacyUtils;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.util.Hasher;
import org.jitsi.util.SanitiseUtils;

/**
 * Handle WISPA meeting events sent between Electron and CSF.
 *
 */
public class MeetingsNamespaceHandler extends PPSNamespaceHandler implements ConferenceService.ConferencesChangedListener, ConferenceService.ConferenceRingingStateListener
{
	/**
	 * Static state is shared by every instance of this handler, so a second instance would
	 * overwrite the services and providers seen by the first.
	 */
	private static final Logger sLog = Logger.getLogger(MeetingsNamespaceHandler.class);

	private static final WISPANamespace NAMESPACE = WISPANamespace.MEETINGS;

	public static final int TEN_SECONDS_IN_MS = 10000;

	private static OperationSetBasicTelephony<?> sOpSetTelephony;

	private static MetaContactListService sMetaContactListService;

	private static ConferenceService sConferenceService;
	private static ConfigurationService sConfigurationService;

	private static ProtocolProviderService sIMProviderService;
	private static AccountID sIMUserAccount;

	// Keys for provisioning
	private static final String IS_LICENCE_PROVISIONED = "net.java.dalvinix.communicator.plugin.conference.IS_LICENCE_PROVISIONED";
	private static final String CONFERENCING_ENABLED = "provisioning.cos.CONFERENCING_ENABLED";

	private static final Pattern ACCESS_TOKEN_PATTERN = Pattern.compile("fetch_access_token: \"(.*)\"");
	private static final Pattern ADDRESS_PATTERN = Pattern.compile("address: \"(.*)\"");

	/**
	 * @param connector
	 *            WISPA connector which passes WISPA messages between Electron and
	 *            CSF
	 */
	public MeetingsNamespaceHandler(AbstractAPIConnector connector)
	{
		// Only Jabber and SIP providers are passed to handleProviderAdded and
		// handleProviderRemoved, which branch on exactly these two names.
		super(connector, new String[]
		{ "Jabber", "SIP" });

		sLog.entry();

		// The services are fetched only once all three are registered, so canRunActions stays
		// false and actions stay queued until then.
		ServiceUtils.MultiServiceCallback conferenceListener = new ServiceUtils.MultiServiceCallback()
		{
			@Override
			public void onServicesRegistered()
			{
				sLog.info("Got all services");

				sConferenceService = WISPAActivator.getConferenceService();
				sMetaContactListService = WISPAActivator.getMetaContactListService();
				sConfigurationService = WISPAActivator.getConfigurationService();

				// Queued actions are run before listeners are added, so they see the services that
				// have just been set.
				processQueuedActions();

				addConferenceListeners();
				// A change to the licence or conferencing setting can bring a new
				// ConferenceService instance, and refreshConferenceService moves our listeners
				// onto it.
				sConfigurationService.user().addPropertyChangeListener(IS_LICENCE_PROVISIONED, MeetingsNamespaceHandler.this::onLicenceStatusChange);
				sConfigurationService.user().addPropertyChangeListener(MeetingsNamespaceHandler.CONFERENCING_ENABLED, MeetingsNamespaceHandler.this::onConferenceSetupChange);
			};
		};

		ServiceUtils.getServices(WISPAActivator.getBundleContext(), new Class<?>[]
		{ ConferenceService.class, MetaContactListService.class, ConfigurationService.class }, conferenceListener);
		sLog.exit();
	}

	@Override
	public WISPANamespace getNamespace()
	{
		return NAMESPACE;
	}

	@Override
	public void addWispaEventListeners()
	{
		sLog.entry();

		super.addWispaEventListeners();
		mConnector.addEventListener(NAMESPACE, WISPAAction.LIST, this::handleList);
		mConnector.addEventListener(NAMESPACE, WISPAAction.CREATE, this::handleCreate);
		mConnector.addEventListener(NAMESPACE, WISPAAction.UPDATE, this::handleUpdate);
		mConnector.addEventListener(NAMESPACE, WISPAAction.ACTION, this::handleAction);
		mConnector.addEventListener(NAMESPACE, WISPAAction.DELETE, this::handleDelete);

		sLog.exit();
	}

	@Override
	public void removeListeners()
	{
		sLog.entry();

		super.removeListeners();
		mConnector.removeEventListener(NAMESPACE, WISPAAction.LIST);
		mConnector.removeEventListener(NAMESPACE, WISPAAction.CREATE);
		mConnector.removeEventListener(NAMESPACE, WISPAAction.UPDATE);
		mConnector.removeEventListener(NAMESPACE, WISPAAction.ACTION);
		mConnector.removeEventListener(NAMESPACE, WISPAAction.DELETE);
		removeConferenceListeners();

		sLog.exit();
	}

	@Override
	public void logMessage(WISPAAction event, MessageLite data)
	{
		switch (event)
		{
		case DATA:
			Meetings.Meeting meeting = (Meetings.Meeting) data;
			sLog.wispa("Sending a meetings data message for meeting with UID: " + Hasher.logHasher(meeting.getUid()));
			break;
		case DATA_LIST:
			Meetings.MeetingList meetingList = (Meetings.MeetingList) data;
			logMeetingList(meetingList);
			break;
		case DELETED:
			Meetings.Meeting deletedMeeting = (Meetings.Meeting) data;
			sLog.wispa("Sending a meetings deleted message for meeting with UID: " + Hasher.logHasher(deletedMeeting.getUid()));
			break;
		default:
			sLog.error("Unknown meetings wispa action: " + event);
			break;
		}
	}

	private void logMeetingList(Meetings.MeetingList meetingList)
	{
		StringBuilder meetingsLog = new StringBuilder();
		meetingsLog.append("Sending a meetings datalist message for meetings: ");
		List<Meetings.Meeting> meetings = meetingList.getMeetingList();
		for (Meetings.Meeting meeting : meetings)
		{
			// Meeting UIDs are logged unhashed here, unlike the single-meeting cases in
			// logMessage.
			meetingsLog.append("UID:").append(meeting.getUid()).append(", ");
		}
		sLog.wispa(meetingsLog.toString());
	}

	@Override
	protected boolean canRunActions()
	{
		// The telephony operation set and IM provider are not required here;
		// createOrUpdateMeeting checks them itself when it runs.
		return sConferenceService != null && sMetaContactListService != null;
	}

	private void refreshConferenceService()
	{
		ConferenceService conferenceService = WISPAActivator.getConferenceService();
		// This compares by reference, so listeners are only moved when the activator returns a
		// different instance.
		if (conferenceService != sConferenceService)
		{
			sLog.debug("Updating ConferenceService instance");
			// Move our listeners from the old service instance to the new one.
			removeConferenceListeners();
			sConferenceService = conferenceService;
			addConferenceListeners();
		}
	}

	/**
	 * The action consumer for {@link WISPANamespace#MEETINGS} and
	 * {@link WISPAAction#ACTION}.
	 * 
	 * @param client
	 *            SocketIO connection for the message. Not used.
	 * @param args
	 *            Contains the serialised data needed to determine the action.
	 *            Expecting a {@link Meetings.MeetingAction}.
	 * @param ackSender
	 *            Contains the correlator needed to send any future messages back to
	 *            Electron about this action.
	 */
	public void handleAction(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender)
	{
		sLog.entry();
		sLog.wispa("Handle meeting action in message, correlator: " + args.get(1));

		// The ack is sent before the action is parsed or run, so Electron gets it even when
		// parsing later fails.
		ackSender.sendAckData();

		WISPAProcessThread processThread = new WISPAProcessThread(() ->
		{
			sLog.entry();
			// Get the data out by parsing the byte array in the correct proto message type
			Meetings.MeetingAction requestedAction;
			try
			{
				// Index 0 carries the serialised proto bytes and index 1 the correlator; all
				// handlers in this class read args this way.
				requestedAction = Meetings.MeetingAction.parseFrom((byte[]) args.get(0));
			}
			catch (InvalidProtocolBufferException e)
			{
				sLog.error("Error parsing meeting action data: " + e);
				sLog.exit();
				return;
			}

			// The raw proto text holds the access token and email addresses, so it is logged only
			// after sanitiseAction hashes them.
			sLog.wispa("Process meeting action, " + sanitiseAction(requestedAction.toString()) + " in message, correlator: " + args.get(1));

			// Only the first matching branch runs, so a message with several fields set acts on
			// the earliest one in this order.
			if (requestedAction.getScheduleAMeeting())
			{
				sLog.info("Schedule a meeting action");
				sConferenceService.showScheduler();
			}
			else if (requestedAction.getViewScheduledMeetings())
			{
				sLog.info("View scheduled meetings action");
				sConferenceService.showScheduledConferences();
			}
			else if (requestedAction.getViewRecordedMeetings())
			{
				sLog.info("View recorded meetings action");
				sConferenceService.showRecordedConferences();
			}
			else if (requestedAction.getJoinAMeeting())
			{
				sLog.info("Show join conference UI action");
				prepareForFocus();
				sConferenceService.showJoinConferenceDialog();
			}
			else if (requestedAction.getRegainMeetingFocus())
			{
				sLog.info("Bring the conference to the foreground, if there is one in progress");
				sConferenceService.bringConferenceToForeground();
			}
			else if (requestedAction.hasCreateMeetingWithOptions())
			{
				sLog.info("Got a CreateWithOptionsAction");
				Meetings.CreateWithOptionsAction createWithOptions = requestedAction.getCreateMeetingWithOptions();
				boolean inviteOthersTab = createWithOptions.getTabToShow() == Meetings.CreateMeetingTabToShow.invite_others;
				prepareForFocus();
				sConferenceService.createOrAdd(inviteOthersTab);
			}
			else if (requestedAction.getViewManageWebinars())
			{
				sLog.info("View manage webinars action");
				sConferenceService.showWebinarManagement();
			}
			else if (requestedAction.hasStartTeamsCall())
			{
				sLog.info("Got a StartTeamsCallAction");
				Meetings.StartTeamsCallAction startTeamsCall = requestedAction.getStartTeamsCall();
				String microsoftEmail = startTeamsCall.getEmail().getAddress();
				sConferenceService.startCall(microsoftEmail);
			}
			else if (requestedAction.hasOpenTeamsChat())
			{
				sLog.info("Got an OpenTeamsChatAction");
				Meetings.OpenTeamsChatAction openTeamsChat = requestedAction.getOpenTeamsChat();
				String microsoftEmail = openTeamsChat.getEmail().getAddress();
				sConferenceService.openChat(microsoftEmail);
			}
			else if (requestedAction.getFirstTimeUseEducationConfirmed())
			{
				sLog.info("Got a FirstTimeUseEducationConfirmedAction");
				sConferenceService.confirmFirstTimeUseEducation();
			}
			else if (requestedAction.getDownloadTeams())
			{
				sLog.info("Got a DownloadTeamsAction");
				sConferenceService.downloadConferenceApp();
			}
			else if (requestedAction.getUseTeamsInBrowser())
			{
				sLog.info("Got an UseTeamsInBrowserAction");
				sConferenceService.useInBrowser();
			}
			else if (requestedAction.getDontShowTeamsDownloadAgain())
			{
				sLog.info("Got a DontShowTeamsDownloadAgainAction");
				sConferenceService.confirmDontShowConfAppDownload();
			}
			else if (requestedAction.getFetchAccessToken().length() > 0)
			{
				sLog.info("Got an FetchAccessTokenAction");
				PreLoginUtils.currentGraphAPIToken = requestedAction.getFetchAccessToken();
			}
			else
			{
				sLog.error("Unknown meeting action");
			}

			sLog.exit();
		});

		ensureActionRuns("processMeetingAction", processThread);
		sLog.exit();
	}

	/**
	 * We don't want to see the access token or address ever in our logs
	 */
	private String sanitiseAction(String str)
	{
		// Whatever each pattern captures is replaced with its log hash. For example, address:
		// "a@b" is logged with the hash of a@b in place of a@b.
		return SanitiseUtils.sanitiseAllMatchedPatterns(str, List.of(ACCESS_TOKEN_PATTERN, ADDRESS_PATTERN), Hasher::logHasher);
	}

	/**
	 * The action consumer for {@link WISPANamespace#MEETINGS} and
	 * {@link WISPAAction#DELETE}.
	 * 
	 * @param client
	 *            SocketIO connection for the message. Not used.
	 * @param args
	 *            Contains the serialised data needed to determine the action.
	 *            Expecting a {@link Meetings.Meeting}.
	 * @param ackSender
	 *            Contains the correlator needed to send any future messages back to
	 *            Electron about this action.
	 */
	public void handleDelete(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender)
	{
		// The args are ignored.
		sLog.entry();
		sLog.wispa("Handle cancelling meeting");
		ackSender.sendAckData();

		WISPAProcessThread processThread = new WISPAProcessThread(() ->
		{
			sLog.entry();

			sConferenceService.cancelMeeting();
		});

		ensureActionRuns("handleDelete", processThread);

		sLog.exit();
	}

	/**
	 * The action consumer for {@link WISPANamespace#MEETINGS} and
	 * {@link WISPAAction#LIST}.
	 * 
	 * @param client
	 *            SocketIO connection for the message. Not used.
	 * @param args
	 *            Contains the serialised data needed to determine the action.
	 *            Expecting a {@link Meetings.Meeting}.
	 * @param ackSender
	 *            Contains the correlator needed to send any future messages back to
	 *            Electron about this action.
	 */
	public void handleList(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender)
	{
		sLog.entry();
		sLog.debug("Asked to handle list in message, correlator: " + args.get(1));

		ackSender.sendAckData();

		WISPAProcessThread processThread = new WISPAProcessThread(() ->
		{
			sLog.debug("Process list meetings in message, correlator: " + args.get(1));
			sendMeetingsList();
		});

		ensureActionRuns("processListMeetings", processThread);
		sLog.exit();
	}

	/**
	 * The action consumer for {@link WISPANamespace#MEETINGS} and
	 * {@link WISPAAction#CREATE}.
	 * 
	 * @param client
	 *            SocketIO connection for the message. Not used.
	 * @param args
	 *            Contains the serialised data needed to determine the action.
	 *            Expecting a {@link Meetings.Meeting}.
	 * @param ackSender
	 *            Contains the correlator needed to send any future messages back to
	 *            Electron about this action.
	 */
	public void handleCreate(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender)
	{
		sLog.entry();
		sLog.wispa("Handle create meeting in message, correlator: " + args.get(1));

		ackSender.sendAckData();

		WISPAProcessThread processThread = new WISPAProcessThread(() ->
		{
			sLog.debug("Process create meetings in message, correlator: " + args.get(1));
			// Even after the meeting list is sent, the request still goes on to
			// createOrUpdateMeeting.
			if (!sConferenceService.getConfId().isEmpty())
			{
				sLog.info("Asked to create a meeting, but already in one.");
				sendMeetingsList();
			}
			createOrUpdateMeeting(client, args, ackSender);
		});

		ensureActionRuns("processCreateMeeting", processThread);
		sLog.exit();
	}

	/**
	 * The action consumer for {@link WISPANamespace#MEETINGS} and
	 * {@link WISPAAction#UPDATE}.
	 * 
	 * @param client
	 *            SocketIO connection for the message. Not used.
	 * @param args
	 *            Contains the serialised data needed to determine the action.
	 *            Expecting a {@link Meetings.Meeting}.
	 * @param ackSender
	 *            Contains the correlator needed to send any future messages back to
	 *            Electron about this action.
	 */
	public void handleUpdate(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender)
	{
		sLog.entry();
		sLog.wispa("Handle update meeting in message, correlator: " + args.get(1));

		ackSender.sendAckData();

		WISPAProcessThread processThread = new WISPAProcessThread(() ->
		{
			sLog.debug("Process update meetings in message, correlator: " + args.get(1));
			// Even after the meeting list is sent, the request still goes on to
			// createOrUpdateMeeting.
			if (sConferenceService.getConfId().isEmpty())
			{
				sLog.info("Asked to update meeting, but there isn't one.");
				sendMeetingsList();
			}
			createOrUpdateMeeting(client, args, ackSender);
		});

		ensureActionRuns("processUpdateMeeting", processThread);
		sLog.exit();
	}

	private void createOrUpdateMeeting(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender)
	{
		sLog.entry();
		// The time is taken when the request is queued, not when the task runs, so time spent
		// waiting for services counts against the limit.
		long timeOfRequest = System.currentTimeMillis();

		WISPAProcessThread processThread = new WISPAProcessThread(() ->
		{
			sLog.entry();

			// Discard the task if it has been too long since the request, so we
			// don't start a meeting long after the user asked for it
			if (System.currentTimeMillis() - timeOfRequest >= TEN_SECONDS_IN_MS)
			{
				sLog.warn("We've waited too long, so don't start the meeting");
				return;
			}

			// Invitees are looked up against the IM account, so a registered Jabber provider is
			// needed even for a meeting without invitees.
			if (sIMProviderService == null || sIMProviderService.getRegistrationState() != RegistrationState.REGISTERED || sIMUserAccount == null)
			{
				sLog.warn("We don't have the required IM service (" + sIMProviderService + ") or account (" + (sIMUserAccount != null ? sIMUserAccount.getLoggableAccountID() : null) + ") correctly registered so we can't send a meeting invite.");
				return;
			}

			Meetings.Meeting requestedMeeting;
			try
			{
				requestedMeeting = Meetings.Meeting.parseFrom((byte[]) args.get(0));
			}
			catch (InvalidProtocolBufferException e)
			{
				sLog.error("Error parsing meeting data: " + e);
				sLog.exit();
				return;
			}

			sLog.wispa("Process create or update meeting, " + PrivacyUtils.sanitiseChatAddress(requestedMeeting.toString()) + " in message, correlator: " + args.get(1));

			Iterator<Messaging.ChatAddress> inviteeAddresses = requestedMeeting.getRemotePartyList().iterator();
			Set<MetaContact> invitees = new HashSet<MetaContact>();

			while (inviteeAddresses.hasNext())
			{
				String imAddress = inviteeAddresses.next().getValue();
				sLog.debug("Look for contact with address " + Hasher.logHasher(imAddress));

				// Addresses with no matching contact are skipped with a warning rather than
				// failing the whole request. Duplicate contacts collapse in the set.
				MetaContact inviteeContact = sMetaContactListService.findMetaContactByContact(imAddress, sIMUserAccount.getAccountUniqueID());

				if (inviteeContact != null)
				{
					invitees.add(inviteeContact);
				}
				else
				{
					sLog.warn("Unexpectedly didn't find a contact with matching IM address for " + Hasher.logHasher(imAddress));
				}
			}

			String upliftID = requestedMeeting.getUpliftCall();

			CallConference upliftCall = null;

			// An empty uplift ID means no call is being uplifted. A missing call is tolerated, but
			// a missing telephony operation set aborts the request.
			if (upliftID != null && !upliftID.isEmpty())
			{
				if (sOpSetTelephony == null)
				{
					sLog.error("The telephony operation set should not be null since we're uplifting a call to a meeting.");
					return;
				}
				Call call = sOpSetTelephony.getCall(upliftID);
				if (call != null)
				{
					sLog.debug("Found active call to uplift: " + upliftID);
					upliftCall = call.getConference();
				}
				else
				{
					sLog.warn("Failed to find the call to uplift, likely just ended");
				}
			}

			sConferenceService.createOrAdd(invitees, upliftCall);

			sLog.exit();
		});
		ensureActionRuns("processCreateMeeting", processThread);
		sLog.exit();
	}

	/**
	 * Send a list of any meetings we know about. Currently a list of at most 1.
	 */
	private void sendMeetingsList()
	{
		sLog.entry();
		Meetings.MeetingList.Builder meetingList = Meetings.MeetingList.newBuilder();
		String meetingId = sConferenceService.getConfId();

		// getConfId returns an empty string, not null, when there is no meeting; this branch
		// relies on that.
		if (!meetingId.isEmpty())
		{
			sLog.debug("Send non-empty MeetingList");
			Meetings.Meeting.Builder newMeeting = Meetings.Meeting.newBuilder().setUid(meetingId).setIsRinging(sConferenceService.isRinging());
			meetingList.addMeeting(newMeeting);
		}
		else
		{
			sLog.debug("Send empty MeetingList");
		}
		// An empty list is still sent, so Electron learns that the meeting has ended.
		sendEvent(WISPAAction.DATA_LIST, meetingList.build());
		sLog.exit();
	}

	/**
	 * If Electron asks us to do something, it will come as a WISPAMotion event.
	 * Ensure this implements the required logic to perform the correct action.
	 * 
	 * @param wispaMotion
	 *            Motion info for the requested action.
	 */
	public void notifyMeetingMotion(WISPAMotion wispaMotion)
	{
		sLog.entry();
		sLog.wispa("Handling meeting motion.");

		switch (wispaMotion.getType())
		{
		// this type gets converted into a MOTION message to send to Electron
		case FETCH_GRAPH_API_ACCESS_TOKEN:
			sLog.info(
					"Notifying Electron to create Graph API access token for meeting ID creation");
			Meetings.MeetingMotion meetingMotion =
				Meetings.MeetingMotion.newBuilder()
							 .setFetchAccessToken(true)
							 .build();

				sendEvent(WISPAAction.MOTION, meetingMotion);
				break;


			// The motion type enum should be extended if we add new motion types.
		default:
			sLog.error("Unknown meeting wispa motion: " + wispaMotion.getType());
			break;
		}
		sLog.exit();
	}

	@Override
	void handleProviderAdded(ProtocolProviderService provider)
	{
		sLog.entry(provider);
		if (provider.getProtocolName().equals("Jabber"))
		{
			sLog.debug("Add IM provider");
			// The handler is registered as a listener so that it tracks Jabber registration
			// changes; that state is checked before any invite is sent.
			provider.addRegistrationStateChangeListener(this);
			sIMProviderService = provider;
			sIMUserAccount = provider.getAccountID();
		}
		else if (provider.getProtocolName().equals("SIP"))
		{
			sLog.debug("Add SIP provider");
			OperationSetBasicTelephony<?> opSetTelephony = provider.getOperationSet(OperationSetBasicTelephony.class);
			if (opSetTelephony != null)
			{
				sLog.info("Telephony provider added: " + provider);
				sOpSetTelephony = opSetTelephony;
			}
		}
		// A newly added provider may make queued actions runnable, so the queue is retried here.
		processQueuedActions();
		sLog.exit();
	}

	@Override
	void handleProviderRemoved(ProtocolProviderService provider)
	{
		sLog.entry("Remove listeners for provider ", provider);
		if (provider.getProtocolName().equals("Jabber"))
		{
			sLog.debug("Remove IM provider: " + provider);
			provider.removeRegistrationStateChangeListener(this);
			sIMProviderService = null;
			sIMUserAccount = null;
		}
		else if (provider.getProtocolName().equals("SIP"))
		{
			sLog.debug("Remove SIP provider: " + provider);
			// Once this is cleared, uplift requests fail until a SIP provider with telephony is
			// added again.
			sOpSetTelephony = null;
		}
		sLog.exit();
	}

	/**
	 * Subscribed to conference changes so that we can publish the meeting ID to
	 * Electron.
	 */
	@Override
	public void onConferencesChanged()
	{
		sLog.entry();
		sLog.info("Conference ID changed, sending current meeting list");
		sendMeetingsList();
		sLog.exit();
	}

	/**
	 * When a ringing state change occurs, we need to pass that information
	 * back to Electron. This runs outside of the ConferenceService thread.
	 */
	@Override
	public void onRingingStateChanged()
	{
		sLog.entry();

		WISPAProcessThread processThread = new WISPAProcessThread(() ->
		{
			sLog.info("Ringing state changed, sending current meeting list");
			sendMeetingsList();
		});

		// This is submitted straight to the threading service rather than through
		// ensureActionRuns, so it is never queued waiting for services.
		mThreadingService.submit("notifyNewRingingState", processThread);

		sLog.exit();
	}

	public void onLicenceStatusChange(PropertyChangeEvent evt)
	{
		refreshConferenceService();
	}

	public void onConferenceSetupChange(PropertyChangeEvent evt)
	{
		refreshConferenceService();
	}

	private void addConferenceListeners()
	{
		// The service may still be null before the services callback has run or after it is
		// refreshed, so the null check avoids a failure.
		if (sConferenceService != null)
		{
			sConferenceService.addConferencesChangedListener(this);
			sConferenceService.addConferenceRingingStateListener(this);
		}
	}

	private void removeConferenceListeners()
	{
		if (sConferenceService != null)
		{
			sConferenceService.removeConferencesChangedListener(this);
			sConferenceService.removeConferenceRingingStateListener(this);
		}
	}
}
