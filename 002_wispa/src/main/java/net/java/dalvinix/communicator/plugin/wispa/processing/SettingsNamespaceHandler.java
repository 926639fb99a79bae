/*
 * Serves the settings namespace of the WISPA connection. It answers get, update and action events
 * from a connected client and pushes a Settings protobuf covering general, meetings, messaging,
 * call, web-app-integration and contact-center state. The constructor waits for platform services
 * through ServiceUtils callbacks and stores them in static fields. It then subscribes to
 * configuration properties, display-name and avatar changes, mute changes and class-of-service
 * data, and each of these leads into notifyUpdateSettings. Every send runs on a WISPAProcessThread
 * handed to ensureActionRuns, and sendSettings rebuilds the whole message from current state each
 * time. Until the UI, class-of-service and (for most users) avatar services are known, only the
 * Java locale is sent and incoming actions are dropped.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import static com.metaswitch.max.wispa.SettingsOuterClass.AutoLaunchCrm.CRM_ALWAYS;
import static com.metaswitch.max.wispa.SettingsOuterClass.AutoLaunchCrm.CRM_EXTERNAL;
import static com.metaswitch.max.wispa.SettingsOuterClass.AutoLaunchCrm.CRM_NEVER;
import static com.metaswitch.max.wispa.SettingsOuterClass.BGLineType.BG_GROUP_MEMBER;
import static com.metaswitch.max.wispa.SettingsOuterClass.BGLineType.BG_LINE;
import static com.metaswitch.max.wispa.SettingsOuterClass.BGLineType.BG_NONE;
import static net.java.dalvinix.communicator.service.analytics.AnalyticsEventType.OPENING_SETTINGS;
import static net.java.dalvinix.communicator.service.wispaservice.WISPAAction.ACTION;
import static net.java.dalvinix.communicator.service.wispaservice.WISPAAction.DATA;
import static net.java.dalvinix.communicator.service.wispaservice.WISPAAction.GET;
import static net.java.dalvinix.communicator.service.wispaservice.WISPAAction.UPDATE;
import static net.java.dalvinix.communicator.service.wispaservice.WISPANamespace.SETTINGS;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.metaswitch.max.wispa.SettingsOuterClass.AutoLaunchCrm;
import com.metaswitch.max.wispa.SettingsOuterClass.BGLineType;
import com.metaswitch.max.wispa.SettingsOuterClass.CallManagerType;
import com.metaswitch.max.wispa.SettingsOuterClass.CallSettings;
import com.metaswitch.max.wispa.SettingsOuterClass.ClickToDialType;
import com.metaswitch.max.wispa.SettingsOuterClass.ContactCenterSettings;
import com.metaswitch.max.wispa.SettingsOuterClass.GeneralSettings;
import com.metaswitch.max.wispa.SettingsOuterClass.MeetingsSettings;
import com.metaswitch.max.wispa.SettingsOuterClass.MessagingSettings;
import com.metaswitch.max.wispa.SettingsOuterClass.Settings;
import com.metaswitch.max.wispa.SettingsOuterClass.SettingsAction;
import com.metaswitch.max.wispa.SettingsOuterClass.ViewSettings;
import com.metaswitch.max.wispa.SettingsOuterClass.WebAppIntegrationsSettings;

import java.beans.PropertyChangeEvent;

import net.java.dalvinix.communicator.impl.gui.main.ServiceType;
import net.java.dalvinix.communicator.impl.gui.main.account.NewAccountDialog;
import net.java.dalvinix.communicator.impl.gui.main.presence.avatar.SelectAvatarService;
import net.java.dalvinix.communicator.plugin.callmanager.bcm.BCMDataHandler;
import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.analytics.AnalyticsService;
import net.java.dalvinix.communicator.service.commportal.CPCos;
import net.java.dalvinix.communicator.service.commportal.CPCosGetterCallback;
import net.java.dalvinix.communicator.service.commportal.ClassOfServiceService;
import net.java.dalvinix.communicator.service.conference.ConferenceService;
import net.java.dalvinix.communicator.service.contactsource.ContactSourceService;
import net.java.dalvinix.communicator.service.globaldisplaydetails.GlobalDisplayDetailsService;
import net.java.dalvinix.communicator.service.globaldisplaydetails.event.GlobalAvatarChangeEvent;
import net.java.dalvinix.communicator.service.globaldisplaydetails.event.GlobalDisplayDetailsListener;
import net.java.dalvinix.communicator.service.globaldisplaydetails.event.GlobalDisplayNameChangeEvent;
import net.java.dalvinix.communicator.service.gui.ConfigurationContainer;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.service.gui.UrlCreatorEnum;
import net.java.dalvinix.communicator.service.imageloader.ImageLoaderService;
import net.java.dalvinix.communicator.service.notification.NotificationHandler;
import net.java.dalvinix.communicator.service.notification.NotificationService;
import net.java.dalvinix.communicator.service.notification.NotificationService.HandlerAddedListener;
import net.java.dalvinix.communicator.service.notification.SoundNotificationHandler;
import net.java.dalvinix.communicator.service.notification.SoundNotificationHandler.MuteListener;
import net.java.dalvinix.communicator.service.protocol.AccountID;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Base64;
import net.java.dalvinix.communicator.util.ConfigurationUtils;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;
import net.java.dalvinix.communicator.util.account.AccountUtils;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.configuration.ScopedConfigurationService;
import org.jitsi.service.resources.BufferedImageFuture;
import org.jitsi.util.Hasher;

/**
 * Receives settings requests from the client.
 */
public class SettingsNamespaceHandler extends NamespaceHandler implements GlobalDisplayDetailsListener, CPCosGetterCallback {

    private static final Logger sLog = Logger.getLogger(SettingsNamespaceHandler.class);
    /**
     * The namespace under which this handler registers its three event listeners and which
     * getNamespace reports; every event sent or received here uses it.
     */
    private static final WISPANamespace NAMESPACE = SETTINGS;
    private static final String GLOBAL_DISPLAY_NAME =
            "net.java.dalvinix.communicator.impl.gui.main.presence.GLOBAL_DISPLAY_NAME";
    private static final String PROPERTY_ACTIVE_USER =
            "net.java.dalvinix.communicator.plugin.provisioning.auth.ACTIVE_USER";
    private static final String PROPERTY_EAS_REGION =
            "net.java.dalvinix.communicator.impl.protocol.commportal.EAS_REGION";
    static final String PROPERTY_JAVA_LOCALE =
            "net.java.dalvinix.communicator.service.resources.JavaLocale";
    private static final String IS_LICENCE_PROVISIONED =
            "net.java.dalvinix.communicator.plugin.conference.IS_LICENCE_PROVISIONED";
    /**
     * Unlike the other keys, this one has no package prefix. A change to it, like a change to
     * IS_LICENCE_PROVISIONED, makes refreshConferenceService look for a new ConferenceService
     * instance.
     */
    private static final String CONFERENCING_ENABLED = "provisioning.cos.CONFERENCING_ENABLED";
    /**
     * Fallback for easRegion in buildGeneralSettings when the user-scoped EAS region property is
     * absent.
     */
    private static final String DEFAULT_EAS_REGION = "US";
    /**
     * Stored in the global configuration scope rather than the user scope. This class only ever
     * writes true to it, so once set the flag stays true in every later settings message.
     */
    static final String SEEN_MINIMISE_DIALOG =
            "net.java.dalvinix.communicator.plugin.SEEN_MINIMISE_DIALOG";

    /**
     * Class-of-service derived values. They keep these defaults until onCosReceived runs, so any
     * settings sent earlier report no click-to-dial, no call manager and all three flags false.
     */
    private ClickToDialType mClickToDialType = ClickToDialType.CTD_NONE;
    /**
     * Besides onCosReceived, notifyUpdateSettings(Object) overwrites this with BCM or BCM_DND, and
     * that value stands until the next class of service arrives.
     */
    private CallManagerType mCallManagerType = CallManagerType.NONE;
    private boolean mCallJumpEnabled = false;
    private boolean mVoicemailEnabled = false;
    private boolean mNseriesConfEnabled = false;

    /**
     * Service references are static, so every instance shares them and whichever instance's
     * callback fires sets them. They start null, and canRunActions and canSendFullSettingsEvent
     * judge readiness purely from which ones are non-null.
     */
    private static UIService sUIService;
    private static ConferenceService sConferenceService;
    private static SelectAvatarService sSelectAvatarService;
    private static ConfigurationService sConfigurationService;
    private static NotificationService sNotificationService;
    private static ImageLoaderService sImageLoaderService;
    private static GlobalDisplayDetailsService sGlobalDisplayDetailsService;
    private static ClassOfServiceService sClassOfServiceService;
    private static AnalyticsService sAnalyticsService;

    public SettingsNamespaceHandler(AbstractAPIConnector connector) {
        super(connector);

        // Waits for the six services named in the getServices call below before wiring listeners.
        // The notification service is not among them, which is why it is read here and then
        // checked for null.
        ServiceUtils.MultiServiceCallback listener =
        new ServiceUtils.MultiServiceCallback() {
            @Override
            public void onServicesRegistered() {
                sUIService = WISPAActivator.getUIService();
                sAnalyticsService = WISPAActivator.getAnalyticsService();
                sNotificationService = WISPAActivator.getNotificationService();
                sImageLoaderService = WISPAActivator.getImageLoaderService();
                sConfigurationService = WISPAActivator.getConfigurationService();
                sGlobalDisplayDetailsService = WISPAActivator.getGlobalDisplayDetailsService();
                // Registers this handler so that globalDisplayNameChanged and
                // globalDisplayAvatarChanged can trigger a resend.
                sGlobalDisplayDetailsService.addGlobalDisplayDetailsListener(SettingsNamespaceHandler.this);
                sClassOfServiceService = WISPAActivator.getClassOfServiceService();
                // Asks for the class of service with this handler as the callback. When the answer
                // arrives, onCosReceived fills the cached call fields and schedules a resend.
                sClassOfServiceService.getClassOfService(SettingsNamespaceHandler.this);

                final String[] serviceCategories = {
                    "crm",
                    "webconf",
                    "collab"
                };
                final String[] propertySuffixes = {
                    "enabled",
                    "name"
                };

                // Watches numbered URL-service slots. Three categories, indices 1 to 5 and the
                // suffixes enabled and name give 3 × 5 × 2 = 30 properties, plus one
                // selectedservices key per category, 33 listeners in all. Each change leads to a
                // full resend through notifyUpdateSettings.
                for (String serviceCategory : serviceCategories) {
                    String basePrefix = "net.java.dalvinix.communicator.impl.gui.main.urlservices."
                            + serviceCategory + ".";
                    for (int index = 1; index <= 5; index++) {
                        for (String propertySuffix : propertySuffixes) {
                            // For category crm and index 2 this yields the keys ending
                            // crm.2.enabled and crm.2.name.
                            String property = basePrefix + index + "." + propertySuffix;
                            sConfigurationService.user().addPropertyChangeListener(property, e -> notifyUpdateSettings());
                        }
                    }
                    sConfigurationService.user().addPropertyChangeListener
                            (basePrefix + "selectedservices", e -> notifyUpdateSettings());
                }

                // Update Settings when contact center properties change
                final String contactCenterPrefix = "net.java.dalvinix.communicator.impl.gui.main." +
                        "urlservices.contactcenter.";
                final String[] contactCenterSuffixes = {
                        "enabled",
                        "name",
                        "url"
                };
                for (String contactCenterSuffix : contactCenterSuffixes) {
                    String property = contactCenterPrefix + contactCenterSuffix;
                    sConfigurationService.user().addPropertyChangeListener(property, e -> notifyUpdateSettings());
                }

                // The loop stops before countAllowedUrl, so it covers allowedurl.1 to
                // allowedurl.8. These are the same eight keys that buildContactCenterSettings
                // reads.
                final int countAllowedUrl = 9;
                for (int index = 1; index < countAllowedUrl; index++) {
                    String property = contactCenterPrefix + "allowedurl." + index;
                    sConfigurationService.user().addPropertyChangeListener(property, e -> notifyUpdateSettings());
                }

                if (sNotificationService != null) {
                    // The added-handler listener covers handlers registered later, and the loop
                    // below covers the SoundAction handlers already present. Both paths go through
                    // addMuteListener, which keeps only sound handlers.
                    sNotificationService.addHandlerAddedListener(new HandlerAddedListener() {
                        @Override
                        public void onHandlerAdded(NotificationHandler handler) {
                            addMuteListener(handler);
                        }
                    });
                    for (NotificationHandler handler : sNotificationService.getActionHandlers("SoundAction")) {
                        addMuteListener(handler);
                    }
                }
                // Called after the fields above are set, because canRunActions and
                // canSendFullSettingsEvent only change their answer once these references exist.
                processQueuedActions();
            }
        };
        ServiceUtils.getServices(WISPAActivator.getBundleContext(), new Class[]{UIService.class,
                ConfigurationService.class, ImageLoaderService.class, GlobalDisplayDetailsService.class,
                ClassOfServiceService.class, AnalyticsService.class}, listener);

        // Kept apart from the six-service wait, so a missing avatar service does not hold back the
        // others. canSendFullSettingsEvent still requires it unless the user is a standalone
        // meeting user.
        ServiceUtils.MultiServiceCallback avatarListener =
        new ServiceUtils.MultiServiceCallback() {
            @Override
            public void onServicesRegistered() {
                sSelectAvatarService = WISPAActivator.getSelectAvatarService();
                processQueuedActions();
            }
        };
        ServiceUtils.getServices(WISPAActivator.getBundleContext(), new Class[] {SelectAvatarService.class},
                avatarListener);

        // Fires as soon as the configuration service alone is available. That is enough for
        // canRunActions to return true while the larger wait above is still pending.
        ServiceUtils.ServiceCallback<ConfigurationService> configServiceRegisteredListener =
                new ServiceUtils.ServiceCallback<>() {
            @Override
            public void onServiceRegistered(ConfigurationService service) {
                // Reads the reference from the activator rather than from the callback argument.
                // It then calls processQueuedActions, since canRunActions now returns true.
                sConfigurationService = WISPAActivator.getConfigurationService();
                processQueuedActions();
            }
        };
        ServiceUtils.getService(WISPAActivator.getBundleContext(),
                ConfigurationService.class, configServiceRegisteredListener);

        // Conference service arrival sets the reference that buildMeetingsSettings reads and
        // subscribes to the two properties that can replace that instance. It then pushes settings
        // so the meetings section reflects the service.
        ServiceUtils.ServiceCallback<ConferenceService> conferenceListener =
                new ServiceUtils.ServiceCallback<>() {
            @Override
            public void onServiceRegistered(ConferenceService service) {
                sConferenceService = WISPAActivator.getConferenceService();

                sConfigurationService.user().addPropertyChangeListener(IS_LICENCE_PROVISIONED,
                        SettingsNamespaceHandler.this::onLicenceStatusChange);
                sConfigurationService.user().addPropertyChangeListener(CONFERENCING_ENABLED,
                        SettingsNamespaceHandler.this::onConferenceSetupChange);

                // The send runs on a WISPAProcessThread through ensureActionRuns, like every other
                // send in this class, rather than on the callback's own thread.
                WISPAProcessThread processThread =
                        new WISPAProcessThread(() -> {
                            sLog.entry();
                            sLog.debug("Conference service is registered, send settings");
                            sendSettings();
                            sLog.exit();
                        });
                ensureActionRuns("processConferenceRegistered", processThread);
            }
        };
        ServiceUtils.getService(WISPAActivator.getBundleContext(), ConferenceService.class, conferenceListener);
    }

    @Override
    void handleRegister(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender) {
        // The base class registration runs first. A full settings message is then pushed, so a
        // newly registered client does not have to ask with a get.
        super.handleRegister(client, args, ackSender);

        // Settings has been registered, send out full data set
        sLog.debug("Settings registered, sending settings");
        ensureActionRuns("sendSettingsOnRegister", new WISPAProcessThread(this::sendSettings));
    }

    /**
     * Acknowledges the request, then parses and dispatches the SettingsAction on a
     * WISPAProcessThread. Only the first matching flag in the else-if chain below is acted on, so
     * a message carrying both viewSettings and another flag only opens the settings window.
     */
    public void handleAction(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender) {
        sLog.entry();
        sLog.wispa("Handle settings action in message, correlator: " +
                args.get(1));
        // The ack goes out before any readiness check or parsing, so the client receives it even
        // if the action is then dropped or fails to parse.
        ackSender.sendAckData();

        // No point queuing actions if settings service not up yet
        if (!canSendFullSettingsEvent()) {
            return;
        }

        // Work after the ack is handed to ensureActionRuns, so the listener itself returns
        // straight after scheduling.
        WISPAProcessThread processThread =
                new WISPAProcessThread(() -> {
                    sLog.entry();

                    SettingsAction settingsAction;
                    try {
                        // args holds the serialized SettingsAction as a byte array at position 0
                        // and a correlator at position 1. The correlator is only logged.
                        settingsAction = SettingsAction.parseFrom((byte[]) args.get(0));
                    } catch (InvalidProtocolBufferException e) {
                        sLog.error("Error parsing settings action data: " + e);
                        sLog.exit();
                        return;
                    }

                    sLog.wispa("Process settings action, " + settingsAction.toString() + " in message, correlator: " +
                            args.get(1));

                    if (settingsAction.hasViewSettings()) {
                        sLog.info("Show settings UI action");

                        // The analytics event is raised only for the settings-window action, not
                        // for any of the other views below.
                        sAnalyticsService.onEvent(OPENING_SETTINGS);

                        String tab;
                        // Any value not listed here, including one added to the proto later,
                        // falls back to the General tab.
                        switch (settingsAction.getViewSettingsValue()) {
                            case ViewSettings.VIEW_GENERAL_VALUE:
                                tab = "service.gui.GENERAL";
                                break;
                            case ViewSettings.VIEW_CALLS_VALUE:
                                tab = "service.gui.CALLS";
                                break;
                            case ViewSettings.VIEW_CONFERENCES_VALUE:
                                tab = "service.gui.conf.CONFERENCES";
                                break;
                            case ViewSettings.VIEW_CHAT_VALUE:
                                tab = "service.gui.CHAT";
                                break;
                            case ViewSettings.VIEW_AUDIO_VALUE:
                                tab = "impl.neomedia.configform.AUDIO";
                                break;
                            case ViewSettings.VIEW_VIDEO_VALUE:
                                tab = "impl.neomedia.configform.VIDEO";
                                break;
                            case ViewSettings.VIEW_UC_SERVICES_VALUE:
                                tab = "service.gui.UC_SERVICES";
                                break;
                            default:
                                tab = "service.gui.GENERAL";
                        }

                        // The tab is picked by its localized title: the resource key is resolved
                        // through the resource service, and the resulting text is what setSelected
                        // receives.
                        String tabTitle = WISPAActivator.getResourceService().getI18NString(tab);
                        ConfigurationContainer settingsWindow = sUIService.getConfigurationContainer();
                        settingsWindow.setSelected(tabTitle);
                        // prepareForFocus runs before the window is made visible. The avatar and
                        // call park branches call it too, while the browser-launching branches do
                        // not.
                        prepareForFocus();
                        settingsWindow.setVisible(true);
                    }

                    else if (settingsAction.getViewChangeAvatar()) {
                        sLog.info("Show change avatar action");
                        prepareForFocus();
                        // The avatar service arrives through its own callback and may still be
                        // null here, for example for a standalone meeting user. In that case
                        // nothing is shown after prepareForFocus.
                        if (sSelectAvatarService != null) {
                            sSelectAvatarService.handleChooseAvatar();
                        }
                    }

                    else if (settingsAction.getViewCallParkOrbits()) {
                        sLog.info("Show call park action");
                        prepareForFocus();
                        sUIService.showCallParkWindow();
                    }

                    else if (settingsAction.getViewCommportalAccount()) {
                        sLog.info("Show commPortal account in the browser");
                        // This branch and the four after it hand a UrlCreatorEnum to
                        // showBrowserService, which chooses the page opened in the browser.
                        sUIService.showBrowserService(UrlCreatorEnum.SETTINGS);
                    }

                    else if (settingsAction.getViewCommportalApps()) {
                        sLog.info("Show commPortal apps in the browser");
                        sUIService.showBrowserService(UrlCreatorEnum.APPLICATIONS);
                    }

                    else if (settingsAction.getViewCommportalGroup()) {
                        sLog.info("Show commPortal group in the browser");
                        sUIService.showBrowserService(UrlCreatorEnum.GROUPS);
                    }

                    else if (settingsAction.getViewConferenceManager()) {
                        sLog.info("Show conference manager in the browser");
                        sUIService.showBrowserService(UrlCreatorEnum.CONFERENCE);
                    }

                    else if (settingsAction.getViewCallManager()) {
                        sLog.info("Show call manager in the browser");
                        sUIService.showBrowserService(UrlCreatorEnum.CALL_MANAGER);
                    }

                    else if (settingsAction.getViewSignInToChat()) {
                        sLog.info("Show sign in to chat UI action");

                        // If an IM account exists, it is enabled so that it signs in. The
                        // new-account dialog is shown only when no account exists.
                        AccountID imAccount = AccountUtils.getImAccount();
                        if (imAccount != null) {
                            AccountUtils.enableAccount(imAccount);
                        } else {
                            sLog.warn("No account found. Prompt chat account login.");
                            NewAccountDialog.showNewAccountDialog();
                        }
                    }

                    else if (settingsAction.getViewFileSharingService()) {
                        sLog.info("Show configured file sharing service in the browser");
                        // Both this branch and the web conferencing one raise the user-interaction
                        // analytic before launching the selected service.
                        ServiceType.FILESHARE_COLLABORATION.raiseUserInteractionAnalytic();
                        ServiceType.FILESHARE_COLLABORATION.launchSelectedService();
                    }

                    else if (settingsAction.getViewWebConferencingService()) {
                        sLog.info("Show configured web conferencing service in the browser");
                        ServiceType.WEBCONFERENCING.raiseUserInteractionAnalytic();
                        ServiceType.WEBCONFERENCING.launchSelectedService();
                    }

                    else {
                        // Reached when a parsed action sets none of the flags checked above;
                        // nothing else is done.
                        sLog.error("Unknown settings action");
                    }

                    sLog.exit();
                });

        ensureActionRuns("processSettingsAction", processThread);

        sLog.exit();
    }

    /**
     * A get always answers with the whole settings message through sendSettings. There is no
     * partial get, and the payload at args position 0 is not read.
     */
    public void handleGet(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender) {
        sLog.entry();
        sLog.wispa("Handle get settings in message, correlator: " +
                args.get(1));
        ackSender.sendAckData();

        WISPAProcessThread processThread =
                new WISPAProcessThread(() -> {
                    sLog.entry();
                    sLog.wispa("Process get settings in message, correlator: " +
                            args.get(1));

                    sendSettings();

                    sLog.exit();
                });

        ensureActionRuns("processSettingsGet", processThread);

        sLog.exit();
    }

    /**
     * Applies client-side changes from a Settings message. Only the two general fields handled
     * below are read, and the rest of the message is ignored.
     */
    public void handleUpdate(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender) {
        sLog.entry();
        sLog.wispa("Asked to handle update settings in message, correlator: " +
                args.get(1));
        ackSender.sendAckData();

        WISPAProcessThread processThread =
                new WISPAProcessThread(() -> {
                    sLog.entry();
                    Settings settings;

                    try {
                        // A malformed payload is logged and the update dropped; the ack has
                        // already been sent.
                        settings = Settings.parseFrom((byte[]) args.get(0));
                    } catch (InvalidProtocolBufferException e) {
                        sLog.error("Error parsing update settings data: " + e);
                        sLog.exit();
                        return;
                    }

                    sLog.wispa("Process update settings in message, correlator: " +
                            args.get(1));

                    GeneralSettings generalSettings = settings.getGeneral();
                    // hasRingingSuppressed tells an absent field apart from false, so an update
                    // that omits it leaves the mute state as it was instead of unmuting.
                    if (generalSettings.hasRingingSuppressed()) {
                        // No resend follows here. The client learns of the change only through the
                        // mute listener that addMuteListener registered, if the handler reports
                        // the change.
                        updateRingingSuppressed(generalSettings.getRingingSuppressed());
                    }
                    // Only a true value is acted on, and settings are then resent at once so the
                    // client sees the stored flag. A false value neither clears the stored flag
                    // nor triggers a resend.
                    if (generalSettings.getSeenMinimiseDialog()) {
                        setMinimiseDialogSeen();
                        sendSettings();
                    }
                });

        ensureActionRuns("processSettingsGet", processThread);
        sLog.exit();
    }

    /**
     * Send the state of the settings to any attached clients.
     * Sends only the java locale setting if the required services haven't started yet.
     */
    private void sendSettings() {
        sLog.entry();

        // Sends the full message when the needed services are known. Otherwise every section is
        // present but empty, apart from the Java locale.
        if (canSendFullSettingsEvent()) {
            Settings settings = Settings.newBuilder()
                    .setGeneral(buildGeneralSettings())
                    .setMeetings(buildMeetingsSettings())
                    .setMessaging(buildMessagingSettings())
                    .setCall(buildCallSettings())
                    .setWebAppIntegrations(buildWebAppIntegrationsSettings())
                    .setContactCenter(buildContactCenterSettings())
                    .build();

            // Computed only for the log line below; it does not change what is sent.
            boolean somethingEnabled = settings.getMeetings().getEnabled() ||
                    settings.getCall().getVoipAllowed() ||
                    settings.getCall().getVoicemailEnabled() ||
                    settings.getMessaging().getEnabled();

            sLog.info("Is something enabled? " + somethingEnabled);

            // The complete message is sent each time, so clients receive whole snapshots, never
            // deltas.
            sendEvent(DATA, settings);
            sLog.exit();
        }
        else {
            // Reads the locale from the global scope, as buildGeneralSettings does, so both kinds
            // of message report the same locale.
            GeneralSettings general = GeneralSettings.newBuilder()
                    .setJavaLocale(sConfigurationService.global().getString(PROPERTY_JAVA_LOCALE))
                    .build();

            // Empty builders are set instead of leaving sections out, so the receiver sees every
            // section present with default values.
            Settings settings = Settings.newBuilder()
                    .setGeneral(general)
                    .setMeetings(MeetingsSettings.newBuilder().build())
                    .setMessaging(MessagingSettings.newBuilder().build())
                    .setCall(CallSettings.newBuilder().build())
                    .setWebAppIntegrations(WebAppIntegrationsSettings.newBuilder().build())
                    .setContactCenter(ContactCenterSettings.newBuilder().build())
                    .build();

            sLog.info("Services not up yet, sending only Java locale");

            sendEvent(DATA, settings);
        }

        sLog.exit();
    }

    /**
     * Build the general section of the settings
     * @return Builder for the general section of Settings
     */
    private GeneralSettings.Builder buildGeneralSettings() {
        sLog.entry();
        // Stays null unless a user-set avatar exists; in that case the profile picture is added at
        // the end.
        ByteString avatarBytes = null;

        BufferedImageFuture avatar = sGlobalDisplayDetailsService.getGlobalDisplayAvatar();
        if (avatar != null) {
            // Both images are Base64-encoded before the comparison, and the encoded bytes are what
            // get sent. The profile picture field therefore carries Base64 text rather than raw
            // image bytes.
            ByteString defaultUserPhotoBytes = ByteString.copyFrom(
                Base64.encode(sImageLoaderService.getImage(
                ImageLoaderService.DEFAULT_USER_PHOTO).getBytes()));
            ByteString currentAvatarBytes =
                ByteString.copyFrom(Base64.encode(avatar.getBytes()));

            // Avatar protobufs are Avatars representing the user
            // We only want to send user set avatars up
            if (!defaultUserPhotoBytes.equals(currentAvatarBytes)) {
                avatarBytes = currentAvatarBytes;
            }
        }

        // Stays BG_NONE unless the subscriber is a business group line with a known EAS business
        // group. In that case a group list of length 2 gives BG_GROUP_MEMBER and a length of 0
        // gives BG_LINE.
        BGLineType bgLineType = BG_NONE;

        if ("BusinessGroupLine".equals(ConfigurationUtils.getSubscriberType()) &&
                ConfigurationUtils.getEASBusinessGroup() != null) {
            bgLineType = ConfigurationUtils.getGroupListLength() > 0 ?
                    BG_GROUP_MEMBER : BG_LINE;
        }


        String displayName = sConfigurationService.user().getString(GLOBAL_DISPLAY_NAME);
        String accountNumber = sConfigurationService.global().getString(PROPERTY_ACTIVE_USER);
        // Falls back to DEFAULT_EAS_REGION, so a user with no stored region is reported as US.
        String easRegion = sConfigurationService.user()
                .getString(PROPERTY_EAS_REGION, DEFAULT_EAS_REGION);

        boolean ldapEnabled = false;
        // There is no break, so the flag becomes true if any contact source reports type 1. It
        // stays false otherwise, including when there are no contact sources.
        for (ContactSourceService contactSourceService : WISPAActivator.getContactSources()) {
            if (contactSourceService.getType() == 1) {
                ldapEnabled = true;
            }
        }

        boolean ringingSuppressed = false;
        if (sNotificationService != null) {
            // Reads the mute state of the first SoundNotificationHandler among the SoundAction
            // handlers, the same search that updateRingingSuppressed uses to write it. With no
            // such handler, or no notification service, the value is false.
            for (NotificationHandler handler : sNotificationService.getActionHandlers
                    ("SoundAction")) {
                if (handler instanceof SoundNotificationHandler soundHandler) {
                    // The break stops at the first match, so any further sound handlers do not
                    // affect the reported value.
                    ringingSuppressed = soundHandler.isMute();
                    break;
                }
            }
        }

        // Defaults to false when the configuration service or its global scope is missing, or when
        // the property is unset.
        boolean seenMinimiseDialog = false;
        if (sConfigurationService != null) {
            ScopedConfigurationService globalConfigService = sConfigurationService.global();
            if (globalConfigService != null) {
                seenMinimiseDialog = globalConfigService.getBoolean(SEEN_MINIMISE_DIALOG, false);
            }
        }

        // The user-scoped display name wins; the display-details service is consulted only when
        // that name is unset.
        if (displayName == null) {
            sLog.info("Display name is null, fallback to global display service");
            displayName = sGlobalDisplayDetailsService.getGlobalDisplayNameOrNumber();
        }

        GeneralSettings.Builder generalBuilder = GeneralSettings.newBuilder()
                .setDisplayName(displayName)
                .setAccountNumber(accountNumber)
                .setBgLineType(bgLineType)
                .setIsNseriesConfEnabled(mNseriesConfEnabled)
                .setEasRegion(easRegion)
                .setJavaLocale(sConfigurationService.global().getString(PROPERTY_JAVA_LOCALE))
                .setLdapEnabled(ldapEnabled)
                .setRingingSuppressed(ringingSuppressed)
                .setSeenMinimiseDialog(seenMinimiseDialog);

        // The picture is set only when one was chosen, because protobuf builders do not accept
        // null. An unset field tells the client there is no user-set avatar.
        boolean avatarSet = avatarBytes != null;
        if (avatarSet) {
            generalBuilder.setProfilePicture(avatarBytes);
        }

        sLog.exit();
        return generalBuilder;
    }

    /**
     * Build the meetings section of the settings
     * @return Builder for the meetings section of Settings
     */
    private MeetingsSettings.Builder buildMeetingsSettings() {
        sLog.entry();
        // Without a conference service, the meetings, join and link-out flags all report false.
        // The webinar flag comes from configuration and does not depend on the conference service.
        boolean isMeetingEnabled = sConferenceService != null &&
                sConferenceService.isFullServiceEnabled();
        boolean isJoinEnabled = sConferenceService != null && sConferenceService.isJoinEnabled();
        boolean isWebinarEnabled = ConfigurationUtils.isWebinarsEnabled();
        // The link-out flag is true only when the conference implementation is not the legacy one.
        boolean isTeamsUIEnabled = sConferenceService != null
                && !sConferenceService.isLegacyImplementation();
        sLog.exit();
        return MeetingsSettings.newBuilder()
                .setEnabled(isMeetingEnabled)
                .setWebinarEnabled(isWebinarEnabled)
                .setJoinEnabled(isJoinEnabled)
                .setLinkingOutToTeamsEnabled(isTeamsUIEnabled);
    }

    private MessagingSettings.Builder buildMessagingSettings() {
        sLog.entry();
        // Signed in means an IM account exists and is enabled. imEnabled reflects configuration,
        // so it can be true while the user is signed out.
        AccountID imAccount = AccountUtils.getImAccount();
        boolean imEnabled = ConfigurationUtils.isImEnabled();
        boolean isSignedIn = imAccount != null && imAccount.isEnabled();
        boolean groupChatEnabled = ConfigurationUtils.isMultiUserChatEnabled();
        boolean smsEnabled = ConfigurationUtils.isSmsEnabled();
        sLog.exit();
        return MessagingSettings.newBuilder()
                .setEnabled(imEnabled)
                .setIsSignedIn(isSignedIn)
                .setGroupChatEnabled(groupChatEnabled)
                .setSmsEnabled(smsEnabled);
    }

    /**
     * Build the call section of the settings
     * @return Builder for the call section of Settings
     */
    private CallSettings.Builder buildCallSettings() {
        sLog.entry();
        // Per-user call park state, read fresh on each build; it is false if never stored.
        boolean callParkActive = sConfigurationService.user().getBoolean(
                "net.java.dalvinix.communicator.plugin.callpark.CALL_PARK_ACTIVE",
                false);
        boolean voipAllowed = ConfigurationUtils.isVoIPEnabledInCoS();
        boolean directCallingEnabled = ConfigurationUtils.isVoIPEnabledByUser();
        // Inverted: the stored property disables video, so an absent property reports video
        // calling as enabled.
        boolean videoCallingEnabled = !sConfigurationService.user()
                .getBoolean("net.java.dalvinix.communicator.impl.gui.DISABLE_VIDEO_UI", false);
        sLog.exit();
        // Click-to-dial, call manager, call jump and voicemail come from the fields cached by
        // onCosReceived, not from configuration read here.
        return CallSettings.newBuilder()
                .setVoipAllowed(voipAllowed)
                .setClickToDialType(mClickToDialType)
                .setCallManagerType(mCallManagerType)
                .setCallJumpEnabled(mCallJumpEnabled)
                .setVoicemailEnabled(mVoicemailEnabled)
                .setCallParkActive(callParkActive)
                .setDirectCallingEnabled(directCallingEnabled)
                .setVideoCallingEnabled(videoCallingEnabled);
    }

    private WebAppIntegrationsSettings.Builder buildWebAppIntegrationsSettings() {
        sLog.entry();
        // Only the first selected service name of each type is reported. An empty selection leaves
        // that field unset.
        String crmServiceName = !ServiceType.CRM.getNameOfSelectedService().isEmpty() ?
                ServiceType.CRM.getNameOfSelectedService().get(0) : null;
        String fileSharingServiceName =
                !ServiceType.FILESHARE_COLLABORATION.getNameOfSelectedService().isEmpty() ?
                ServiceType.FILESHARE_COLLABORATION.getNameOfSelectedService().get(0) : null;
        String webConferencingServiceName =
                !ServiceType.WEBCONFERENCING.getNameOfSelectedService().isEmpty() ?
                ServiceType.WEBCONFERENCING.getNameOfSelectedService().get(0) : null;

        // Maps the CRM auto-launch type: "always" gives CRM_ALWAYS, "external" gives CRM_EXTERNAL,
        // and any other string gives CRM_NEVER.
        boolean autoLaunchCrmAlways = ServiceType.CRM.getAutoLaunchType().equals("always");
        boolean autoLaunchCrmExternal = ServiceType.CRM.getAutoLaunchType().equals("external");
        AutoLaunchCrm autoLaunchCrm = autoLaunchCrmAlways ? CRM_ALWAYS :
                autoLaunchCrmExternal ? CRM_EXTERNAL : CRM_NEVER;

        WebAppIntegrationsSettings.Builder builder = WebAppIntegrationsSettings.newBuilder();

        // Each name is set only when present, since protobuf builders reject null; otherwise the
        // field keeps its default.
        if (crmServiceName != null) {
            builder.setCrmService(crmServiceName);
        }
        if (fileSharingServiceName != null) {
            builder.setFileSharingService(fileSharingServiceName);
        }
        if (webConferencingServiceName != null) {
            builder.setWebConferencingService(webConferencingServiceName);
        }
        builder.setAutoLaunchCrm(autoLaunchCrm);

        sLog.exit();
        return builder;
    }

    private ContactCenterSettings.Builder buildContactCenterSettings() {
        sLog.entry();
        final String servicePrefix =
                "net.java.dalvinix.communicator.impl.gui.main.urlservices.contactcenter.";
        ContactCenterSettings.Builder builder =
                ContactCenterSettings.newBuilder();

        // When the contact center is disabled, the section goes out empty, with no name, URL or
        // allowed URLs.
        boolean contactCenterEnabled = sConfigurationService.user()
                .getBoolean(servicePrefix + "enabled", false);

        if (contactCenterEnabled) {
            String contactCenterName = sConfigurationService.user()
                    .getString(servicePrefix + "name", "");
            String contactCenterUrl =  sConfigurationService.user()
                    .getString(servicePrefix + "url", "");

            builder.setContactCenterName(contactCenterName);
            builder.setContactCenterUrl(contactCenterUrl);

            // Reads allowedurl.1 to allowedurl.8 and skips empty entries without closing the gap.
            // For example, values in slots 1 and 3 with slot 2 empty give a two-element list in
            // slot order.
            final int countAllowedUrl = 9;
            for (int index = 1; index < countAllowedUrl; index++) {
                String allowedUrl = sConfigurationService.user()
                        .getString(servicePrefix + "allowedurl." + index, "");

                if (allowedUrl != null && !allowedUrl.equals("")) {
                    builder.addAllowedUrl(allowedUrl);
                }
            }
        }

        sLog.exit();
        return builder;
    }

    /**
     * Writes the mute flag to the first SoundNotificationHandler found, which is the handler
     * buildGeneralSettings reads. Without a notification service or such a handler, the request
     * has no effect beyond the log line.
     */
    private void updateRingingSuppressed(Boolean ringingSuppressed) {
        sLog.info("Attempting to update general setting ringing suppressed to: " + ringingSuppressed);

        if (sNotificationService != null) {
            for (NotificationHandler handler : sNotificationService.getActionHandlers
                    ("SoundAction")) {
                if (handler instanceof SoundNotificationHandler soundHandler) {
                    soundHandler.setMute(ringingSuppressed);
                    break;
                }
            }
        }
    }

    @Override
    public WISPANamespace getNamespace() {
        return NAMESPACE;
    }

    @Override
    public void addWispaEventListeners() {
        super.addWispaEventListeners();
        // Routes each event of the namespace to its handler; removeListeners removes these three
        // after the base class's own removal.
        mConnector.addEventListener(NAMESPACE, ACTION, this::handleAction);
        mConnector.addEventListener(NAMESPACE, GET, this::handleGet);
        mConnector.addEventListener(NAMESPACE, UPDATE, this::handleUpdate);
        sLog.debug("Event listeners added");
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        mConnector.removeEventListener(NAMESPACE, ACTION);
        mConnector.removeEventListener(NAMESPACE, GET);
        mConnector.removeEventListener(NAMESPACE, UPDATE);
        sLog.debug("Event listeners removed");
    }

    @Override
    protected boolean canRunActions() {
        // Tells the base class that actions can run once the configuration service is known. This
        // is a weaker condition than canSendFullSettingsEvent.
        return sConfigurationService != null;
    }

    private boolean canSendFullSettingsEvent() {
        // With configuration available, a standalone meeting user does not need the avatar
        // service. Without it, that exemption is not tried and all three services are required.
        if (sConfigurationService != null) {
            return sUIService != null &&
                    (ConfigurationUtils.isStandaloneMeetingUser() || sSelectAvatarService != null) &&
                    sClassOfServiceService != null;
        }
        else {
            return sUIService != null && sSelectAvatarService != null &&
                    sClassOfServiceService != null;
        }
    }

    /**
     * Trigger an event to update the UI with any changes in User Info
     */
    public void notifyUpdateSettings() {
        sLog.entry();
        // Every trigger in this class ends here: property changes, mute changes, display details
        // and class of service. Each call schedules one full rebuild and send.
        WISPAProcessThread processThread =
                new WISPAProcessThread(() -> {
                    sLog.debug("Notify that the user info has changed");
                    sendSettings();
                });
        ensureActionRuns("notifyUpdateSettings", processThread);

        sLog.exit();
    }

    public void notifyUpdateSettings(Object data) {
        sLog.entry();

        // Accepts any value whose string form is exactly "true" or "false", such as Boolean.TRUE
        // or the string "false". null becomes "null" and, like any other value, is logged and
        // ignored without a resend.
        if ("true".equals(String.valueOf(data))) {
            // Overrides the call manager type derived from class of service until onCosReceived
            // next runs.
            mCallManagerType = CallManagerType.BCM_DND;
        } else if ("false".equals(String.valueOf(data))) {
            mCallManagerType = CallManagerType.BCM;
        } else {
            sLog.error("data is not a valid boolean value:" + data);
            return;
        }

        sLog.debug("Notifying WISPA of BCM changes");
        // Resends the full settings so the client sees the new call manager type.
        notifyUpdateSettings();
        sLog.exit();
    }

    /**
     * React to changes in Global Display Name
     */
    @Override
    public void globalDisplayNameChanged(GlobalDisplayNameChangeEvent event) {
        sLog.entry();
        sLog.debug("Notifying WISPA of display name changes");
        notifyUpdateSettings();
        sLog.exit();
    }

    /**
     * React to changes in Global Display Avatar
     */
    @Override
    public void globalDisplayAvatarChanged(GlobalAvatarChangeEvent event) {
        sLog.entry();
        sLog.debug("Notifying WISPA of display avatar changes");
        notifyUpdateSettings();
        sLog.exit();
    }

    @Override
    public void onCosReceived(CPCos classOfService) {
        sLog.entry();
        // All cached fields are assigned before notifyUpdateSettings, so the resend it schedules
        // reports the new class of service.
        mClickToDialType = determineClickToDialType(classOfService);
        mCallManagerType = determineCallManagerType(classOfService);
        mCallJumpEnabled = classOfService.getSubscribedMashups().isCallJumpAllowed();
        mVoicemailEnabled = classOfService.getMessagingAllowed();
        mNseriesConfEnabled = classOfService.getSubscribedMashups().isConferenceAllowed();
        sLog.info("CoS received - notifying WISPA of current settings: <" +
                "clickToDialType: " + mClickToDialType +
                ", " + "callManagerType: " + mCallManagerType +
                ", " + "callJumpEnabled: " + mCallJumpEnabled +
                ", " + "voicemailEnabled: " + mVoicemailEnabled +
                ", " + "nSeriesConfEnabled: " + mNseriesConfEnabled +
                ">");
        notifyUpdateSettings();
        sLog.exit();
    }

    private void addMuteListener(NotificationHandler handler) {
        sLog.entry();

        sLog.debug("Adding mute listeners");

        // Handlers of other types are ignored, so the handler-added callback can safely pass any
        // handler here.
        if (handler instanceof SoundNotificationHandler soundHandler) {
            soundHandler.addMuteListener(new MuteListener() {
                @Override
                public void onMuteChanged(boolean newMute) {
                    // The new mute value is not used here; the resend reads the current state back
                    // through buildGeneralSettings.
                    notifyUpdateSettings();
                }
            });
        }

        sLog.exit();
    }

    // Remote click-to-dial results in CTD_REMOTE
    // Otherwise enabled click-to-dial results in CTD_LOCAL
    // Otherwise CTD_NONE is set
    private ClickToDialType determineClickToDialType(CPCos classOfService) {
        sLog.entry();
        // The remote flag is consulted only when click-to-dial is enabled. Remote enabled with
        // click-to-dial disabled still gives CTD_NONE, and enabled without remote gives CTD_LOCAL.
        ClickToDialType latestClickToDialType = ClickToDialType.CTD_NONE;

        if (classOfService.getClickToDialEnabled()) {
            latestClickToDialType = classOfService.getClickToDialRemoteEnabled() ?
                    ClickToDialType.CTD_REMOTE : ClickToDialType.CTD_LOCAL;
        }

        sLog.exit();
        return latestClickToDialType;
    }

    private CallManagerType determineCallManagerType(CPCos classOfService) {
        sLog.entry();
        CallManagerType latestCallManagerSetting = CallManagerType.NONE;

        // ICH being allowed takes precedence over a BCM subscription. With neither, the result is
        // NONE.
        if (classOfService.getIchAllowed()) {
            // Enhanced Call Manager is only enabled if ICH is enabled and set to "ecm"
            String ichServiceLevel = classOfService.getIchServiceLevel();
            switch (ichServiceLevel) {
                case "ecm":
                    latestCallManagerSetting = CallManagerType.ECM;
                    break;
                case "icm":
                    latestCallManagerSetting = CallManagerType.ICM;
                    break;
                // An unrecognised service level, such as an empty string, leaves the result at
                // NONE even though ICH is allowed.
                default:
                    sLog.warn("Unexpected incoming call handling service level: " +
                            ichServiceLevel);
            }
        }

        else if (classOfService.getBCMSubscribed()) {
            // Basic Call Manager is used when subscribed and ICH is not allowed
            sLog.info("BCM subscribed");
            try {
                // Need to access BCM Data from the BCM Data Handler
                BCMDataHandler bcmDataHandler = BCMDataHandler.getInstance(null);
                sLog.info("DND subscribed: " + bcmDataHandler.getBCMData().isDNDSubscribed());
                latestCallManagerSetting = bcmDataHandler.getBCMData().isDNDSubscribed() ?
                        CallManagerType.BCM_DND : CallManagerType.BCM;
            } catch (Exception e) {
                sLog.error("Error accessing BCM Data: " + e);
                latestCallManagerSetting = CallManagerType.BCM;
            }
        }

        sLog.info("CallManager setting value: " + latestCallManagerSetting);

        sLog.exit();
        return latestCallManagerSetting;
    }

    /**
     * Persists the flag in the same global scope that buildGeneralSettings reads. Nothing in this
     * class clears it again.
     */
    private void setMinimiseDialogSeen() {
        sLog.info("Attempting to update general setting seen minimized dialog to " + true);
        if (sConfigurationService != null) {
            ScopedConfigurationService globalConfigService = sConfigurationService.global();
            if (globalConfigService != null) {
                globalConfigService.setProperty(SEEN_MINIMISE_DIALOG, true);
            }
        }
        else {
            sLog.debug("No config service");
        }
    }

    /**
     * Package-visible read of the current call manager type, whichever source last set it.
     */
    CallManagerType getCallManagerType() {
        return mCallManagerType;
    }

    @Override
    public void logMessage(WISPAAction event, MessageLite data) {
        // Only DATA is expected, since sendSettings only sends DATA; the cast to Settings relies
        // on that pairing.
        switch (event) {
            case DATA:
                Settings settings = (Settings) data;
                sLog.wispa("Sending settings data with settings:\n" + sanitiseSettingsForLogging(settings));
                break;
            default:
                sLog.error("Unknown settings wispa action: " + event);
        }
    }

    /**
     * Builds a summary for logs. The picture is redacted, and the display name and account number
     * pass through Hasher.logHasher. The web-app and contact-center sections, and general fields
     * such as the locale, are left out.
     */
    private String sanitiseSettingsForLogging(Settings settings) {
        GeneralSettings generalSettings = settings.getGeneral();
        MeetingsSettings meetingsSettings = settings.getMeetings();
        MessagingSettings messagingSettings = settings.getMessaging();
        CallSettings callSettings = settings.getCall();

        String returnValue = "General settings: [" +
                "profile picture:<redacted>, " +
                "display name:" + Hasher.logHasher(generalSettings.getDisplayName()) + ", " +
                "account number:" + Hasher.logHasher(generalSettings.getAccountNumber()) + ", " +
                "bg line type:" + generalSettings.getBgLineType() + ", " +
                "is nseries conf enabled:" + generalSettings.getIsNseriesConfEnabled() + ", " +
                "eas region:" + generalSettings.getEasRegion() + ", " +
                "ringing suppressed:" + generalSettings.getRingingSuppressed() +
                "] " +
                "Meeting settings: [" +
                "meeting enabled:" + meetingsSettings.getEnabled() +
                "] " +
                "Messaging settings: [" +
                "messaging enabled:" + messagingSettings.getEnabled() + ", " +
                "is signed in:" + messagingSettings.getIsSignedIn() + ", " +
                "group chat enabled:" + messagingSettings.getGroupChatEnabled() + ", " +
                "sms enabled:" + messagingSettings.getSmsEnabled() +
                "] " +
                "Call settings: [" +
                "voip allowed:" + callSettings.getVoipAllowed() + ", " +
                "click to dial type:" + callSettings.getClickToDialType() + ", " +
                "call manager type:" + callSettings.getCallManagerType() + ", " +
                "call jump enabled:" + callSettings.getCallJumpEnabled() + ", " +
                "voicemail enabled:" + callSettings.getVoicemailEnabled() + ", " +
                "call park active:" + callSettings.getCallParkActive() + ", " +
                "direct calling enabled:" + callSettings.getDirectCallingEnabled() +
                "]";

        // Strips carriage returns and newlines so the summary stays on one log line whatever the
        // field values contain.
        return returnValue.replaceAll("\r", "").replaceAll("\n", "");
    }

    /*
     * Refreshes the conference service in the event that the service is not enabled but the licence
     * has been provisioned or vice versa.
     */
    private void refreshConferenceService() {
        // Fetches the activator's current instance. The same reference means nothing changed and
        // no resend happens, while a different one, including null, replaces the cached reference
        // and triggers a resend.
        ConferenceService conferenceService = WISPAActivator.getConferenceService();
        // Only update if it's a different instance
        if (conferenceService != sConferenceService) {
            sLog.debug("Updating ConferenceService instance");
            sConferenceService = conferenceService;
            notifyUpdateSettings();
        }
    }

    /*
     * Refreshes conference service in the event that the licence status changes.
     */
    public void onLicenceStatusChange(PropertyChangeEvent evt) {
        // Both property listeners lead into refreshConferenceService; the logged new value itself
        // is not used.
        sLog.info("Licence status changed to " + evt.getNewValue());
        refreshConferenceService();
    }

    /*
     * Refreshes conference service in the event that the conferencing enabled status changes.
     */
    public void onConferenceSetupChange(PropertyChangeEvent evt) {
        sLog.info("Conferencing enabled changed to " + evt.getNewValue());
        refreshConferenceService();
    }

}
