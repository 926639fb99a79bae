// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.notification;

public interface SoundNotificationHandler extends NotificationHandler
{
    interface MuteListener
    {
        void onMuteChanged(boolean newMute);
    }

    boolean isMute();

    void setMute(boolean mute);

    void addMuteListener(MuteListener listener);
}
