import com.garneno.hyb.message.event.EmailMsgEvent;
import com.garneno.hyb.message.event.MsgConstant;

import java.util.List;

/**
 * Builds an e-mail event for two recipients and prints it, then shows a bad address refused.
 * Run from the repository root after the build:
 * java -cp 001_com/target/classes 001_com/example/EmailEventExample.java
 */
public class EmailEventExample {
    public static void main(String[] args) {
        // build() checks the addresses given, so a bad one throws IllegalArgumentException here
        // rather than later.
        EmailMsgEvent event = EmailMsgEvent.newBuilder()
                .setUuid(1L)
                .setTemplateId(7L)
                .setParams("name", "Alice")
                .setMailSender("noreply@example.com")
                .setToEmail(List.of("alice@example.com", "bob@example.org"))
                .setSubject("Welcome")
                .setBody("Hello ${name}")
                .build();
        System.out.println("Topic " + MsgConstant.MAIL_TOPIC + ": " + event);

        try {
            // The pattern allows one @ and needs a dot and a label of at least two letters after
            // the domain, so this address is refused and the message names it.
            EmailMsgEvent.newBuilder().setToSingle("bob@@example").build();
        } catch (IllegalArgumentException e) {
            System.out.println("Refused: " + e.getMessage());
        }
    }
}
