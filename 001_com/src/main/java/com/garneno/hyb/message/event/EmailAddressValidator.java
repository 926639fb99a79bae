package com.garneno.hyb.message.event;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Checks e-mail addresses for {@link EmailMsgEvent}. A null address or list is left alone, because
 * the event passes null for whichever of the single address and the list is not used.
 */
public class EmailAddressValidator {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static void validateEmailAddress(String emailAddress) {
        if (emailAddress != null && !EMAIL_PATTERN.matcher(emailAddress).matches()) {
            throw new IllegalArgumentException("Invalid email address: " + emailAddress);
        }
    }

    /**
     * Stops at the first bad address; the exception names only that one.
     */
    public static void validateEmailAddress(List<String> emailAddresses) {
        if (emailAddresses != null) {
            emailAddresses.forEach(EmailAddressValidator::validateEmailAddress);
        }
    }
}
