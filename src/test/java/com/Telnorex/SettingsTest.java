/*
 * Tests the settings screen and the account screen that saves and restores favourites. Helpers
 * read the keys from the settings list, click an entry by key and confirm AccountActivity's
 * dialog. Favourites are read and changed through the DataManager singleton, so a save, a deletion
 * and a restore in one test all act on the same list. The tests cover which entries show depending
 * on an installed package, orientation applied once settings close, a save and restore round trip,
 * and a restore of a file that is not JSON.
 */
package com.Telnorex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.Telnorex.dialog.DialogDownloadFav;
import com.Telnorex.dialog.DialogUploadFav;
import com.Telnorex.manager.DataManager;
import com.Telnorex.model.Favoris;
import com.Telnorex.view.AccountActivity;
import com.Telnorex.view.MainActivity;
import com.Telnorex.view.PreferencesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule public AppRule app = new AppRule();

    private static final Favoris CHATELET = new Favoris("Châtelet (La Défense)", "Châtelet", "La Défense", 0, "A", "M1");
    private static final Favoris NATION = new Favoris("Nation (Porte Dauphine)", "Nation", "Porte Dauphine", 0, "A", "M2");

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs all pending main-thread work, so clicks and dialog results take effect before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView settingsList(PreferencesActivity p) {
        // The fragment in frameConteneur has a ListView as its root view, and the tests read the
        // preferences from it.
        return (ListView) p.getSupportFragmentManager().findFragmentById(R.id.frameConteneur).getView();
    }

    private static List<String> keys(ListView list) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Category headers are skipped, so only real entries are compared, in display order.
            if (!(item instanceof PreferenceCategory)) keys.add(((Preference) item).getKey());
        }
        return keys;
    }

    private static void click(ListView list, String key) {
        for (int i = 0; i < list.getCount(); i++) {
            // PreferenceCategory extends Preference, so every row casts; a header with a null key
            // simply never matches.
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                // A null view is enough here, since the list's click listener uses only the
                // position.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails with the missing key when no row has it.
        throw new AssertionError(key);
    }

    private static List<String> favourites() {
        List<String> noms = new ArrayList<>();
        for (Favoris f : DataManager.getInstance(context()).getListFavoris()) noms.add(f.getNomDefinitif());
        return noms;
    }

    private static void addFavourites(Favoris... favoris) {
        // Reads the list once first, then adds each favourite in the order given, which
        // favourites() returns them in.
        DataManager.getInstance(context()).getListFavoris();
        for (Favoris f : favoris) DataManager.getInstance(context()).addFavoris(f);
    }

    /** Confirms AccountActivity's dialog, which must be of the given class. */
    private static void confirm(AccountActivity account, Class<?> dialog) {
        DialogFragment d = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("DialogAccount");
        // The tag is shared by all the account dialogs, so the class check tells save, restore and
        // others apart.
        assertEquals(dialog, d.getClass());
        ((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming must finish AccountActivity in each case, success or error.
        assertTrue(account.isFinishing());
    }

    @Test
    public void settingsShowEntriesAndAccountEntriesOpenAccountActivity() {
        PreferencesActivity p = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // With no such package installed, only the three local entries are listed.
        assertEquals(Arrays.asList("modePortrait", "rappel", "notifications"), keys(settingsList(p)));

        // Installs a package with this name, with its ApplicationInfo set so the package manager
        // treats it as installed.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(context().getPackageManager()).installPackage(gms);
        // A fresh settings screen is built after the install, and it adds three more entries.
        ListView list = settingsList(Robolectric.buildActivity(PreferencesActivity.class).setup().get());
        assertEquals(Arrays.asList("modePortrait", "rappel", "notifications", "sauvegarder", "restaurer", "compte"), keys(list));

        for (String key : new String[]{"sauvegarder", "restaurer", "compte"}) {
            click(list, key);
            // Each account entry starts AccountActivity; "sauvegarder" sets only "save",
            // "restaurer" only "restore", and "compte" sets neither.
            Intent account = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
            assertEquals(key.equals("sauvegarder"), account.getBooleanExtra("save", false));
            assertEquals(key.equals("restaurer"), account.getBooleanExtra("restore", false));
        }
    }

    @Test
    public void portraitOffAppliesToAnOpenScreenWhenSettingsClose() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Portrait is the default when "modePortrait" has never been set.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        PreferencesActivity p = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        click(settingsList(p), "modePortrait");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("modePortrait", true));
        // The open screen keeps portrait while settings are still showing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // The home button finishes settings, and only then does the already open screen drop to
        // unspecified orientation.
        shadowOf(p).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(p.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
    }

    @Test
    public void saveThenRestoreBringsBackADeletedFavourite() {
        addFavourites(CHATELET, NATION);
        // Opening AccountActivity with "save" goes straight to the upload dialog, and confirming
        // it saves both favourites.
        confirm(Robolectric.buildActivity(AccountActivity.class, new Intent().putExtra("save", true)).setup().get(),
                DialogUploadFav.class);
        assertEquals(context().getString(R.string.ToastSauvegardeOk), ShadowToast.getTextOfLatestToast());

        // Nation is deleted locally after the save, so only the restore can bring it back.
        DataManager.getInstance(context()).supprimerFavoris(NATION);
        assertEquals(Arrays.asList(CHATELET.getNomDefinitif()), favourites());

        confirm(Robolectric.buildActivity(AccountActivity.class, new Intent().putExtra("restore", true)).setup().get(),
                DialogDownloadFav.class);
        assertEquals(context().getString(R.string.ToastRestaurationOk), ShadowToast.getTextOfLatestToast());
        // The restored list keeps its saved order, Châtelet then Nation.
        assertEquals(Arrays.asList(CHATELET.getNomDefinitif(), NATION.getNomDefinitif()), favourites());
    }

    @Test
    public void restoringAFileThatIsNotJsonShowsTheErrorAndKeepsTheList() throws Exception {
        addFavourites(CHATELET);
        // Writes text that is not JSON into the file the restore reads, so the restore must fail
        // on parsing.
        File dir = new File(Environment.getExternalStorageDirectory(), "Telnorex");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "sauvegarde"))) {
            out.write("pas du JSON");
        }

        // Without an extra the user first picks save or restore.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The choice lists upload first and download second, so index 1 below picks restore.
        assertArrayEquals(new CharSequence[]{context().getString(R.string.alert_dialog_upload_title),
                context().getString(R.string.alert_dialog_download_title)}, shadowOf(choice).getItems());
        shadowOf(choice).clickOnItem(1);
        idle();
        confirm(account, DialogDownloadFav.class);
        // The restore error toast shows, and the local list is left as it was.
        assertEquals(context().getString(R.string.ToastRestaurationErr), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(CHATELET.getNomDefinitif()), favourites());
    }
}
