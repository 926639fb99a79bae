// Stand-in for the host program (the communicator that loads the WISPA bundle): its configuration helpers, reading the configuration service.
package net.java.dalvinix.communicator.util;

import org.jitsi.service.configuration.ScopedConfigurationService;

public class ConfigurationUtils
{
    private static final String COS = "provisioning.cos.";

    private static ScopedConfigurationService user()
    {
        return UtilActivator.getConfigurationService().user();
    }

    /**
     * @return the URI scheme that brings the desktop application to the front, or null
     */
    public static String getDesktopUriScheme()
    {
        return UtilActivator.getConfigurationService().global()
                .getString("net.java.dalvinix.communicator.DESKTOP_URI_SCHEME");
    }

    public static String getSubscriberType()
    {
        return user().getString(COS + "SUBSCRIBER_TYPE");
    }

    public static String getEASBusinessGroup()
    {
        return user().getString(COS + "EAS_BUSINESS_GROUP");
    }

    public static int getGroupListLength()
    {
        String groups = user().getString(COS + "GROUP_LIST", "");
        return groups.isBlank() ? 0 : groups.split(",").length;
    }

    public static boolean isWebinarsEnabled()
    {
        return user().getBoolean(COS + "WEBINARS_ENABLED", false);
    }

    public static boolean isImEnabled()
    {
        return user().getBoolean(COS + "IM_ENABLED", false);
    }

    public static boolean isMultiUserChatEnabled()
    {
        return user().getBoolean(COS + "MUC_ENABLED", false);
    }

    public static boolean isSmsEnabled()
    {
        return user().getBoolean(COS + "SMS_ENABLED", false);
    }

    public static boolean isVoIPEnabledInCoS()
    {
        return user().getBoolean(COS + "VOIP_ENABLED", false);
    }

    public static boolean isVoIPEnabledByUser()
    {
        return user().getBoolean("net.java.dalvinix.communicator.VOIP_ENABLED_BY_USER", true);
    }

    public static boolean isStandaloneMeetingUser()
    {
        return user().getBoolean(COS + "STANDALONE_MEETING_USER", false);
    }
}
