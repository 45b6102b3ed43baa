package com.Telnorex.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.Telnorex.R;
import com.Telnorex.dialog.DialogChangeLogFragment;
import com.Telnorex.dialog.DialogFragment;
import com.Telnorex.master.MasterHorairesActivity;
import com.Telnorex.model.Favoris;

/**
 * Hosts one timetable fragment (metro, bus or Transilien), chosen from the launch intent's extras.
 */
public class HorairesActivity extends MasterHorairesActivity
{
	private Favoris favoris;

    /**
     * Refresh and the favourite star appear only when isFavorisVisible. The star is filled when
     * isInFavoris. About and settings always go to the overflow.
     */
    private void configureMenu(Menu menu)
	{
		if(isFavorisVisible)
		{
			MenuItem refresh = menu.add(getString(R.string.menuRefresh));
			refresh.setIcon(R.drawable.ic_cached_white_24dp);
			MenuItemCompat.setShowAsAction(refresh, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			
			MenuItem favoris = menu.add(R.string.optionFavoris);
			if(isInFavoris)
			{
				favoris.setIcon(R.drawable.ic_star_white_24dp);
			}
			else
			{
				favoris.setIcon(R.drawable.ic_star_border_white_24dp);
			}
			MenuItemCompat.setShowAsAction(favoris, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
	
		MenuItem apropos = menu.add(R.string.optionPropos);
		MenuItem options = menu.add(R.string.optionPrefs);

		MenuItemCompat.setShowAsAction(apropos, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		MenuItemCompat.setShowAsAction(options, MenuItemCompat.SHOW_AS_ACTION_NEVER);
	}
	
	private void initActionBar()
	{
		ActionBar bar = getSupportActionBar();

        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.horaire_activity);
		
		// Any restore with saved state closes the activity instead of rebuilding its fragment.
		if (savedInstanceState != null)
		{
        	finish();
            return;
        }
		
		init();
		initActionBar();

		favoris = (Favoris) getIntent().getSerializableExtra("favoris");

		Bundle bundle = new Bundle();
		Fragment fragment = null;

		// Explicit idMetro, idBus and idTransilien extras are checked in that order, before the
		// "favoris" extra.
		if(getIntent().getStringExtra("idMetro") != null)
		{
			bundle.putString("idMetro", getIntent().getStringExtra("idMetro"));
			bundle.putString("title", getIntent().getStringExtra("title"));

			fragment = new HorairesMetro();
			getSupportActionBar().setTitle(R.string.menuMetro);

		}
		else if(getIntent().getStringExtra("idBus") != null)
		{
			bundle.putString("idBus", getIntent().getStringExtra("idBus"));
			bundle.putString("title", getIntent().getStringExtra("title"));

			fragment = new HorairesBus();
			getSupportActionBar().setTitle(R.string.menuBus);

		}
		else if(getIntent().getStringExtra("idTransilien") != null)
		{
			bundle.putString("idTransilien", getIntent().getStringExtra("idTransilien"));
			bundle.putString("title", getIntent().getStringExtra("title"));

			fragment = new HorairesTransilien();
			getSupportActionBar().setTitle(R.string.menuTrains);

		}
		else if(favoris != null)
		{
			// The whole favourite is passed as "fav", without separate id and title extras.
			bundle.putSerializable("fav",favoris);

			// 0 = metro, 1 = transilien, 2 = bus
			switch (favoris.getType())
			{
			case 0:
				fragment = new HorairesMetro();
				getSupportActionBar().setTitle(R.string.menuMetro);

				break;
			case 1:
				fragment = new HorairesTransilien();
				getSupportActionBar().setTitle(R.string.menuTrains);
				
				break;
				
			case 2:
				fragment = new HorairesBus();
				getSupportActionBar().setTitle(R.string.menuBus);

				break;
			}
		}

        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.conteneur, fragment).commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		configureMenu(menu);
        return true;
	 }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is swallowed on key down and acted on at key up, so finish() runs once per full
		// press.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		// Items were added without ids, so they are matched by their title text.
		if(item.getTitle().equals(getString(R.string.optionPrefs)))
		{
			startActivity(new Intent(this.getApplicationContext(), PreferencesActivity.class));
			return true;
		}
		else if(item.getTitle().equals(getString(R.string.optionPropos)))
		{
			DialogFragment d = DialogChangeLogFragment.newInstance();
			// The dialog is not shown while the activity is finishing.
			if (!isFinishing()) d.show(getSupportFragmentManager(), "dialogChange");

			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
