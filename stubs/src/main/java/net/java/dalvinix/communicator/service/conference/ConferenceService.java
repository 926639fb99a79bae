// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.conference;

import java.util.Set;

import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.protocol.CallConference;

public interface ConferenceService
{
    interface ConferencesChangedListener
    {
        void onConferencesChanged();
    }

    interface ConferenceRingingStateListener
    {
        void onRingingStateChanged();
    }

    /**
     * @return the current conference's id, or "" when there is none
     */
    String getConfId();

    boolean isRinging();

    void createOrAdd(boolean showInviteOthersTab);

    void createOrAdd(Set<MetaContact> contacts, CallConference upliftCall);

    void cancelMeeting();

    void showScheduler();

    void showScheduledConferences();

    void showRecordedConferences();

    void showJoinConferenceDialog();

    void bringConferenceToForeground();

    void showWebinarManagement();

    void startCall(String email);

    void openChat(String email);

    void confirmFirstTimeUseEducation();

    void downloadConferenceApp();

    void useInBrowser();

    void confirmDontShowConfAppDownload();

    boolean isFullServiceEnabled();

    boolean isJoinEnabled();

    boolean isLegacyImplementation();

    void addConferencesChangedListener(ConferencesChangedListener listener);

    void removeConferencesChangedListener(ConferencesChangedListener listener);

    void addConferenceRingingStateListener(ConferenceRingingStateListener listener);

    void removeConferenceRingingStateListener(ConferenceRingingStateListener listener);
}
