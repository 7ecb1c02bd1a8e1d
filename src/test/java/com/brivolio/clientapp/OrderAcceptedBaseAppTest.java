/*
 * Tests the accepted-order screen in the base program. Final from OrderSteps feeds the tracker's
 * final answer to ConfirmationPollService and returns the notification, and Open taps it to show
 * OrderAcceptedActivity. The test then walks through the share messages with the arrows and shares
 * the shown one to Facebook. Shown reads the current message, and Step taps an arrow and waits
 * until the message changes.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.brivolio.clientapp.Screens.OrderAcceptedActivity;
import com.brivolio.stubserver.StubServer;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The accepted screen's share messages and Facebook share, shown in the base program only. */
public class OrderAcceptedBaseAppTest extends OrderSteps {

    @Test
    public void ShareMessagesStepLeftAndRightAndTheShownOneIsSharedOnFacebook() throws Exception {
        // 5001 is the notification id that Final waits for.
        Notification n = Final("4F7K-2Q9D", R.raw.success_sound, 5001);
        assertEquals("Order accepted! Delivery in 40 min.", Text(n));
        final OrderAcceptedActivity screen = Open(n, OrderAcceptedActivity.class);
        assertEquals("40 min", Texts(screen.findViewById(R.id.text_view_order_placed_time)).get(0));
        assertEquals("Your delivery is expected in", Texts(screen.findViewById(R.id.text_view_order_placed_your_time)).get(0));

        // The six generic messages from resources form the set that any shown message must belong
        // to.
        List<String> all = Arrays.asList(App().getString(R.string.generic_share_message_addicted), App().getString(R.string.generic_share_message_enjoy),
                App().getString(R.string.generic_share_message_here), App().getString(R.string.generic_share_message_magic),
                App().getString(R.string.generic_share_message_oops), App().getString(R.string.generic_share_message_wish));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_share_text).getVisibility());
        View left = screen.findViewById(R.id.image_view_left), right = screen.findViewById(R.id.image_view_right);
        String first = Shown(screen);
        assertTrue(first, all.contains(first));
        // On the first message the left arrow is hidden.
        assertEquals(View.INVISIBLE, left.getVisibility());

        String second = Step(screen, right, first);
        String third = Step(screen, right, second);
        // Requiring the third message to differ from the first rules out a step that wraps around
        // or stays put.
        assertTrue(all.contains(second) && all.contains(third) && !third.equals(first));
        // The right arrow is hidden on the third message, which the test treats as the last one.
        assertEquals(View.INVISIBLE, right.getVisibility());
        // Stepping left from the third message must give back exactly the second.
        assertEquals(second, Step(screen, left, third));
        assertEquals(View.VISIBLE, right.getVisibility());

        screen.findViewById(R.id.layout_order_placed_share_facebook).performClick();
        WaitFor("the share", new Callable<Boolean>() {
            public Boolean call() {
                // The share link drops the dash from the tracker: 4F7K-2Q9D becomes 4F7K2Q9D.
                return StubServer.GetSharedTexts().containsKey("4F7K-2Q9D")
                        && Uri.parse("https://www.food-order.example/api/share/4F7K2Q9D").equals(ShareDialog.getLastSharedLink());
            }
        });
        // The text the server received for the order must be the message on screen at the tap,
        // which is the second one.
        assertEquals(second, StubServer.GetSharedTexts().get("4F7K-2Q9D"));
    }

    private static String Shown(OrderAcceptedActivity screen) {
        return ((TextView) screen.findViewById(R.id.text_view_share_text)).getText().toString();
    }

    /** Taps an arrow and waits for the message to slide in. */
    private static String Step(final OrderAcceptedActivity screen, View arrow, final String before) {
        arrow.performClick();
        WaitFor("the next message", new Callable<Boolean>() {
            // A tap that leaves the message unchanged would never satisfy this wait.
            public Boolean call() { return !Shown(screen).equals(before); }
        });
        return Shown(screen);
    }
}
