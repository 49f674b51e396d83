/*
 * Builds the launcher from the module list held by the shared ApplicationContext. The titles fill
 * a ListView, and a tap swaps the content area to a fragment for that module. A "Forum" module
 * gets ForumAccountFragment and any other type gets WebFragment, and each receives the module id
 * under its own argument key. The home button shows or hides the list, and successful sign-in or
 * sign-up results are passed on to the shown fragment.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cisco.ccna.answers.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the app's modules in a navigation list beside the module that is shown.
 */
public class MainActivity extends AppCompatActivity {

	private ApplicationContext appContext;
	private ListView navigation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The cast relies on ApplicationContext being the app's Application, which also holds the
		// managers used below.
		appContext = (ApplicationContext) getApplicationContext();
		// Color.parseColor throws IllegalArgumentException for a value that is not a colour
		// string, so a bad ActionBarBgColor stops this screen from starting.
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(appContext.appConfig.theme.ActionBarBgColor)));

		navigation = (ListView) findViewById(R.id.navigation);
		// The tapped position indexes the modules list directly, because refreshNavigation lists
		// the titles in that same order.
		navigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showModule(appContext.moduleManager.modules.get(position));
			}
		});
		// If app.json has no modules, the get(0) below throws IndexOutOfBoundsException on first
		// start.
		refreshNavigation();

		// After a rotation the fragment manager restores the module shown.
		if (savedInstanceState == null)
			showModule(appContext.moduleManager.modules.get(0));
	}

	/**
	 * Each call builds a new adapter from the current list, so the navigation reflects any change
	 * made to moduleManager.modules.
	 */
	public void refreshNavigation() {
		List<String> titles = new ArrayList<String>();
		for (Module module : appContext.moduleManager.modules) {
			titles.add(module.getTitle());
		}
		navigation.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	private void showModule(Module module) {
		Fragment fragment;
		Bundle args = new Bundle();
		// The two fragments read the id under different keys: "ARG_MODULE_ID" for the forum and
		// "ModuleId" for the web page. Any other type, including null, falls to the web branch.
		if ("Forum".equals(module.getType())) {
			fragment = new ForumAccountFragment();
			args.putLong("ARG_MODULE_ID", module.getId());
		} else {
			fragment = new WebFragment();
			args.putLong("ModuleId", module.getId());
		}
		fragment.setArguments(args);
		getSupportActionBar().setTitle(module.getTitle());
		// replace removes the previous module's fragment, and commit applies the change later on
		// the main thread, not at once.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button that the web page turns on shows or hides the navigation.
		if (item.getItemId() != android.R.id.home)
			return super.onOptionsItemSelected(item);
		// GONE rather than INVISIBLE gives the list's space to the content.
		navigation.setVisibility(navigation.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A sign-in (3) or sign-up (7) that succeeded has the page reload through its own request
		// code 111.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
		// Cancelled or failed results are dropped, and nothing is forwarded when no fragment is
		// shown.
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK && fragment != null)
			fragment.onActivityResult(111, resultCode, data);
	}
}
