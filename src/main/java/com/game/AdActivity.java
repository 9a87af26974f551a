/*
 * Builds the ad screen from shared state: the text from DescriptionData and the apps from
 * DataStore, each row labelled by AdApp's toString. Tapping a row passes that app's download URL
 * to whatever handles ACTION_VIEW.
 */
package com.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.appdiy.system.pojo.AdApp;
import com.frame.share.DescriptionData;
import com.game.store.DataStore;

import java.util.List;

/**
 * The ad screen: DescriptionData's text and the ad apps; choosing one opens its download address.
 */
public class AdActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered so that DataStore.exit can finish this screen together with the others.
		DataStore.getInstance().addToRunningList(AdActivity.this);
		
		setContentView(R.layout.ad);
		
		TextView description = findViewById(R.id.description);
		description.setText(DescriptionData.getInstance().getDescription());
		
		// Final so the click listener can use it; the adapter shows this same list, so a row's
		// position indexes its AdApp directly.
		final List<AdApp> adAppList = DataStore.getInstance().getAdAppList();
		ListView adAppListView = findViewById(R.id.adAppList);
		adAppListView.setAdapter(new ArrayAdapter<AdApp>(this, android.R.layout.simple_list_item_1, adAppList));
		adAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adAppList.get(position).getDownloadUrl())));
			}
		});
	}
}
