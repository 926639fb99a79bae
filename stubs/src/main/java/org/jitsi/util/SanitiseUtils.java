// Stand-in for the host program (the communicator that loads the WISPA bundle): its log sanitiser.
package org.jitsi.util;

import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SanitiseUtils
{
    /**
     * Replaces the first group of every match of each pattern by what the sanitiser makes of it.
     */
    public static String sanitiseAllMatchedPatterns(String text, List<Pattern> patterns,
            Function<String, String> sanitiser)
    {
        for (Pattern pattern : patterns)
        {
            Matcher matcher = pattern.matcher(text);
            StringBuilder result = new StringBuilder();
            int last = 0;
            while (matcher.find())
            {
                result.append(text, last, matcher.start(1)).append(sanitiser.apply(matcher.group(1)));
                last = matcher.end(1);
            }
            text = result.append(text.substring(last)).toString();
        }
        return text;
    }
}
