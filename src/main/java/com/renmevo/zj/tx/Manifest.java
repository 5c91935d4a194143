/*
 * Holds custom permission names as string constants so code can refer to them.
 */
package com.renmevo.zj.tx;

public final class Manifest {
	public static final class permission {
		public static final String DEVICE_STATE = "com.ut.permission.DEVICE_STATE";
		public static final String JPUSH_MESSAGE = "com.renmevo.yyhl.permission.JPUSH_MESSAGE";
	}
}
