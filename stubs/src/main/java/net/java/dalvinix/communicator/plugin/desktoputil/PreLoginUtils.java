// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.plugin.desktoputil;

public class PreLoginUtils
{
    /**
     * The Graph API access token that the UI fetched last.
     */
    public static volatile String currentGraphAPIToken;
}
