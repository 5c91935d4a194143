/*
 * Callback that receives a BDLocation from the Baidu location library.
 */
package com.yy.listener;

import com.baidu.location.BDLocation;

public interface LocationUpdate {
	void update(BDLocation location);
}
