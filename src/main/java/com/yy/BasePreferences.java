/*
 * Stores app-wide settings and session data as key-value pairs in the application's default shared
 * preferences. A lazily created shared instance reaches those preferences through a context taken
 * from BaseApplication on first use. Each setter opens a fresh editor, writes one key and commits
 * synchronously, and all but setThreeOpenId return whether the commit succeeded. Getters fall back
 * to a fixed default when a key is absent: empty strings, -1 for numbers, and false or true for
 * flags depending on the setting.
 */
package com.yy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.yy.util.date.DateUtils;

public class BasePreferences {
	/**
	 * Created on the first getInstance call; the constructor is public, so other instances may
	 * exist, but they all read and write the same preferences file.
	 */
	private static BasePreferences instance;

	/**
	 * Static, so every instance shares it, and it is filled once from BaseApplication.getInstance.
	 */
	private static Context mContext;
	
	private final String TAG_SESSIONID="sessionid";
	private final String TAG_IS_APP_CRASH = "isAppCrash";
	private final String TAG_IS_START_FIRST = "isStartFirst";
	private final String TAG_FORK_PROCESS_PID = "forkProcessPid";
	private final String TAG_NOTIFICATION_RING_TONE = "ringTone";
	private final String TAG_NOTIFICATION_NEW_MAIL_VIBRATE = "newMailVibrate";
	private final String TAG_UNIQUEID = "uniqueId";
	private final String TAG_USER_TOKEN = "userToken";
	private final String TAG_USER_ID = "userId";
	private final String TAG_SCREENWIDTH = "screenWidth";
	private final String TAG_SCREENHEIGHT = "screenHeight";
	private final String TAG_HASALIPAY = "hasAlipay";
	private final String TAG_RUNNINGFOREGROUND = "isRunningForeground";
	
	private final String TAG_GENDER = "tag_gender";
	private final String TAG_ISTanchu = "is_tanchu";
	private final String THREE_OPENID = "openid_three";

	public BasePreferences() {
	}

	public static BasePreferences getInstance() {
		if (instance == null) {
			instance = new BasePreferences();
		}
		return instance;
	}

	private Context getContext() {
		if (mContext == null) {
			mContext = BaseApplication.getInstance();
		}
		return mContext;
	}

	/**
	 * Each call returns a new editor; a value put on it is saved only when commit is called on
	 * that same editor.
	 */
	private SharedPreferences.Editor getEditor() {
		return getPreferences().edit();
	}

	/**
	 * All keys in this class live in the app's default preferences file, so any other code using
	 * that file sees them and can overwrite them.
	 */
	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getContext());
	}

	
	public String getThreeOpenId(){
		return getPreferences().getString(THREE_OPENID, "");
	}
	
	public void setThreeOpenId(String openid){
        SharedPreferences.Editor editor = getEditor();
        editor.putString(THREE_OPENID, openid);
        // The commit result is dropped, so callers cannot learn whether the openid was saved.
        editor.commit();
	}
	
	/**
	 * store sessionid
	 * @param sessionid
	 * @return
	 */
	public boolean setSessionId(String sessionid){
		SharedPreferences.Editor editor = getEditor();
		editor.putString(TAG_SESSIONID, sessionid);
		// commit writes to persistent storage before returning and gives false if the write
		// failed.
		return editor.commit();
	}
	/**
	 * get sessionid
	 * @return
	 */
	public String getSessionId(){
		return getPreferences().getString(TAG_SESSIONID, "");
	}
	
	/**
	 * store userToken
	 * @param userToken
	 * @return
	 */
	public boolean setUserToken(String userToken){
		SharedPreferences.Editor editor = getEditor();
		editor.putString(TAG_USER_TOKEN, userToken);
		return editor.commit();
	}
	/**
	 * get userToken
	 * @return
	 */
	public String getUserToken(){
		return getPreferences().getString(TAG_USER_TOKEN, "");
	}
	
	public boolean isAppCrash() {
		return getPreferences().getBoolean(TAG_IS_APP_CRASH, false);
	}
	public boolean setAppCrash(boolean isAppCrash) {
		return getEditor().putBoolean(TAG_IS_APP_CRASH, isAppCrash).commit();
	}

	public boolean isStartFirst() {
		// Defaults to true, so a fresh install reads as a first start until setStartFirst(false)
		// is committed.
		return getPreferences().getBoolean(TAG_IS_START_FIRST, true);
	}

	public boolean setStartFirst(boolean isStartFirst) {
		return getEditor().putBoolean(TAG_IS_START_FIRST, isStartFirst)
				.commit();
	}

	public int getForkProcessPid() {
		// Returns -1 while no pid has been stored.
		return getPreferences().getInt(TAG_FORK_PROCESS_PID, -1);
	}

	public boolean setForkProcessPid(int forkProcessPid) {
		return getEditor().putInt(TAG_FORK_PROCESS_PID, forkProcessPid)
				.commit();
	}
	
	/**
	 * 获取铃声
	 * @return
	 */
	public boolean isRingTone() {
		SharedPreferences preference = getPreferences();
		// With no preferences object this returns false, not the default of true used when the key
		// is merely missing.
		return preference != null ? preference.getBoolean(TAG_NOTIFICATION_RING_TONE, true) : false;
	}

	public boolean setRingTone(boolean isRingTone) {
		SharedPreferences.Editor editor = getEditor();
		return editor != null ? editor.putBoolean(TAG_NOTIFICATION_RING_TONE, isRingTone).commit() : false;
	}

	public boolean isNewMailVibrate() {
		SharedPreferences preference = getPreferences();
		return preference != null ? preference.getBoolean(TAG_NOTIFICATION_NEW_MAIL_VIBRATE, true) : false;
	}

	public boolean setNewMailVibrate(boolean isNewMailVibrate) {
		SharedPreferences.Editor editor = getEditor();
		return editor != null ? editor.putBoolean(TAG_NOTIFICATION_NEW_MAIL_VIBRATE, isNewMailVibrate).commit() : false;
	}
	
	public boolean isRunningForeground(){
		SharedPreferences preference = getPreferences();
		return preference != null ? preference.getBoolean(TAG_RUNNINGFOREGROUND, false) : false;
	}
	
	public boolean setRunningForeground(boolean isRunningForeground){
		SharedPreferences.Editor editor = getEditor();
		return editor != null ? editor.putBoolean(TAG_RUNNINGFOREGROUND, isRunningForeground).commit() : false;
	}
	
	public String getUniqueId(){
		SharedPreferences preference = getPreferences();
		// An absent key and a null preferences object both give an empty string.
		return preference != null ? preference.getString(TAG_UNIQUEID, "") : "";
	}
	public boolean setUniqueId(String uniqueId){
		SharedPreferences.Editor editor = getEditor();
		return editor != null ? editor.putString(TAG_UNIQUEID, uniqueId).commit() : false;
	}
	
	/**
	 * store userid
	 * @param userId
	 * @return
	 */
	public boolean setUserId(String userId){
		SharedPreferences.Editor editor = getEditor();
		editor.putString(TAG_USER_ID, userId);
		return editor.commit();
	}
	/**
	 * get userid
	 * @return
	 */
	public String getUserId(){
		return getPreferences().getString(TAG_USER_ID, "");
	}
	
	public int getScreenWidth(){
		// Returns -1 when no width has been stored yet.
		return getPreferences().getInt(TAG_SCREENWIDTH, -1);
	}
	
	public boolean setScreenWidth(int screenWidth){
		return getEditor().putInt(TAG_SCREENWIDTH, screenWidth).commit();
	}
	
	public int getScreenHeight(){
		return getPreferences().getInt(TAG_SCREENHEIGHT, -1);
	}
	
	public boolean setScreenHeight(int screenHeight){
		return getEditor().putInt(TAG_SCREENHEIGHT, screenHeight).commit();
	}
	
	/**
	 * 是否拥有支付宝支付权限
	 * @return
	 */
	public boolean hasAlipay(){
		return getPreferences().getBoolean(TAG_HASALIPAY, false);
	}
	
	public boolean setAlipay(boolean flag){
		return getEditor().putBoolean(TAG_HASALIPAY, flag).commit();
	}

	/**
	 * 记录前一次的ums时间
	 */
	private final String UMS_PREVIOUS_TIME = "ums_pre_time";
	public boolean setUmsPreTime(String nowTime) {
		SharedPreferences.Editor editor = getEditor();
		// Returns false without writing when no editor is available.
		return editor != null ? editor.putString(UMS_PREVIOUS_TIME, nowTime)
				.commit() : false;
	}

	public String getUmsPreTime() {
		SharedPreferences preference = getPreferences();
		return preference != null ? preference
				.getString(UMS_PREVIOUS_TIME, "") : "";
	}

	/**
	 * 性别
	 * @return
	 */
	public int getGender(){
		// Returns -1 when no gender has been saved.
		return getPreferences().getInt(TAG_GENDER, -1);
	}
	
	public boolean setGender(int value){
		return getEditor().putInt(TAG_GENDER, value).commit();
	}
	
	/**
	 * 是否弹出
	 * @return
	 */
	public String IsTanchu(){
		// The flag is kept as a string, and an empty result means it was never set.
		return getPreferences().getString(TAG_ISTanchu, "");
	}
	
	public boolean setIsTanchu(String value){
		return getEditor().putString(TAG_ISTanchu, value).commit();
	}
	/**
	 * 是否弹出
	 * @return
	 */
	private final String TAG_ISTanchu2="is_tanchu2";
	public String IsTanchu2(){
		return getPreferences().getString(TAG_ISTanchu2, "");
	}
	
	public boolean setIsTanchu2(String value){
		return getEditor().putString(TAG_ISTanchu2, value).commit();
	}
	
	//addseeme
	
	private final String HASSEEME="SEEME_FLAG";
	public String getHasSeeMe() {
		return getPreferences().getString(HASSEEME, "");
	}
	
	public boolean setHasSeeMe(String uid){
		// Stores the given uid under the flag key, replacing any earlier one.
		return getEditor().putString(HASSEEME, uid).commit();
	}
	
	
	/**
	 * 记录当日首次对话弹窗提醒
	 */
	private final String FDTT_SHOW_FLAG = "FDTT_SHOW_FLAG";
	public String getFDTTShowFlag() {
		return getPreferences().getString(FDTT_SHOW_FLAG, "");
	}
	
	public boolean setFDTTShowFlag(String uid){
		SharedPreferences.Editor editor = getEditor();
		// The stored value is uid followed directly by today's date in yyyy-MM-dd form, so it
		// matches uid plus the current date only on the day it was written; on later days the same
		// uid no longer matches.
		String flagStr = uid + DateUtils.getNowDateFormat("yyyy-MM-dd");
		return editor.putString(FDTT_SHOW_FLAG, flagStr).commit();
	}
	
}
