// Stand-in for the host program (the communicator that loads the WISPA bundle): its log hasher.
package org.jitsi.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.UUID;

import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.configuration.ConfigurationService;

public class Hasher
{
    /**
     * The salt is kept in the configuration, so that hashes in the logs stay comparable from one
     * run to the next.
     */
    private static final String SALT_PROPERTY = "org.jitsi.util.Hasher.SALT";

    private static volatile String sSalt;

    public static void setSalt(String salt)
    {
        sSalt = salt;
        ConfigurationService configService = UtilActivator.getConfigurationService();
        if (configService != null)
        {
            configService.global().setProperty(SALT_PROPERTY, salt);
        }
    }

    private static String getSalt()
    {
        if (sSalt == null)
        {
            ConfigurationService configService = UtilActivator.getConfigurationService();
            String salt = configService == null ? null : configService.global().getString(SALT_PROPERTY);
            setSalt(salt != null ? salt : UUID.randomUUID().toString());
        }
        return sSalt;
    }

    /**
     * @return a short salted hash of the value, so logs can match values without showing them
     */
    public static String logHasher(String value)
    {
        if (value == null)
        {
            return "null";
        }
        try
        {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((getSalt() + value).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash, 0, 6);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
