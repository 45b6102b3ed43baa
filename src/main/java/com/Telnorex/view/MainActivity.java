package com.Telnorex.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.Telnorex.R;
import com.Telnorex.adapter.MenuAdapter;
import com.Telnorex.adapter.SectionMenuAdapter;
import com.Telnorex.dialog.DialogLaunch;
import com.Telnorex.manager.DataManager;
import com.Telnorex.master.MasterHorairesActivity;
import com.Telnorex.model.Favoris;
import com.Telnorex.model.HideMenuItem;
import com.Telnorex.model.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: a drawer menu of telnorex:// addresses, each shown in the content frame through
 * executeGlobalIntent. The favourites are the first screen.
 */
public class MainActivity extends MasterHorairesActivity {

    /**
     * Prefix of addresses whose remainder is passed unchanged as the url for the web view.
     */
    private static final String WEBAPP = "telnorex://webapp/";

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private SectionMenuAdapter menuAdapter;

    private final AdapterView.OnItemClickListener onMenuClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HideMenuItem item = (HideMenuItem) parent.getItemAtPosition(position);
            executeGlobalIntent(new Intent().setData(Uri.parse(item.getUrl())));
        }
    };

    /**
     * Builds two sections: the transport screens under an empty header, then the other entries.
     * onMenuClick reads each item's address back and hands it to executeGlobalIntent.
     */
    private void initMenu() {
        List<HideMenuItem> transports = new ArrayList<>();
        transports.add(new HideMenuItem(getString(R.string.optionFavoris), "telnorex://favoris"));
        transports.add(new HideMenuItem(getString(R.string.menuMetro), "telnorex://metro"));
        transports.add(new HideMenuItem(getString(R.string.menuBus), "telnorex://bus"));
        transports.add(new HideMenuItem(getString(R.string.menuTrains), "telnorex://transilien"));
        transports.add(new HideMenuItem(getString(R.string.menuPlans), "telnorex://plans"));
        transports.add(new HideMenuItem(getString(R.string.menuTrafic), "telnorex://trafic"));
        transports.add(new HideMenuItem(getString(R.string.menuLocation), "telnorex://location"));

        List<HideMenuItem> autres = new ArrayList<>();
        autres.add(new HideMenuItem(getString(R.string.menuVelib), "telnorex://velib"));
        autres.add(new HideMenuItem(getString(R.string.optionPrefs), "telnorex://preferences"));

        // The addresses also serve as selection tags, so executeGlobalIntent can mark the entry
        // that matches the address it shows.
        menuAdapter = new SectionMenuAdapter(this, new ArrayList<Section>());
        menuAdapter.addSection("", new MenuAdapter(this, transports));
        menuAdapter.addSection(getString(R.string.menuAutres), new MenuAdapter(this, autres));

        ListView drawerList = findViewById(R.id.drawerList);
        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(onMenuClick);
    }

    /**
     * "nom" (shortcuts, widget, reminder) opens that favourite; "title"/"type" (plan shortcuts)
     * open the plan.
     */
    private void openExtras(Intent intent) {
        if (intent.getStringExtra("nom") != null) {
            // Loads the favourites list before looking one up by name; an unknown name gives null
            // and nothing opens.
            DataManager.getInstance(this).getListFavoris();
            Favoris fav = DataManager.getInstance(this).getFavoris(intent.getStringExtra("nom"));
            if (fav != null) {
                startActivity(new Intent(this, HorairesActivity.class).putExtra("favoris", fav));
            }
        } else if (intent.getStringExtra("title") != null || intent.getStringExtra("type") != null) {
            // Both extras are passed on even when one of them is null.
            startActivity(new Intent(this, PlanView.class).putExtra("title", intent.getStringExtra("title"))
                    .putExtra("type", intent.getStringExtra("type")));
        }
    }

    private void launchVelib() {
        // Opens another installed app by its package. When that package is not installed, a dialog
        // is shown instead.
        Intent velib = getPackageManager().getLaunchIntentForPackage("com.sampleauthor.parisvelib.view");
        if (velib != null) {
            startActivity(velib);
        } else {
            DialogLaunch dialog = DialogLaunch.newInstance();
            if (dialog != null && !isFinishing()) dialog.show(getSupportFragmentManager(), "DialogLaunch");
        }
    }

    public void openDrawer() {
        drawerLayout.openDrawer(findViewById(R.id.drawerList));
    }

    /**
     * Shows the screen of a telnorex:// address in the content frame and marks its menu entry.
     * Settings, bikes and webapp/<url> open outside the frame.
     */
    public void executeGlobalIntent(Intent intent) {
        String url = intent.getDataString();
        // The drawer closes first, so even an intent without an address leaves it shut.
        drawerLayout.closeDrawers();
        if (url == null) return;

        Fragment fragment = null;
        if (url.startsWith(WEBAPP)) {
            startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url.substring(WEBAPP.length())));
        } else if (url.equals("telnorex://preferences")) {
            startActivity(new Intent(this, PreferencesActivity.class));
        } else if (url.equals("telnorex://velib")) {
            launchVelib();
        } else if (url.equals("telnorex://favoris")) {
            fragment = new FavorisActivity();
        } else if (url.equals("telnorex://metro")) {
            fragment = new HorairesMetro();
        } else if (url.equals("telnorex://bus")) {
            fragment = new HorairesBus();
        } else if (url.equals("telnorex://transilien")) {
            fragment = new HorairesTransilien();
        } else if (url.equals("telnorex://plans")) {
            fragment = new PlansActivity();
        } else if (url.equals("telnorex://trafic")) {
            fragment = new TraficActivity();
        } else if (url.equals("telnorex://location")) {
            fragment = new LocationFragment();
        }

        // Only screens in the frame change the menu selection and title. The separate activities
        // opened above leave the current screen as it was.
        if (fragment != null) {
            // The star of the previous screen goes with it.
            if (isFavorisVisible) setFavorisVisible(false);
            getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commit();
            // setSelectionByTag gives null for an address that is not in the menu, and the current
            // title is then kept.
            HideMenuItem item = menuAdapter.setSelectionByTag(url);
            if (item != null) getSupportActionBar().setTitle(item.getNom());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_drawer);
        init();

        drawerLayout = findViewById(R.id.drawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.menuOuvrir, R.string.menuFermer);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initMenu();

        // After a restore the fragment manager brings back the shown screen itself.
        if (savedInstanceState == null) {
            executeGlobalIntent(new Intent().setData(Uri.parse("telnorex://favoris")));
            openExtras(getIntent());
        }
        loadPub();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the drawer icon to the drawer's restored open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button to open or close the drawer; other items go on to the
        // parent class.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
