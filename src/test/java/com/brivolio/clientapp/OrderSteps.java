package com.brivolio.clientapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;

import com.brivolio.clientapp.Services.ConfirmationPollService;
import com.brivolio.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/** Steps of the order jobs: the confirmation service, its sound and notification, and the screen the notification opens. */
public abstract class OrderSteps extends AppTest {

    static final String POLL = "GET www.restaurant-api.example /api/order_tracker/";

    /** The service treats the stand-in's final answer for this order as a poll would, and its notification follows. */
    static Notification Final(String tracker, int sound, int id) throws Exception {
        RestClient client = new RestClient(App());
        client.SetUrl(Utils.getApiRadix() + "order_tracker/" + tracker);
        client.Execute(RequestMethod.GET);
        ConfirmationPollService service = Robolectric.buildService(ConfirmationPollService.class).create().get();
        service.treatResponse(client.getResponse(), tracker);
        return Notify(service, sound, id);
    }

    /** Taps the notification and shows the screen it opens. */
    static <T extends Activity> T Open(Notification n, Class<T> cls) throws Exception {
        n.contentIntent.send();
        return Show(cls, NextStartedActivity(cls));
    }

    /** Creates and starts the service the app asked to start, as the system would. */
    static ConfirmationPollService StartPolling() {
        Intent intent = shadowOf(App()).getNextStartedService();
        while (intent != null && !intent.getComponent().getClassName().equals(ConfirmationPollService.class.getName()))
            intent = shadowOf(App()).getNextStartedService();
        assertNotNull("the confirmation service was not started", intent);
        return Robolectric.buildService(ConfirmationPollService.class, intent).create().startCommand(0, 1).get();
    }

    static int Polls(String tracker) {
        int polls = 0;
        for (String request : StubServer.GetRequests())
            if (request.startsWith(POLL + tracker)) polls++;
        return polls;
    }

    static SoundPool Sound(ConfirmationPollService service) throws Exception {
        Field f = ConfirmationPollService.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        return (SoundPool) f.get(service);
    }

    /** Waits for the sound to be loaded, reports it loaded as the platform would, and waits for the notification that follows. */
    static Notification Notify(final ConfirmationPollService service, final int sound, final int id) throws Exception {
        WaitFor("sound loading", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Field id = ConfirmationPollService.class.getDeclaredField("mSoundID");
                id.setAccessible(true);
                return Sound(service) != null && id.getInt(service) != -1;
            }
        });
        shadowOf(Sound(service)).notifyResourceLoaded(sound, true);
        assertTrue(shadowOf(Sound(service)).wasResourcePlayed(sound));
        WaitFor("notification", new Callable<Boolean>() {
            public Boolean call() { return Manager().getNotification(id) != null; }
        });
        return Manager().getNotification(id);
    }

    static ShadowNotificationManager Manager() {
        return shadowOf((NotificationManager) App().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static List<Notification> Notifications() {
        return Manager().getAllNotifications();
    }

    static String Text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
