/*
 * Exercises the e-mail event builder: a valid build keeps the given values, bad to, single or bcc
 * addresses fail the build, the to-list goes unchecked once a single address is set, and unset cc,
 * bcc and params come back empty or null.
 */
package com.garneno.hyb.message.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TestEmailMsgEvent {

    @Test
    public void testBuildValidEvent() {
        List<String> to = List.of("alice@example.com", "bob@example.org");
        EmailMsgEvent event = EmailMsgEvent.newBuilder().setUuid(1L).setToEmail(to)
                .setSubject("Hello").setParams("name", "Alice").build();

        // assertSame requires the event to hold the caller's list itself, not a copy.
        assertSame(to, event.getToEmail());
        assertEquals("Alice", event.getParamsMap().get("name"));
        assertEquals(Long.valueOf(1L), event.getUuid());
    }

    @Test
    public void testBadAddressesRefused() {
        IllegalArgumentException single = assertThrows(IllegalArgumentException.class,
                () -> EmailMsgEvent.newBuilder().setToSingle("not-an-address").build());
        assertTrue(single.getMessage().contains("not-an-address"));

        // Both fail the address pattern: "bob@" has no domain, and "x y" holds a space, which the
        // local-part class does not allow.
        assertThrows(IllegalArgumentException.class, () -> EmailMsgEvent.newBuilder()
                .setToEmail(List.of("alice@example.com", "bob@")).build());
        assertThrows(IllegalArgumentException.class, () -> EmailMsgEvent.newBuilder()
                .setToSingle("alice@example.com").setBccEmail(List.of("x y@example.com")).build());
    }

    @Test
    public void testListNotCheckedWhenSingleAddressSet() {
        List<String> to = List.of("bad address");
        EmailMsgEvent event = EmailMsgEvent.newBuilder().setToSingle("alice@example.com")
                .setToEmail(to).build();

        // The build must succeed and keep the bad list as given.
        assertSame(to, event.getToEmail());
    }

    @Test
    public void testCcAndBccDefaults() {
        EmailMsgEvent event = EmailMsgEvent.newBuilder().setToSingle("alice@example.com")
                .setCcEmail(new ArrayList<>()).build();

        assertTrue(event.getCcEmail().isEmpty());
        assertTrue(event.getBccEmail().isEmpty());
        // With no setParams call the params map stays null, not empty.
        assertEquals(null, event.getParamsMap());
    }
}
