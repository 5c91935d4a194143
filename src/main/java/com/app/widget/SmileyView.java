/*
 * Shows a seven-column grid of emoji and inserts the tapped one into the bound EditText at its
 * cursor. With no EditText bound, taps do nothing.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

/**
 * 表情面板: 点一个表情插入到绑定的输入框光标处
 */
public class SmileyView extends GridView implements AdapterView.OnItemClickListener {

	private static final String[] SMILEYS = { "😀", "😂", "😊", "😍", "😘", "😜", "😎", "😢", "😭", "😡", "😱",
			"😴", "👍", "👏", "🙏", "💪", "🌹", "❤", "💔", "🎉", "☕" };

	private EditText mEditText;

	public SmileyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(7);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, SMILEYS));
		setOnItemClickListener(this);
	}

	public void bindEditText(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mEditText != null) {
			// getSelectionStart returns -1 when the field has no cursor, so the clamp inserts at
			// the start. A selected range is kept, and the emoji goes in before it.
			int start = Math.max(mEditText.getSelectionStart(), 0);
			mEditText.getText().insert(start, SMILEYS[position]);
		}
	}
}
