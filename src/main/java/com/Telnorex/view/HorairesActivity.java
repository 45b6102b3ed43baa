/*
 * An activity that hosts one schedule fragment, for metro, bus or train, chosen from the launching
 * intent. The extras idMetro, idBus and idTransilien are checked in that order and take precedence
 * over a serialized Favoris, whose type picks the fragment otherwise. The choice is passed to the
 * fragment as arguments and placed in R.id.conteneur, and the action bar title is set to match.
 * Both Back and the home arrow finish the activity.
 */
package com.Telnorex.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.Telnorex.R;
import com.Telnorex.manager.DataManager;
import com.Telnorex.master.MasterHorairesActivity;
import com.Telnorex.model.Favoris;

public class HorairesActivity extends MasterHorairesActivity
{
	/**
	 * Read from the "favoris" extra that FavorisActivity sets; null when the intent came with an
	 * id extra instead.
	 */
	private Favoris favoris;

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
		
		// A recreated instance closes instead of restoring, so the fragment is only ever built
		// from a fresh intent.
		if (savedInstanceState != null)
		{
        	finish();
            return;
        }
		
		init();
		initActionBar();

		favoris = (Favoris) getIntent().getSerializableExtra("favoris");

		Bundle bundle = new Bundle();
		// One branch below must assign this, since it is used without a check afterwards;
		// otherwise it stays null.
		Fragment fragment = null;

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
			// The fragments get the whole Favoris under "fav" instead of an id and title.
			bundle.putSerializable("fav",favoris);

			switch (favoris.getType())
			{
			case DataManager.TYPE_METRO:
				fragment = new HorairesMetro();
				getSupportActionBar().setTitle(R.string.menuMetro);

				break;
			case DataManager.TYPE_TRAIN:
				fragment = new HorairesTransilien();
				getSupportActionBar().setTitle(R.string.menuTrains);
				
				break;
				
			case DataManager.TYPE_BUS:
				fragment = new HorairesBus();
				getSupportActionBar().setTitle(R.string.menuBus);

				break;
			}
		}

        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.conteneur, fragment).commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed on key down, so the default handling never runs, and is acted on in
		// onKeyUp.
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
		return super.onOptionsItemSelected(item);
	}
}
