/*
 * Dating list rows with no user; the answer button stays hidden until a click handler is set.
 */
package com.app.ui.adapter;

import java.util.List;

import com.app.model.Dating;

/**
 * 我发布的约会列表(同 TA 的约会行, 没有按钮)
 */
public class MyDatingListAdapter extends TaDatingListAdapter {

	public MyDatingListAdapter(List<Dating> list) {
		super(list, null);
	}
}
