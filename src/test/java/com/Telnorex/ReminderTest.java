/*
 * Tests the reminder and share menu on a saved favourite's timetable. The setup saves a favourite,
 * opens HorairesActivity on it, and waits for the time list to fill. It then records the minutes
 * shown on the second row and the moment they appeared. clickTime taps that row and returns
 * whatever action dialog the screen's fragment shows. One test schedules a reminder and follows it
 * through the alarm, the notification and the tap back into the timetable. The other checks that
 * turning reminders off hides the menu and that sharing sends the shown time.
 */
package com.Telnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.preference.PreferenceManager;

import com.Telnorex.manager.DataManager;
import com.Telnorex.model.Favoris;
import com.Telnorex.view.HorairesActivity;
import com.Telnorex.view.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * AppRule, with its waitUntil helper, is shared by all these test classes.
     */
    @Rule public AppRule app = new AppRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Favoris metro = new Favoris("Bastille (La Défense)", "Bastille", "La Défense", 0, "A", "M1");
    private HorairesActivity activity;
    private Fragment screen;
    private int minutes;
    private long shownAt;

    /** The saved favourite's timetable, as opened from the list, with its next times loaded. */
    @Before
    public void openTimetable() throws Exception {
        // These flags are written with commit, not apply, so they are on disk before the activity
        // below is built and reads its preferences.
        context.getSharedPreferences("TelnoRex", 0).edit().putBoolean("tutoFavoris", true)
                .putBoolean("tutoPartage1", true).putBoolean("tutoGlisser", true).commit();
        // The favourites list is read once before adding, the same order
        // SettingsTest.addFavourites keeps.
        DataManager.getInstance(context).getListFavoris();
        DataManager.getInstance(context).addFavoris(metro);
        activity = Robolectric.buildActivity(HorairesActivity.class,
                new Intent(context, HorairesActivity.class).putExtra("favoris", metro)).setup().get();
        screen = activity.getSupportFragmentManager().findFragmentById(R.id.conteneur);
        ListView times = activity.findViewById(R.id.listMetro);
        // The times arrive asynchronously, so this polls until row 1, the row the tests use,
        // exists.
        AppRule.waitUntil(() -> times.getChildCount() > 1);
        // Taken right after the rows appear, so the alarm check can compare against it within a 5
        // second tolerance.
        shownAt = System.currentTimeMillis();
        String time = ((TextView) times.getChildAt(1).findViewById(R.id.time)).getText().toString();
        // Removes everything from the first non-digit on, so "12 min" gives 12; the text must
        // start with its digits or parseInt throws.
        minutes = Integer.parseInt(time.replaceAll("\\D.*", ""));
    }

    /** Clicks the second time (the first leaves now); returns its action menu, or null when none shows. */
    private AlertDialog clickTime() {
        ListView times = activity.findViewById(R.id.listMetro);
        times.performItemClick(times.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        // The action menu is a child of the timetable fragment, not of the activity, so it is
        // looked up there by tag.
        DialogFragment menu = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("DialogRappelMetro");
        // A null result is how shareSendsTimeAndRemindersOffShowsNoMenu detects that no menu
        // appeared.
        return menu == null ? null : (AlertDialog) menu.getDialog();
    }

    private String expectedText(int mn) {
        // Builds the same "in N minutes" phrase the app puts at the end of both the notification
        // and the shared text.
        return context.getString(R.string.generalDans) + mn + context.getString(R.string.generalMinutes);
    }

    /** On API 31, the first level where a PendingIntent must say whether it is mutable. */
    @Test
    public void reminderAlarmPostsNotificationThatOpensFavourite() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S);
        // Granted at install, as the app's own signature permission (ContextCompat's receivers before API 33).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.Telnorex.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
        // Item 0 of the menu opens the reminder dialog, which the activity hosts rather than the
        // fragment.
        shadowOf(clickTime()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        DialogFragment rappel = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogRappel");
        ((AlertDialog) rappel.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is due one minute before departure, so with 7 minutes shown it fires 6 × 60000
        // ms after shownAt; the long literal keeps the product in long arithmetic.
        long expected = shownAt + (minutes - 1) * 60000L;
        assertTrue(alarm.getTriggerAtMs() + " vs " + expected, Math.abs(alarm.getTriggerAtMs() - expected) < 5000);
        // The alarm's PendingIntent must carry FLAG_MUTABLE, which API 31 requires to be stated
        // explicitly.
        assertTrue((shadowOf(alarm.operation).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);

        // Firing the alarm runs its receiver, which must post exactly one notification.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Ends with the phrase for 1 minute, since the alarm fires one minute before the train.
        assertTrue(text, text.startsWith("Bastille") && text.endsWith(expectedText(1)));
        // The notification's channel must already exist in the manager, or a notification on this
        // API level would not show.
        assertNotNull(nm.getNotificationChannel(notification.getChannelId()));
        assertTrue(shadowOf(notification.contentIntent).isImmutable());

        // Tapping the notification targets MainActivity, which must then forward to
        // HorairesActivity with the same favourite.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(HorairesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(metro.getNomDefinitif(), ((Favoris) opened.getSerializableExtra("favoris")).getNomDefinitif());
    }

    @Test
    public void shareSendsTimeAndRemindersOffShowsNoMenu() {
        // With "rappel" off, a tap on a time shows no menu at all.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("rappel", false).commit();
        assertNull(clickTime());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("rappel", true).commit();
        // Item 1 of the menu is share.
        shadowOf(clickTime()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Unlike the notification, the shared text carries the full minutes read at setup.
        assertTrue(text, text.startsWith("Bastille") && text.endsWith(expectedText(minutes)));
    }
}
