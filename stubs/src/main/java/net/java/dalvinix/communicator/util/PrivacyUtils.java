// Stand-in for the host program (the communicator that loads the WISPA bundle): its privacy helpers.
package net.java.dalvinix.communicator.util;

import java.util.List;
import java.util.regex.Pattern;

import org.jitsi.util.Hasher;
import org.jitsi.util.SanitiseUtils;

public class PrivacyUtils
{
    private static final Pattern CHAT_ADDRESS_PATTERN = Pattern.compile("([\\w.+-]+@[\\w.-]+)");

    /**
     * @return the text with every chat address in it replaced by its log hash
     */
    public static String sanitiseChatAddress(String text)
    {
        return SanitiseUtils.sanitiseAllMatchedPatterns(text, List.of(CHAT_ADDRESS_PATTERN),
                Hasher::logHasher);
    }
}
