/*
 * Shows a fixed list of movie titles from a string array resource. Tapping one opens
 * PublishYuehuiThememDetailActivity with the incoming Label as "object" and, as "content", a new
 * Movie built from the tapped title and that label's image URL. The "from" extra is passed on only
 * when the launching intent carried it, and this screen finishes right after starting the publish
 * page.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.R;
import com.app.model.Label;
import com.app.model.Movie;
import com.app.ui.YYBaseActivity;
import com.yy.ui.fragment.ActionBarFragment;

/**
 * 约电影选电影: extras "object"(Label), "from"; 选中后打开发布页("object", "content" 为电影, 有 "from" 才传)，
 * 发布页已在栈里时回到它(onNewIntent)
 */
public class YuehuiMovieListActivity extends YYBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The same array the adapter shows, so a click position indexes it directly.
	 */
	private String[] titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_list_layout);
		ActionBarFragment actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar);
		actionBar.setTitleName("选择电影");
		actionBar.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titles = getResources().getStringArray(R.array.yuehui_movie_list);
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Read at click time rather than in onCreate; the Label has to be present, because its
		// image URL is reused as the movie's picture.
		Label label = (Label) getIntent().getSerializableExtra("object");
		// CLEAR_TOP together with SINGLE_TOP makes an existing publish page in the task receive
		// this intent instead of a new copy being stacked on top.
		Intent intent = new Intent(this, PublishYuehuiThememDetailActivity.class).putExtra("object", label)
				.putExtra("content", new Movie(titles[position], label.getImgUrl()))
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (getIntent().hasExtra("from")) {
			intent.putExtra("from", getIntent().getStringExtra("from"));
		}
		startActivity(intent);
		finish();
	}
}
