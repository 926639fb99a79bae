// Stand-in for the host program (the communicator that loads the WISPA bundle): the services it registers for the bundle, holding their state in memory and logging what they are asked to show or record.
package net.java.dalvinix.communicator.launcher;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.java.dalvinix.communicator.impl.gui.main.presence.avatar.SelectAvatarService;
import net.java.dalvinix.communicator.service.analytics.AnalyticsEventType;
import net.java.dalvinix.communicator.service.analytics.AnalyticsService;
import net.java.dalvinix.communicator.service.commportal.CPCos;
import net.java.dalvinix.communicator.service.commportal.CPCosGetterCallback;
import net.java.dalvinix.communicator.service.commportal.ClassOfServiceService;
import net.java.dalvinix.communicator.service.conference.ConferenceService;
import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.contactlist.event.MetaContactListListener;
import net.java.dalvinix.communicator.service.globaldisplaydetails.GlobalDisplayDetailsService;
import net.java.dalvinix.communicator.service.globaldisplaydetails.event.GlobalDisplayDetailsListener;
import net.java.dalvinix.communicator.service.gui.ConfigurationContainer;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.service.gui.UrlCreatorEnum;
import net.java.dalvinix.communicator.service.imageloader.ImageLoaderService;
import net.java.dalvinix.communicator.service.insights.InsightsService;
import net.java.dalvinix.communicator.service.notification.NotificationHandler;
import net.java.dalvinix.communicator.service.notification.NotificationService;
import net.java.dalvinix.communicator.service.notification.SoundNotificationHandler;
import net.java.dalvinix.communicator.service.protocol.AccountID;
import net.java.dalvinix.communicator.service.protocol.CallConference;
import net.java.dalvinix.communicator.service.protocol.Contact;
import net.java.dalvinix.communicator.service.protocol.OperationSet;
import net.java.dalvinix.communicator.service.protocol.PresenceStatus;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.protocol.RegistrationState;
import net.java.dalvinix.communicator.service.protocol.event.RegistrationStateChangeListener;
import net.java.dalvinix.communicator.util.Logger;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.configuration.ScopedConfigurationService;
import org.jitsi.service.resources.BufferedImageFuture;

class HostServices
{
    private static final Logger sLog = Logger.getLogger(HostServices.class);

    /**
     * The configuration, in memory: one scope for the machine, one for the user.
     */
    static class Configuration implements ConfigurationService
    {
        private final Scope mGlobal = new Scope();

        private final Scope mUser = new Scope();

        @Override
        public ScopedConfigurationService global()
        {
            return mGlobal;
        }

        @Override
        public ScopedConfigurationService user()
        {
            return mUser;
        }
    }

    static class Scope implements ScopedConfigurationService
    {
        private final Map<String, Object> mProperties = new ConcurrentHashMap<>();

        private final PropertyChangeSupport mListeners = new PropertyChangeSupport(this);

        @Override
        public String getString(String propertyName)
        {
            return getString(propertyName, null);
        }

        @Override
        public String getString(String propertyName, String defaultValue)
        {
            Object value = mProperties.get(propertyName);
            return value == null ? defaultValue : value.toString();
        }

        @Override
        public boolean getBoolean(String propertyName, boolean defaultValue)
        {
            String value = getString(propertyName);
            return value == null ? defaultValue : Boolean.parseBoolean(value);
        }

        @Override
        public void setProperty(String propertyName, Object property)
        {
            Object oldValue = property == null ?
                    mProperties.remove(propertyName) : mProperties.put(propertyName, property);
            mListeners.firePropertyChange(propertyName, oldValue, property);
        }

        @Override
        public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
        {
            mListeners.addPropertyChangeListener(propertyName, listener);
        }
    }

    /**
     * Holds the current conference: createOrAdd starts one when there is none, cancelMeeting ends
     * it. The conference windows it would show are logged.
     */
    static class Conference implements ConferenceService
    {
        private static final String CONFERENCING_ENABLED = "provisioning.cos.CONFERENCING_ENABLED";

        private final ScopedConfigurationService mUser;

        private final List<ConferencesChangedListener> mListeners = new CopyOnWriteArrayList<>();

        private final List<ConferenceRingingStateListener> mRingingListeners = new CopyOnWriteArrayList<>();

        private volatile String mConfId = "";

        Conference(ConfigurationService configuration)
        {
            mUser = configuration.user();
        }

        @Override
        public String getConfId()
        {
            return mConfId;
        }

        @Override
        public boolean isRinging()
        {
            return false;
        }

        @Override
        public void createOrAdd(boolean showInviteOthersTab)
        {
            sLog.info("Conference: show create meeting, invite others tab: " + showInviteOthersTab);
        }

        @Override
        public synchronized void createOrAdd(Set<MetaContact> contacts, CallConference upliftCall)
        {
            if (mConfId.isEmpty())
            {
                mConfId = UUID.randomUUID().toString();
                sLog.info("Conference: started " + mConfId + " with " + contacts.size() + " invitees");
                mListeners.forEach(ConferencesChangedListener::onConferencesChanged);
            }
            else
            {
                sLog.info("Conference: invited " + contacts.size() + " more to " + mConfId);
            }
        }

        @Override
        public synchronized void cancelMeeting()
        {
            sLog.info("Conference: ended " + mConfId);
            mConfId = "";
            mListeners.forEach(ConferencesChangedListener::onConferencesChanged);
        }

        private void show(String what)
        {
            sLog.info("Conference: " + what);
        }

        @Override
        public void showScheduler()
        {
            show("show scheduler");
        }

        @Override
        public void showScheduledConferences()
        {
            show("show scheduled meetings");
        }

        @Override
        public void showRecordedConferences()
        {
            show("show recorded meetings");
        }

        @Override
        public void showJoinConferenceDialog()
        {
            show("show join meeting dialog");
        }

        @Override
        public void bringConferenceToForeground()
        {
            show("bring meeting to the foreground");
        }

        @Override
        public void showWebinarManagement()
        {
            show("show webinar management");
        }

        @Override
        public void startCall(String email)
        {
            show("start call");
        }

        @Override
        public void openChat(String email)
        {
            show("open chat");
        }

        @Override
        public void confirmFirstTimeUseEducation()
        {
            show("first time use education confirmed");
        }

        @Override
        public void downloadConferenceApp()
        {
            show("download conference app");
        }

        @Override
        public void useInBrowser()
        {
            show("use in browser");
        }

        @Override
        public void confirmDontShowConfAppDownload()
        {
            show("don't show conference app download again");
        }

        @Override
        public boolean isFullServiceEnabled()
        {
            return mUser.getBoolean(CONFERENCING_ENABLED, false);
        }

        @Override
        public boolean isJoinEnabled()
        {
            return mUser.getBoolean(CONFERENCING_ENABLED, false);
        }

        @Override
        public boolean isLegacyImplementation()
        {
            return false;
        }

        @Override
        public void addConferencesChangedListener(ConferencesChangedListener listener)
        {
            mListeners.add(listener);
        }

        @Override
        public void removeConferencesChangedListener(ConferencesChangedListener listener)
        {
            mListeners.remove(listener);
        }

        @Override
        public void addConferenceRingingStateListener(ConferenceRingingStateListener listener)
        {
            mRingingListeners.add(listener);
        }

        @Override
        public void removeConferenceRingingStateListener(ConferenceRingingStateListener listener)
        {
            mRingingListeners.remove(listener);
        }
    }

    /**
     * A contact in the list, with one protocol contact as its default.
     */
    static class Person implements MetaContact
    {
        private final String mUid = UUID.randomUUID().toString();

        private final String mDisplayName;

        private final Contact mDefaultContact;

        Person(String displayName, String address, PresenceStatus presenceStatus)
        {
            mDisplayName = displayName;
            mDefaultContact = new Contact()
            {
                @Override
                public String getAddress()
                {
                    return address;
                }

                @Override
                public boolean isPersistent()
                {
                    return true;
                }

                @Override
                public PresenceStatus getPresenceStatus()
                {
                    return presenceStatus;
                }
            };
        }

        @Override
        public String getMetaUID()
        {
            return mUid;
        }

        @Override
        public String getDisplayName()
        {
            return mDisplayName;
        }

        @Override
        public String getIMAddress()
        {
            return mDefaultContact.getAddress();
        }

        @Override
        public Contact getDefaultContact()
        {
            return mDefaultContact;
        }
    }

    /**
     * The contact list, holding the contacts it is given; an address is found by its contact's.
     */
    static class ContactList implements MetaContactListService
    {
        private final List<MetaContact> mContacts;

        /**
         * The contact list is fixed by List.of in the constructor, so no contact is ever added or
         * removed and these listeners are kept but never called, unlike a real contact list that
         * changes at run time.
         */
        private final List<MetaContactListListener> mListeners = new CopyOnWriteArrayList<>();

        ContactList(MetaContact... contacts)
        {
            mContacts = List.of(contacts);
        }

        @Override
        public MetaContact findMetaContactByContact(Contact contact)
        {
            return findMetaContactByContact(contact.getAddress(), null);
        }

        @Override
        public MetaContact findMetaContactByContact(String contactAddress, String accountID)
        {
            // The account ID is ignored here, so any contact with that address matches whichever
            // account is asked for, and the first match in the given order wins.
            return mContacts.stream().filter(contact -> contactAddress.equals(contact.getIMAddress()))
                    .findFirst().orElse(null);
        }

        @Override
        public void addMetaContactListListener(MetaContactListListener listener)
        {
            mListeners.add(listener);
        }

        @Override
        public void removeMetaContactListListener(MetaContactListListener listener)
        {
            mListeners.remove(listener);
        }
    }

    /**
     * Notifications: one sound handler, whose mute flag is kept in memory.
     */
    static class Notification implements NotificationService, SoundNotificationHandler
    {
        private final List<MuteListener> mMuteListeners = new CopyOnWriteArrayList<>();

        private final List<HandlerAddedListener> mHandlerAddedListeners = new CopyOnWriteArrayList<>();

        private volatile boolean mMute;

        /**
         * Kept only: this host adds no handler later.
         */
        @Override
        public void addHandlerAddedListener(HandlerAddedListener listener)
        {
            mHandlerAddedListeners.add(listener);
        }

        @Override
        public Iterable<NotificationHandler> getActionHandlers(String actionType)
        {
            // Only "SoundAction" has a handler here, and that handler is this object. Every other
            // action type gets an empty list, even where a real notification service would have
            // handlers registered for it.
            return "SoundAction".equals(actionType) ? List.of(this) : List.of();
        }

        @Override
        public boolean isMute()
        {
            return mMute;
        }

        @Override
        public synchronized void setMute(boolean mute)
        {
            if (mMute != mute)
            {
                mMute = mute;
                sLog.info("Notification: sounds muted: " + mute);
                mMuteListeners.forEach(listener -> listener.onMuteChanged(mute));
            }
        }

        @Override
        public void addMuteListener(MuteListener listener)
        {
            mMuteListeners.add(listener);
        }
    }

    /**
     * A registered protocol provider with an account and the operation sets it is given.
     */
    static class Provider implements ProtocolProviderService
    {
        private final String mProtocolName;

        private final AccountID mAccountID;

        private final Map<Class<?>, OperationSet> mOperationSets = new ConcurrentHashMap<>();

        /**
         * Kept but never called: the registration state below is fixed, so no change is ever
         * reported.
         */
        private final List<RegistrationStateChangeListener> mListeners = new CopyOnWriteArrayList<>();

        Provider(String protocolName, String accountAddress)
        {
            mProtocolName = protocolName;
            mAccountID = new AccountID()
            {
                @Override
                public String getAccountUniqueID()
                {
                    return protocolName + ":" + accountAddress;
                }

                @Override
                public String getLoggableAccountID()
                {
                    return protocolName + " account";
                }

                @Override
                public boolean isEnabled()
                {
                    return true;
                }
            };
        }

        <T extends OperationSet> Provider with(Class<T> opsetClass, T operationSet)
        {
            mOperationSets.put(opsetClass, operationSet);
            return this;
        }

        @Override
        public String getProtocolName()
        {
            return mProtocolName;
        }

        @Override
        public AccountID getAccountID()
        {
            return mAccountID;
        }

        @Override
        public RegistrationState getRegistrationState()
        {
            // Always REGISTERED in this stub, from construction onward, where a real provider's
            // state moves through registering and unregistering as it connects.
            return RegistrationState.REGISTERED;
        }

        @Override
        public <T extends OperationSet> T getOperationSet(Class<T> opsetClass)
        {
            return opsetClass.cast(mOperationSets.get(opsetClass));
        }

        @Override
        public void addRegistrationStateChangeListener(RegistrationStateChangeListener listener)
        {
            mListeners.add(listener);
        }

        @Override
        public void removeRegistrationStateChangeListener(RegistrationStateChangeListener listener)
        {
            mListeners.remove(listener);
        }
    }

    /**
     * The host's windows: what they would show is logged.
     */
    static class UI implements UIService, SelectAvatarService
    {
        @Override
        public ConfigurationContainer getConfigurationContainer()
        {
            return new ConfigurationContainer()
            {
                @Override
                public void setSelected(String tabTitle)
                {
                    sLog.info("UI: settings tab selected: " + tabTitle);
                }

                @Override
                public void setVisible(boolean visible)
                {
                    sLog.info("UI: settings window visible: " + visible);
                }
            };
        }

        @Override
        public void showCallParkWindow()
        {
            sLog.info("UI: show call park window");
        }

        @Override
        public void showBrowserService(UrlCreatorEnum urlType)
        {
            sLog.info("UI: show " + urlType + " in the browser");
        }

        @Override
        public void handleChooseAvatar()
        {
            sLog.info("UI: show choose avatar");
        }
    }

    /**
     * The class of service, read from the user's configuration, where provisioning puts it.
     */
    static class ClassOfService implements ClassOfServiceService, CPCos, CPCos.SubscribedMashups
    {
        private static final String COS = "provisioning.cos.";

        private final ScopedConfigurationService mUser;

        ClassOfService(ConfigurationService configuration)
        {
            mUser = configuration.user();
        }

        @Override
        public void getClassOfService(CPCosGetterCallback callback)
        {
            callback.onCosReceived(this);
        }

        @Override
        public SubscribedMashups getSubscribedMashups()
        {
            return this;
        }

        @Override
        public boolean isCallJumpAllowed()
        {
            return mUser.getBoolean(COS + "CALL_JUMP_ALLOWED", false);
        }

        @Override
        public boolean isConferenceAllowed()
        {
            return mUser.getBoolean(COS + "CONFERENCE_ALLOWED", false);
        }

        @Override
        public boolean getMessagingAllowed()
        {
            return mUser.getBoolean(COS + "MESSAGING_ALLOWED", false);
        }

        @Override
        public boolean getClickToDialEnabled()
        {
            return mUser.getBoolean(COS + "CLICK_TO_DIAL_ENABLED", false);
        }

        @Override
        public boolean getClickToDialRemoteEnabled()
        {
            return mUser.getBoolean(COS + "CLICK_TO_DIAL_REMOTE_ENABLED", false);
        }

        @Override
        public boolean getIchAllowed()
        {
            return mUser.getBoolean(COS + "ICH_ALLOWED", false);
        }

        @Override
        public String getIchServiceLevel()
        {
            return mUser.getString(COS + "ICH_SERVICE_LEVEL", "");
        }

        @Override
        public boolean getBCMSubscribed()
        {
            return mUser.getBoolean(COS + "BCM_SUBSCRIBED", false);
        }
    }

    /**
     * The user's display details: no avatar chosen, the name from the configuration.
     */
    static class DisplayDetails implements GlobalDisplayDetailsService, ImageLoaderService
    {
        private final ConfigurationService mConfiguration;

        private final List<GlobalDisplayDetailsListener> mListeners = new CopyOnWriteArrayList<>();

        DisplayDetails(ConfigurationService configuration)
        {
            mConfiguration = configuration;
        }

        @Override
        public BufferedImageFuture getGlobalDisplayAvatar()
        {
            return null;
        }

        @Override
        public String getGlobalDisplayNameOrNumber()
        {
            return mConfiguration.global().getString(
                    "net.java.dalvinix.communicator.plugin.provisioning.auth.ACTIVE_USER");
        }

        @Override
        public void addGlobalDisplayDetailsListener(GlobalDisplayDetailsListener listener)
        {
            mListeners.add(listener);
        }

        /**
         * Has no image files: every image is empty.
         */
        @Override
        public BufferedImageFuture getImage(String imageID)
        {
            return () -> new byte[0];
        }
    }

    /**
     * Records analytics and insights events in the log.
     */
    static class Analytics implements AnalyticsService, InsightsService
    {
        @Override
        public void onEvent(AnalyticsEventType eventType)
        {
            sLog.info("Analytics: " + eventType);
        }

        @Override
        public void onEvent(AnalyticsEventType eventType, String... parameters)
        {
            sLog.info("Analytics: " + eventType + " " + Arrays.toString(parameters));
        }

        @Override
        public void logEvent(String eventName, Map<String, Object> properties)
        {
            sLog.info("Insights: " + eventName + " " + properties);
        }
    }
}
