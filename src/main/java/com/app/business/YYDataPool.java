/*
 * Loads lookup tables from string-array resources once into a lazily created singleton. Each
 * "id|name" entry becomes an IdNamePair. Cities stay as raw strings and are filtered by province
 * prefix on every call. Name lookups fall back to the key itself.
 */
package com.app.business;

import android.content.Context;
import android.content.res.Resources;

import com.app.R;
import com.app.model.IdNamePair;
import com.yy.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据字典: 省市、星座、兴趣 (res/values/arrays_datapool.xml)
 */
public class YYDataPool {
	private static YYDataPool instance;

	private ArrayList<IdNamePair> provinces;
	private ArrayList<IdNamePair> constellations;
	private ArrayList<IdNamePair> interests;
	private String[] citys;

	private YYDataPool(Resources res) {
		// An empty prefix accepts every entry.
		provinces = getPairs(res.getStringArray(R.array.datapool_provinces), "");
		constellations = getPairs(res.getStringArray(R.array.datapool_constellations), "");
		interests = getPairs(res.getStringArray(R.array.datapool_interests), "");
		citys = res.getStringArray(R.array.datapool_citys);
	}

	public static YYDataPool getInstance() {
		return getInstance(BaseApplication.getInstance());
	}

	public static synchronized YYDataPool getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's resources are used; a context passed later is ignored.
			instance = new YYDataPool(context.getResources());
		}
		return instance;
	}

	/** 以prefix开头的"id|名称"条目 */
	private static ArrayList<IdNamePair> getPairs(String[] items, String prefix) {
		ArrayList<IdNamePair> list = new ArrayList<IdNamePair>();
		for (String item : items) {
			if (item.startsWith(prefix)) {
				// Example: with prefix "11|", the entry "11|1101|X" becomes id 1101, name X. An
				// entry without '|' throws.
				String[] kv = item.substring(prefix.length()).split("\\|");
				IdNamePair pair = new IdNamePair();
				pair.setId(kv[0]);
				pair.setName(kv[1]);
				list.add(pair);
			}
		}
		return list;
	}

	public ArrayList<IdNamePair> getProvinces() {
		return provinces;
	}

	public ArrayList<IdNamePair> getCitys(String provinceId) {
		// Builds a new list on every call by scanning all city entries.
		return getPairs(citys, provinceId + "|");
	}

	public ArrayList<IdNamePair> getConstellationsList() {
		return constellations;
	}

	public ArrayList<IdNamePair> getInterest() {
		return interests;
	}

	/** key对应的名称, 找不到时就是key本身 */
	public String getKvsName(List<IdNamePair> kvs, String key) {
		for (IdNamePair pair : kvs) {
			if (pair.getId().equals(key)) {
				return pair.getName();
			}
		}
		return key;
	}

	public List<String> getKvsNames(List<IdNamePair> kvs, List<String> keys) {
		List<String> names = new ArrayList<String>();
		// Null keys give an empty list; otherwise the names follow the order of the keys.
		if (keys != null) {
			for (String key : keys) {
				names.add(getKvsName(kvs, key));
			}
		}
		return names;
	}
}
