/*
 * Keeps one user's chat data in a local SQLite database through FinalDb. It holds message-box rows
 * (one per peer), chat messages, reply messages, head-menu items, task progress and key/value
 * config rows. The singleton opens a file named from the package name plus a user id, and every
 * method shares the static db handle. Most public methods run their query or write in an AsyncTask
 * or a plain Thread and report back through IGetDBCallBack, ISaveOkListener or IFilterOkListener
 * from onPostExecute. Message-box reads are limited to the current user's id through the ownedUid
 * column. Nested UserBase and Dating objects are written as JSON text columns and rebuilt after
 * reading.
 */
package com.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.app.YYApplication;
import com.app.constants.ConfigConstants;
import com.app.event.RefreshMsgBoxEvent;
import com.app.model.Dating;
import com.app.model.Message;
import com.app.model.MsgBox;
import com.app.model.NewReplyMsg;
import com.app.model.PushMsg;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.db.DBCfg;
import com.app.model.db.DBHeadMenu;
import com.app.model.db.DBTask;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.cache.YYPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.core.AsyncTask;
import com.yy.util.LogUtils;
import com.yy.util.date.DateUtils;
import com.yy.util.db.FinalDb;
import com.yy.util.db.sqlite.DbModel;
import com.yy.util.db.sqlite.SqlBuilder;
import com.yy.util.db.table.TableInfo;
import com.yy.util.file.FileConstants;
import com.yy.util.string.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 优缘数据库
 */
public class RenmeVoDb {

    /** 最后一条消息id */
    private static final String KEY_LAST_MSGID = "lastMsgId_";
    /** 是否已经初始化消息盒子数据,避免重复加载 */
    private static final String KEY_INIT_MSGBOX = "isInitMsgBox";

    /** 登陆时间 */
    private static final String KEY_LOGIN_TIME = "loginTime";

    /** 是否第一次显示诚信服务弹窗 */
    private static final String KEY_SHOW_GOOD_FAITH_SERVICE = "isShowGoodFaithService";

    /**
     * Lazily created by the getInstance overloads and reset to null by clearDbInstance, so the
     * next getInstance opens a database for whichever user id is current at that moment.
     */
    private static RenmeVoDb instance;
    /**
     * Static and shared by all instances. Each constructor call replaces it, so building a second
     * RenmeVoDb switches every caller to the new file.
     */
    private static FinalDb db;
    /** 数据库Name，FinalDb可以根据dbName判断是否多用户 */
    private String dbName = "";

    /**
     * Passed to FinalDb.create together with dbUpdateListener; onUpgrade receives the old and new
     * versions and drops every table instead of migrating, so raising this number discards all
     * cached rows.
     */
    private int version = 50020803;

    /**
     * Synchronized so two threads cannot build two instances, which would otherwise each replace
     * the static db. The context is used only on the first call; later calls ignore it.
     */
    public static synchronized RenmeVoDb getInstance(Context context) {
        if (instance == null) {
            instance = new RenmeVoDb(context);
        }
        return instance;
    }

    /**
     * Same lazy creation as the overload above, using the application object as the context, so it
     * can be called where no Context is at hand.
     */
    public static synchronized RenmeVoDb getInstance() {
        if (instance == null) {
            instance = new RenmeVoDb(YYApplication.getInstance());
        }
        return instance;
    }

    public static void clearDbInstance() {
        try {
            // getInstance() creates an instance if none exists, which guarantees that both
            // instance and db are non-null before clearDaoMap reads instance.dbName. Any exception
            // is only printed, and instance may then stay set.
            RenmeVoDb yydDb = RenmeVoDb.getInstance();
            db.clearDaoMap(instance.dbName);
            yydDb.dbName = null;
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a version change by wiping the schema: it lists every table in sqlite_master and
     * drops each one. The db parameter shadows the static field, so these statements run on the
     * database being upgraded.
     */
    private FinalDb.DbUpdateListener dbUpdateListener = new FinalDb.DbUpdateListener() {

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Cursor cursor = null;
            if (LogUtils.DEBUG) {
                LogUtils.e("onUpgrade oldVersion " + oldVersion + ", newVersion " + newVersion);
            }
            try {

                if (db != null) {
                    // sqlite_sequence is SQLite's own bookkeeping table for AUTOINCREMENT and
                    // cannot be dropped, so it is left out of the list.
                    cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'", null);
                }
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (db != null) {
                            db.execSQL("DROP TABLE " + cursor.getString(0)); // 删除数据表
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the file name in three steps. It starts from the YYPreferences user id, replaces that
     * with the cached User's id when one is present and non-empty, and falls back to
     * ConfigConstants.umsAppName if the result is empty. With package "p" and id "42" the file is
     * "p42.db".
     */
    public RenmeVoDb(Context context) {

        dbName = createDbName(context, YYPreferences.getInstance().getUserId());
        if (LogUtils.DEBUG) {
            LogUtils.v("数据库名称：getCurrentMemberId " + " " + dbName);
        }
        YYApplication application = YYApplication.getInstance();
        if (application != null) {
            User member = application.getCurrentUser();// user对象只读本地缓存的

            if (member != null && !StringUtils.isEmpty(member.getId())) {
                dbName = createDbName(context, member.getId());
                if (LogUtils.DEBUG) {
                    LogUtils.v("数据库名称：getCurrentMember id " + " " + dbName);
                }
            }
        }
        if (StringUtils.isEmpty(dbName)) {
            dbName = ConfigConstants.umsAppName;
        }
        // The file goes to the external storage directory under FileConstants.RESOURCE_DIRECTORY
        // when the config flag is set or internal memory is reported full. Otherwise it goes to
        // the default internal location. Both calls pass the same version and upgrade listener.
        if (ConfigConstants.IS_DB_TO_SDCARD || Tools.isInternalMemoryFull(context, false)) {
            // 数据库保存到SD卡
            db = FinalDb.create(context, Environment.getExternalStorageDirectory().getPath() + FileConstants.RESOURCE_DIRECTORY, dbName + ".db", true, version,
                    dbUpdateListener);
        } else {
            db = FinalDb.create(context, dbName + ".db", LogUtils.DEBUG, version, dbUpdateListener);
        }
        if (LogUtils.DEBUG) {
            LogUtils.d("isInternalMemoryFull RenmeVoDb db path " + db.getPath());
        }
    }

    /**
     * 根据包名和用户id生成数据库名
     */
    private String createDbName(Context context, String uid) {
        // Concatenates with no separator, so the id is appended directly to the package name.
        return context.getPackageName() + uid;
    }

    public String getCurrentUserId() {
        // Read live from YYPreferences on every call. Every ownedUid filter and owner check in
        // this class uses this value, not the id that was used to name the open file.
        return YYPreferences.getInstance().getUserId();

    }

    /** 转义SQL字符串中的单引号 */
    private static String sqlEscape(String value) {
        // Doubles each single quote so the value can sit inside a '...' SQL literal; for example
        // O'Neil becomes O''Neil. A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /* 消息盒子处理 START */
    public void saveMessageBoxAsync(List<MsgBox> listMessageBox) {
        // Saves with no completion listener.
        saveMessageBoxAsync(listMessageBox, null);
    }

    /**
     * Runs saveMessageBox off the calling thread, then calls onSaveOk from onPostExecute. The
     * listener fires even when every box in the list was skipped.
     */
    public void saveMessageBoxAsync(final List<MsgBox> listMessageBox, final ISaveOkListener listener) {
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                saveMessageBox(listMessageBox);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (listener != null) {
                    listener.onSaveOk();
                }
            }

        }.execute();
    }

    /**
     * Writes each box as one row per peer. It skips null boxes, boxes with no UserBase, and boxes
     * whose ownedUid is not the current user. Each written box gets its time normalized, the peer
     * id set as uid, and the peer stored as JSON, and is then upserted with the peer id as the
     * key, so a newer box for the same peer replaces the older row.
     */
    public void saveMessageBox(List<MsgBox> listMessageBox) {
        String currentUid = getCurrentUserId();
        for (MsgBox messageBox : listMessageBox) {
            if (messageBox != null) {
                UserBase member = messageBox.getUserBase();
                if (member != null) {
                    if (!currentUid.equals(messageBox.getOwnedUid())) {
                        // 保存的消息不是属于当前登录用户的（再次检查,避免保存错误数据）
                        if (LogUtils.DEBUG) {
                            LogUtils.w("saveMessageBox 消息OwnedUid=" + messageBox.getOwnedUid() + ",不是属于当前登录用户currentUid=" + currentUid);
                        }
                        continue;
                    }
                    String uid = member.getId();
                    String time = messageBox.getTime();
                    if (StringUtils.isEmpty(time)) {
                        // Every stored time uses the minute-precision layout "yyyy-MM-dd HH:mm".
                        // The text comparison in deleteByTime and the "yyyy-MM-dd%" LIKE prefix in
                        // the tonight queries depend on this shared layout.
                        time = DateUtils.getNowDateFormat("yyyy-MM-dd HH:mm");
                    } else {
                        time = DateUtils.getDateFormat(time, "yyyy-MM-dd HH:mm");
                    }
                    messageBox.setTime(time);// 格式转化入库
                    // The peer id is the key that saveOrUpdate looks up here, and the same key is
                    // used by the findById calls in setRead, getMsgBoxId, setShowMsgGuide and
                    // updateMsgBoxOuyFlagAsync.
                    messageBox.setUid(uid);
                    try {
                        Gson gson = new Gson();
                        // Declaring the type as Object makes Gson write the fields of the object's
                        // runtime class. Reading back uses UserBase.class, so the object comes
                        // back as a plain UserBase.
                        Type type = new TypeToken<Object>() {
                        }.getType();
                        String userJson = gson.toJson(member, type);
                        messageBox.setUserJson(userJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // 插入或者更新
                    saveOrUpdate(messageBox, uid, MsgBox.class);

                }
            }
        }
        // The init flag is set once any non-empty list has been passed in, even if every entry was
        // skipped above. saveConfig writes the flag on its own thread.
        if (listMessageBox.size() > 0 && !isInitMsgBox()) {
            // 初始化消息盒子标记 已经执行过了，以后就不用执行了）
            setInitMsgBox(true);
        }

    }

    /**
     * Upserts by primary key: it looks for an existing row with the given id and issues an UPDATE
     * built from entity if one is found, otherwise an INSERT. Within this class only
     * saveMessageBox calls it; the other writes use FinalDb's own saveOrUpdate on db.
     */
    public <T> void saveOrUpdate(Object entity, Object id, Class<T> clazz) {

        // The result of this check is used only in the debug log below.
        boolean isCheck = db.checkTableExist(entity.getClass());
        // 只是打印信息
        if (LogUtils.DEBUG) {
            if (db != null) {
                LogUtils.e(entity + " findAll =======" + db.getPath() + ", checkTableExist " + isCheck);
            }
        }
        T object = db.findById(id, clazz);

        if (object != null) {

            if (object instanceof MsgBox && entity instanceof MsgBox) {
                // Carries a stored ouyFlag of 1 onto the incoming box. A refreshed box that
                // arrives with the flag unset therefore does not clear it; only
                // updateMsgBoxOuyFlagAsync can lower it.
                if (((MsgBox) object).getOuyFlag() == 1) {// 是“缘”的，那么更新后也保持“缘”
                    ((MsgBox) entity).setOuyFlag(1);
                }
            }

            db.exeSqlInfo(SqlBuilder.getUpdateSqlAsSqlInfo(entity));
        } else {

            db.exeSqlInfo(SqlBuilder.buildInsertSql(entity));
        }
    }

    /* 消息盒子 逻辑处理 END */

    /* 聊天消息 逻辑处理 START */

    public static Message msgBoxConvertMessage(MsgBox messageBox) {
        // Turns a box's latest message into a Message for the chat list. Text content gives
        // msgType 1; empty text with an audio URL gives msgType 2; neither gives null. For
        // example, msg "" with audioUrl "a.amr" yields type 2. A null box also yields null.
        Message message = null;
        if (messageBox != null) {
            message = new Message();
            message.setContent(messageBox.getMsg());
            message.setAudioTime(messageBox.getAudioTime());
            message.setAudioUrl(messageBox.getAudioUrl());
            // Reformatting the box time into the minute layout keeps createDate in the same shape
            // as the stored box time.
            message.setCreateDate(DateUtils.getDateFormat(messageBox.getTime(), "yyyy-MM-dd HH:mm"));
            UserBase memberBase = messageBox.getUserBase();
            if (memberBase != null) {
                message.setUid(memberBase.getId());
            }
            if (StringUtils.isEmpty(message.getContent())) {
                if (StringUtils.isEmpty(message.getAudioUrl())) {
                    message = null;
                } else {
                    message.setMsgType(2);
                }
            } else {
                // 默认文本消息
                message.setMsgType(1);
            }
        }
        return message;
    }

    /** 约会对象转json文本 */
    private void messageObjToJson(Message message) {
        // Must run before a Message is saved so its Dating survives the round trip as
        // datingMsgJson text. A message without a Dating is left unchanged, and a Gson failure is
        // only printed.
        Dating dating = message.getDating();
        if (dating != null) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<Object>() {
                }.getType();
                String datingJson = gson.toJson(dating, type);
                message.setDatingMsgJson(datingJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 约会json文本转对象 */
    private void messageJsonToObj(Gson gson, Message message) {
        // The reverse of messageObjToJson, using one Gson passed in by the caller so a whole list
        // shares it. A parse exception is not caught here; it reaches the caller's try block,
        // where getUserMsgList turns it into a null result for the entire page.
        String datingJson = message.getDatingMsgJson();
        if (!StringUtils.isEmpty(datingJson)) {
            Dating dating = gson.fromJson(datingJson, Dating.class);
            message.setDating(dating);
        }
    }

    public void clearLocalMessage() {
        // Deletes every Message row flagged isLocationText=1 for all peers, off the calling
        // thread. Errors are logged, and there is no completion callback.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    db.deleteByWhere(Message.class, "isLocationText=1");
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }
        }.execute();
    }

    public void saveMessage(Message message) {
        // Saves with no completion listener.
        saveMessage(message, null);
    }

    public void saveMessage(final Message message, final ISaveOkListener listener) {
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (message != null) {
                    Message tempMsg = null;
                    try {
                        // The clone keeps the JSON and sendType changes below off the caller's
                        // object. If clone throws or returns null, the original object is saved
                        // and modified instead.
                        tempMsg = message.clone();
                    } catch (Exception e) {
                        tempMsg = message;
                    }
                    if (tempMsg == null) {
                        tempMsg = message;
                    }
                    messageObjToJson(tempMsg);
                    // Every message saved through this method is stored with sendType 2, whatever
                    // value the caller set.
                    tempMsg.setSendType(2);
                    db.saveOrUpdate(tempMsg, tempMsg.getUid(), Message.class);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (listener != null) {
                    listener.onSaveOk();
                }
            }

        }.execute();
    }

    /**
     * Does nothing, not even the callback, when member is null. Otherwise it saves each message
     * under member's id, first storing lastMsgId under "lastMsgId_" plus that id for getLastMsgId
     * to return. The id and the messages are written only when the list is non-empty, but the
     * listener still fires when it is empty.
     */
    public void saveMsg(final UserBase member, final String lastMsgId, final ArrayList<Message> listMessage, final ISaveOkListener listener) {

        if (member != null) {
            new AsyncTask<Void, Void, Object>() {

                @Override
                protected Void doInBackground(Void... params) {
                    if (listMessage != null && listMessage.size() > 0) {
                        // 保存下最后一条的id用于判断增量位置
                        String memberId = member.getId();
                        saveConfig(KEY_LAST_MSGID + memberId, lastMsgId);
                        for (Message message : listMessage) {
                            if (message != null) {
                                // Overwrites each message's uid with the member id, so the batch
                                // is filed under that peer whatever uid it arrived with.
                                message.setUid(memberId);
                                messageObjToJson(message);
                                db.saveOrUpdate(message, memberId, Message.class);
                            }
                        }

                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    if (listener != null) {
                        listener.onSaveOk();
                    }
                }

            }.execute();
        }
    }

    /**
     * Pages through one peer's chat, excluding isLocationText=1 rows. index is 1-based. The inner
     * query takes the page newest-first and the outer query re-sorts it oldest-first. For example,
     * index 2 and size 20 gives offset 20, limit 20: the 21st to 40th newest messages, returned in
     * time order.
     */
    public void getUserMsgList(final String memberId, final int index, final int size, final IGetDBCallBack<List<Message>> listener) {
        new AsyncTask<Void, Void, List<Message>>() {
            @Override
            protected List<Message> doInBackground(Void... params) {
                List<Message> list = null;
                try {
                    list = db.findAllBySql(Message.class,
                            String.format("SELECT * FROM (SELECT * FROM " + TableInfo.get(Message.class).getTableName()
                                    + " WHERE uid='%s' and isLocationText!=1 ORDER BY createDate desc limit %d,%d) ORDER BY createDate", sqlEscape(memberId), //
                                    (index - 1) * size, size));
                    if (LogUtils.DEBUG) {
                        LogUtils.e("getUserMsgList获取会员：" + memberId + "的聊天记录list size " + (list != null ? list.size() : 0));
                    }
                    if (list != null && list.size() > 0) {
                        Gson gson = new Gson();
                        for (Message msg : list) {
                            messageJsonToObj(gson, msg);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a bad Dating JSON in one row, discards the whole page
                    // and delivers null.
                    e.printStackTrace();
                    list = null;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Message> result) {
                // The listener is called without a null check, so callers must supply one.
                listener.callBack(result);
            }

        }.execute();
    }

    /**
     * 更新消息发送状态
     */
    public void setMsgSendType(final String msgId, final int sendType) {
        // Runs on its own thread and gives no result. A message saved through the asynchronous
        // saveMessage may not be written yet, so a miss is retried once after two seconds; if the
        // row is still missing, nothing is updated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = db.findById(msgId, Message.class);
                if (LogUtils.DEBUG) {
                    LogUtils.e("更新数据库消息发送状态setSendType " + message + ", msgId " + msgId + ", sendType " + sendType);
                }
                if (message == null) {
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    message = db.findById(msgId, Message.class);
                }
                if (message != null) {
                    message.setSendType(sendType);
                    db.update(message);
                }

            }
        }).start();
    }

    public void getSayHelloMsgUnreadCount(final IGetDBCallBack<Integer> listener) {
        // Counts the current user's unread boxes of type 2, the same set that sayHelloMsgFilter
        // marks as read.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int count = getMsgBoxTotalCount("isRead=0 and type=2");
                return count;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener != null) {
                    listener.callBack(result);
                }
            }

        }.execute();
    }

    public void getNotImgMsgUnreadCount(final IGetDBCallBack<Integer> listener) {
        // Counts unread boxes flagged noHeadImg=1, matching the set cleared by noHeadImgMsgFilter.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int count = getMsgBoxTotalCount("noHeadImg=1 and isRead=0");
                return count;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener != null) {
                    listener.callBack(result);
                }
            }

        }.execute();
    }

    public void getDiffProvincesMsgUnreadCount(final IGetDBCallBack<Integer> listener) {
        // Counts unread boxes flagged diffProvinces=1, matching the set cleared by
        // diffProvincesMsgFilter.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int count = getMsgBoxTotalCount("diffProvinces=1 and isRead=0");
                return count;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener != null) {
                    listener.callBack(result);
                }
            }

        }.execute();
    }

    public void getNoConformAgeMsgUnreadCount(final IGetDBCallBack<Integer> listener) {
        // Counts unread boxes flagged noConformAge=1, matching the set cleared by
        // noConformAgeMsgFilter.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int count = getMsgBoxTotalCount("noConformAge=1 and isRead=0");
                return count;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener != null) {
                    listener.callBack(result);
                }
            }

        }.execute();
    }

    public void getNoVerifyIdentityMsgUnreadCount(final IGetDBCallBack<Integer> listener) {
        // Counts unread boxes flagged noVerifyIdentity=1, matching the set cleared by
        // noVerifyIdentityMsgFilter.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int count = getMsgBoxTotalCount("noVerifyIdentity=1 and isRead=0");
                return count;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener != null) {
                    listener.callBack(result);
                }
            }

        }.execute();
    }

    /**
     * 所有 消息盒子 打招呼消息数量
     */
    public void getAllSayHelloMsgCount(final IGetDBCallBack<Integer> listener) {
        // Counts type-2 boxes whether read or not. Together with getOrdinaryMsgCount it splits the
        // current user's total by type.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int count = getMsgBoxTotalCount("type=2");

                return count;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener != null) {
                    listener.callBack(result);
                }
            }

        }.execute();
    }

    /** 未读普通消息数量 */
    public void getOrdinaryMsgUnreadCount(final IGetDBCallBack<Integer> listener) {
        // Counts unread boxes of any type except 2; added to getSayHelloMsgUnreadCount it gives
        // getAllUnreadMsgBoxCount's total.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int count = getMsgBoxTotalCount("isRead=0 and type!=2");
                return count;

            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener != null) {
                    listener.callBack(result);
                }
            }

        }.execute();
    }

    /**
     * 其他消息（非打招呼消息）
     * 
     */
    public void getOrdinaryMsgCount(final IGetDBCallBack<Integer> listener) {
        // Counts every box of the current user whose type is not 2, read or unread.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int count = getMsgBoxTotalCount("type!=2");
                return count;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener != null) {
                    listener.callBack(result);
                }
            }

        }.execute();
    }

    /** 未读消息盒子总数量 */
    public void getAllUnreadMsgBoxCount(final IGetDBCallBack<Integer> listener) {
        // Counts all unread boxes for the current user. Unlike the counters above, this one calls
        // the listener without a null check, so a listener is required.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int count = getMsgBoxTotalCount("isRead=0");
                return count;
            }

            @Override
            protected void onPostExecute(Integer result) {
                listener.callBack(result);
            }

        }.execute();
    }

    /**
     * Shared counter for the wrappers above. The where fragment is added after the owner filter
     * with AND, so "isRead=0" becomes: select count(*) from <table> where ownedUid='<uid>' and
     * isRead=0. The fragment is inserted as raw SQL. Any failure returns 0, the same as an empty
     * table.
     */
    private int getMsgBoxTotalCount(String where) {
        int count = 0;
        try {
            String currentUid = getCurrentUserId();
            DbModel dbm = db.findDbModelBySQL(String.format("select count(*) from " + TableInfo.get(MsgBox.class).getTableName() + " where ownedUid='%s' and %s", currentUid, where));
            if (dbm != null) {
                // DbModel names the column by its expression text, so the key read here has to be
                // the literal "count(*)".
                count = dbm.getInt("count(*)");
            }
        } catch (Exception e) {
            // 查询失败时返回0
        }
        return count;
    }

    public void getAllSayHelloMsgList(final int index, final int size, final IGetDBCallBack<List<MsgBox>> listener) {
        // The user id is read on the calling thread before the task starts, so a user switch
        // during the query does not change which owner is filtered.
        final String currentUid = getCurrentUserId();
        new AsyncTask<Void, Void, List<MsgBox>>() {
            @Override
            protected List<MsgBox> doInBackground(Void... params) {
                try {
                    // ORDER BY isRead, time desc puts unread rows (0) first and, within each
                    // group, the newest first. The outer LIMIT then takes page index at
                    // (index-1)*size; for example, index 1 and size 10 is limit 0,10.
                    List<MsgBox> list = db.findAllBySql(MsgBox.class, String.format("SELECT * FROM (SELECT * FROM " + TableInfo.get(MsgBox.class).getTableName()
                            + " WHERE type=2 and ownedUid='%s' ORDER BY isRead, time desc) limit %d,%d", currentUid, (index - 1) * size, size));
                    if (list != null && list.size() > 0) {
                        Gson gson = new Gson();
                        for (MsgBox msgbox : list) {
                            String userJson = msgbox.getUserJson();
                            if (!StringUtils.isEmpty(userJson)) {
                                UserBase member = gson.fromJson(userJson, UserBase.class);
                                msgbox.setUserBase(member);
                            }
                        }
                        // Each row's UserBase is rebuilt from its stored JSON before returning. An
                        // empty page or a failure yields null, not an empty list.
                        return list;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<MsgBox> result) {
                listener.callBack(result);
            }

        }.execute();
    }

    /**
     * Same paging and ordering as getAllSayHelloMsgList, but for every type except 2.
     */
    public void getAllOrdinaryMsgList(final int index, final int size, final IGetDBCallBack<List<MsgBox>> listener) {
        final String currentUid = getCurrentUserId();
        new AsyncTask<Void, Void, List<MsgBox>>() {
            @Override
            protected List<MsgBox> doInBackground(Void... params) {
                try {
                    List<MsgBox> list = db.findAllBySql(MsgBox.class, String.format("SELECT * FROM (SELECT * FROM " + TableInfo.get(MsgBox.class).getTableName()
                            + " WHERE type!=2 and ownedUid='%s' ORDER BY isRead, time desc) limit %d,%d", currentUid, (index - 1) * size, size));
                    if (list != null && list.size() > 0) {
                        Gson gson = new Gson();
                        for (MsgBox msgbox : list) {
                            String userJson = msgbox.getUserJson();
                            if (!StringUtils.isEmpty(userJson)) {
                                UserBase member = gson.fromJson(userJson, UserBase.class);
                                msgbox.setUserBase(member);
                            }
                        }
                        return list;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<MsgBox> result) {
                listener.callBack(result);
            }

        }.execute();
    }

    /**
     * 消息页面 列表分页加载
     * 
     * @param index
     * @param size
     * @param listener
     */
    public void getAllMsgBoxList(final int index, final int size, final IGetDBCallBack<List<MsgBox>> listener) {
        // Same paging, ordering and JSON rebuild as the typed lists, over all of the current
        // user's boxes regardless of type.
        final String currentUid = getCurrentUserId();
        new AsyncTask<Void, Void, List<MsgBox>>() {
            @Override
            protected List<MsgBox> doInBackground(Void... params) {
                try {
                    List<MsgBox> list = db.findAllBySql(MsgBox.class, String.format("SELECT * FROM (SELECT * FROM " + TableInfo.get(MsgBox.class).getTableName()
                            + " WHERE ownedUid='%s' ORDER BY isRead, time desc) limit %d,%d", currentUid, (index - 1) * size, size));
                    if (list != null && list.size() > 0) {
                        Gson gson = new Gson();
                        for (MsgBox msgbox : list) {
                            String userJson = msgbox.getUserJson();
                            if (!StringUtils.isEmpty(userJson)) {
                                UserBase member = gson.fromJson(userJson, UserBase.class);
                                msgbox.setUserBase(member);
                            }
                        }
                        return list;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<MsgBox> result) {
                listener.callBack(result);
            }

        }.execute();
    }

    public void getMsgBoxTotalCount(final IGetDBCallBack<Integer> listener) {
        // Counts every box owned by the current user. A failure is printed and reported as 0; the
        // listener is required.
        final String currentUid = getCurrentUserId();
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                int count = 0;
                try {
                    DbModel dbm = db.findDbModelBySQL(String.format("select count(*) from " + TableInfo.get(MsgBox.class).getTableName() + " where ownedUid='%s'", currentUid));
                    if (dbm != null) {
                        count = dbm.getInt("count(*)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return count;
            }

            @Override
            protected void onPostExecute(Integer result) {
                listener.callBack(result);
            }

        }.execute();
    }

    public void getTonightMsgBoxList(final int index, final int size, final IGetDBCallBack<List<MsgBox>> listener) {
        // Pages through today's ouyFlag=1 boxes, with unread rows first and then newest first.
        final String currentUid = getCurrentUserId();
        new AsyncTask<Void, Void, List<MsgBox>>() {
            @Override
            protected List<MsgBox> doInBackground(Void... params) {
                try {
                    if (LogUtils.DEBUG) {
                        LogUtils.e("tonight_sql:", String.format("SELECT * FROM (SELECT * FROM " + TableInfo.get(MsgBox.class).getTableName()
                                + " WHERE ouyFlag=1  and ownedUid='%s' ORDER BY isRead,time desc) limit %d,%d", currentUid, (index - 1) * size, size));
                    }
                    String time = DateUtils.getNowDateFormat("yyyy-MM-dd");
                    // Matches today's date as a text prefix of the stored time. This works because
                    // saveMessageBox stores times as "yyyy-MM-dd HH:mm", so any row from today
                    // begins with the "yyyy-MM-dd" string built here.
                    String condition = "ouyFlag=1 and time like '" + time + "%'";
                    List<MsgBox> list = db.findAllBySql(MsgBox.class, String.format("SELECT * FROM (SELECT * FROM " + TableInfo.get(MsgBox.class).getTableName()
                            + " WHERE ownedUid='%s' and " + " %s ORDER BY isRead,time desc) limit %d,%d", currentUid, condition, (index - 1) * size, size));
                    if (list != null && list.size() > 0) {
                        Gson gson = new Gson();
                        for (MsgBox msgbox : list) {
                            String userJson = msgbox.getUserJson();
                            if (!StringUtils.isEmpty(userJson)) {
                                UserBase member = gson.fromJson(userJson, UserBase.class);
                                msgbox.setUserBase(member);
                            }
                        }
                        return list;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<MsgBox> result) {
                listener.callBack(result);
            }

        }.execute();
    }

    public void getTonightMsgBoxTotalCount(final IGetDBCallBack<Integer> listener) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                // Builds the same today-plus-ouyFlag condition as getTonightMsgBoxList so the
                // count and the list agree.
                String time = DateUtils.getNowDateFormat("yyyy-MM-dd");
                if (LogUtils.DEBUG) {
                    LogUtils.e("nowdate", "" + time);
                }
                String condition = "ouyFlag=1 and time like '" + time + "%'";
                return getMsgBoxTotalCount(condition);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener != null) {
                    listener.callBack(result);
                }
            }

        }.execute();
    }

    public void getMsgBoxId(final String uid, final IGetDBCallBack<String> listener) {
        // Looks the box up by peer uid, which is the key it was saved under, and returns its own
        // id. A missing row or a failure yields null.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    MsgBox msgBox = db.findById(uid, MsgBox.class);
                    if (msgBox != null) {
                        // id用uid
                        return msgBox.getId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                listener.callBack(result);
            }

        }.execute();
    }

    /**
     * 打招呼消息过滤
     */
    private void sayHelloMsgFilter(final IFilterOkListener listener) {

        // Marks every unread type-2 box of the current user as read through filterMsg and reports
        // how many were changed.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                Integer filterCount = null;
                try {
                    filterCount = filterMsg("type=2 and isRead=0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return filterCount;
            }

            @Override
            protected void onPostExecute(Integer filterCount) {
                if (listener != null) {
                    listener.onFilterOk(filterCount);
                }
            }

        }.execute();
    }

    /**
     * 没有头像消息过滤
     */
    private void noHeadImgMsgFilter(final IFilterOkListener listener) {

        // Marks every unread noHeadImg=1 box as read and reports the number changed.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                Integer filterCount = null;
                try {
                    filterCount = filterMsg("noHeadImg=1 and isRead=0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return filterCount;
            }

            @Override
            protected void onPostExecute(Integer filterCount) {
                if (listener != null) {
                    listener.onFilterOk(filterCount);
                }
            }

        }.execute();
    }

    /**
     * 异地消息过滤
     */
    private void diffProvincesMsgFilter(final IFilterOkListener listener) {
        // Marks every unread diffProvinces=1 box as read and reports the number changed.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Integer filterCount = null;
                try {
                    filterCount = filterMsg("diffProvinces=1 and isRead=0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return filterCount;
            }

            @Override
            protected void onPostExecute(Integer filterCount) {
                if (listener != null) {
                    listener.onFilterOk(filterCount);
                }
            }

        }.execute();
    }

    /**
     * 年龄不符消息过滤
     */
    private void noConformAgeMsgFilter(final IFilterOkListener listener) {
        // Marks every unread noConformAge=1 box as read and reports the number changed.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Integer filterCount = null;
                try {
                    filterCount = filterMsg("noConformAge=1 and isRead=0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return filterCount;
            }

            @Override
            protected void onPostExecute(Integer filterCount) {
                if (listener != null) {
                    listener.onFilterOk(filterCount);
                }
            }

        }.execute();
    }

    /**
     * 过滤没有实名认证的消息
     */
    private void noVerifyIdentityMsgFilter(final IFilterOkListener listener) {
        // Marks every unread noVerifyIdentity=1 box as read and reports the number changed.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Integer filterCount = null;
                try {
                    filterCount = filterMsg("noVerifyIdentity=1 and isRead=0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return filterCount;
            }

            @Override
            protected void onPostExecute(Integer filterCount) {
                if (listener != null) {
                    listener.onFilterOk(filterCount);
                }
            }

        }.execute();
    }

    /**
     * 全部未读消息过滤
     */
    private void allUnreadMsgBoxFilter(final IFilterOkListener listener) {
        // Marks every unread box of the current user as read, whatever its flags, and reports the
        // number changed.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                Integer filterCount = null;
                try {
                    filterCount = filterMsg("isRead=0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return filterCount;
            }

            @Override
            protected void onPostExecute(Integer filterCount) {
                if (listener != null) {
                    listener.onFilterOk(filterCount);
                }
            }

        }.execute();
    }

    /**
     * 对未读消息标签的过滤
     * 
     * @param type
     * @param listener
     */
    public void filterUnreadMsgBox(int type, IFilterOkListener listener) {
        // Maps an IFilterOkListener type constant to its filter; each filter runs asynchronously
        // and calls back with a count.
        switch (type) {
            case IFilterOkListener.TYPE_SAY_HELLO:// 1,招呼消息
                sayHelloMsgFilter(listener);
                break;
            case IFilterOkListener.TYPE_NO_HEAD:// 2,没有头像消息
                noHeadImgMsgFilter(listener);
                break;
            case IFilterOkListener.TYPE_DIFF_PROVINCES:// 3,异地
                diffProvincesMsgFilter(listener);
                break;
            case IFilterOkListener.TYPE_MINOR_MSG:// 4,年龄不符
                noConformAgeMsgFilter(listener);
                break;
            case IFilterOkListener.TYPE_NO_VERIFY_IDENTITY:// 5,无实名认证消息
                noVerifyIdentityMsgFilter(listener);
                break;
            case IFilterOkListener.TYPE_ALL_UNREAD:// 6,全部未读消息过滤
                allUnreadMsgBoxFilter(listener);
                break;
            default:
                // An unknown type only shows a toast; the listener is never called for it.
                Tools.showToast("无效type：" + type);
                break;
        }
    }

    /**
     * 对消息过滤（标记为已读并保存）
     * 
     * @param where
     * @return 过滤的消息数量
     */
    private int filterMsg(String where) {

        // The filter loop behind the six filter methods. It loads the current user's boxes that
        // match where, sets each one read, and writes them back through saveMessageBox. It returns
        // the number written back; for example, three unread hello boxes give 3 and 0 when nothing
        // matches.
        int filterCount = 0;
        String currentUid = getCurrentUserId();
        List<MsgBox> list = db.findAllByWhere(MsgBox.class, String.format("ownedUid='%s' and %s", currentUid, where));

        Gson gson = new Gson();
        if (list != null && list.size() > 0) {
            for (MsgBox msgbox : list) {
                msgbox.setIsRead(1);

                String userJson = msgbox.getUserJson();
                if (!StringUtils.isEmpty(userJson)) {
                    // The UserBase has to be restored before saving, because saveMessageBox skips
                    // any box whose UserBase is null and re-serializes it into userJson.
                    UserBase member = gson.fromJson(userJson, UserBase.class);
                    msgbox.setUserBase(member);
                }
            }
            saveMessageBox(list);
            filterCount = list.size();
        }

        return filterCount;
    }

    /**
     * 删除30天前的消息盒子数据，并清理不属于当前用户的消息
     * 
     */
    public void deleteOldMails() {
        // Deletes boxes older than the cutoff returned by DateUtils.getNowDate(-30), then starts
        // the asynchronous removal of other users' boxes. The age delete runs on the caller's
        // thread and is not limited to the current owner.
        deleteByTime(DateUtils.getNowDate(-30));// 删除30天前的消息
        delErrorMsgBoxData();
    }

    private void deleteByTime(String time) {
        if (LogUtils.DEBUG) {
            LogUtils.v("deleteByTime " + time);
        }
        // The comparison is on text, so it orders correctly only when the cutoff uses the same
        // year-first layout as the stored "yyyy-MM-dd HH:mm" times.
        db.deleteByWhere(MsgBox.class, "time<'" + time + "'");
    }

    /**
     * 判断消息盒子数据是否已经初始化，避免重复网络加载
     * 
     * @param listener
     */
    public void isInitMsgBox(final IGetDBCallBack<Boolean> listener) {
        // Asynchronous wrapper around isInitMsgBox(). A failure is reported as false, and the
        // listener is required.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean isInit = null;
                try {
                    isInit = isInitMsgBox();
                } catch (Exception e) {
                    e.printStackTrace();
                    isInit = false;
                }
                return isInit;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                listener.callBack(result);
            }

        }.execute();
    }

    public boolean isInitMsgBox() {
        // Reads the flag from the DBCfg table. A missing or empty value means false; otherwise
        // Boolean.valueOf returns true only for "true", ignoring case.
        String isInit = getConfig(KEY_INIT_MSGBOX);
        // 默认表示没有执行过
        return StringUtils.isEmpty(isInit) ? false : Boolean.valueOf(isInit);
    }

    /**
     * 设置消息盒子数据是否已经加载过标志，避免重复网络加载
     */
    public void setInitMsgBox(boolean isInit) {
        // The write goes through saveConfig on its own thread, so an isInitMsgBox call made right
        // after this can still see the old value.
        saveConfig(KEY_INIT_MSGBOX, String.valueOf(isInit));
    }

    /**
     * 关闭漂流瓶留言
     * 
     * @param uid 漂流瓶用户id
     */
    public void closeBottleMsgTail(final String uid) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int msgType = 5;
                // Clears msgTail on every Message row for this uid whose msgType is 5. The uid is
                // escaped with sqlEscape before it goes into the literal.
                db.updateExecSQL(String.format("UPDATE %s set msgTail='' WHERE uid='%s' and msgType=%s", TableInfo.get(Message.class).getTableName(), sqlEscape(uid), msgType));
            }
        }).start();
    }

    public void setRead(String uid) {
        // Marks the box read without changing its time.
        setRead(uid, null);
    }

    public void setRead(final String uid, final String time) {
        // Runs on its own thread. Like setMsgSendType, it retries the lookup once after two
        // seconds in case the box is still being saved.
        new Thread(new Runnable() {

            @Override
            public void run() {
                MsgBox msgBox = db.findById(uid, MsgBox.class);
                if (LogUtils.DEBUG) {
                    LogUtils.e("更新数据库消息状态setRead " + msgBox + ", memberId " + uid + ", time " + time);
                }
                if (msgBox == null) {
                    // 延时查询
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    msgBox = db.findById(uid, MsgBox.class);
                }
                // 再次查询后仍为空，则不再保存该数据
                if (msgBox != null) {
                    msgBox.setIsRead(1);
                    if (!StringUtils.isEmpty(time)) {
                        // The time is stored as given, without the reformatting saveMessageBox
                        // applies, so the date-based queries match only if the caller passes the
                        // same "yyyy-MM-dd HH:mm" layout.
                        msgBox.setTime(time);
                    }
                    db.update(msgBox);
                    // The refresh event is posted only when a row was updated; a box that was
                    // never found produces no event.
                    EventBusHelper.getDefault().post(new RefreshMsgBoxEvent());
                    if (!StringUtils.isEmpty(time)) {
                    }

                }
            }
        }).start();
    }

    /**
     * Result callback for the asynchronous readers, called from onPostExecute once the background
     * work is done. Most readers pass null when they fail.
     */
    public interface IGetDBCallBack<T> {
        public void callBack(T result);
    }

    /**
     * Signals only that the background step finished. It carries no success flag and fires even
     * when nothing was written.
     */
    public interface ISaveOkListener {
        public void onSaveOk();
    }

    public void updateMsgBoxOuyFlagAsync(String uid, int ouyFlag) {
        // Sets the flag without a completion listener.
        updateMsgBoxOuyFlagAsync(uid, ouyFlag, null);
    }

    public void updateMsgBoxOuyFlagAsync(final String uid, final int ouyFlag, final ISaveOkListener listener) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Same single retry after two seconds as setRead. The direct update below is what
                // allows ouyFlag to go from 1 back to 0, since saveOrUpdate keeps a stored 1. The
                // listener fires whether or not the box was found.
                MsgBox msgBox = db.findById(uid, MsgBox.class);
                if (msgBox == null) {
                    // 延时查询
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    msgBox = db.findById(uid, MsgBox.class);
                }
                // 再次查询后仍为空，则不再保存该数据
                if (msgBox != null) {
                    msgBox.setOuyFlag(ouyFlag);
                    db.update(msgBox);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (listener != null) {
                    listener.onSaveOk();
                }
            }

        }.execute();
    }

    /**
     * 标记消息盒子显示过打招呼提示引导（判断是否显示过打招呼消息提示）
     * 
     */
    public void setShowMsgGuide(final String uid) {
        // Sets isShowMsgGuide to 1 on the peer's box. Unlike setRead there is no retry, so a box
        // that is not saved yet is left unchanged.
        new Thread(new Runnable() {

            @Override
            public void run() {
                MsgBox msgBox = db.findById(uid, MsgBox.class);
                if (LogUtils.DEBUG) {
                    LogUtils.e("更新数据库消息状态setShowMsgGuide " + msgBox + ", memberId " + uid);
                }
                if (msgBox != null) {
                    msgBox.setIsShowMsgGuide(1);
                    db.update(msgBox);
                }
            }
        }).start();
    }

    /**
     * 查询会员聊天消息记录数量
     * 
     * @param uid
     * @param listener
     */
    public void getAllMsgCount(final String uid, final IGetDBCallBack<Integer> listener) {
        // Counts one peer's chat rows, excluding isLocationText=1, with the same filter
        // getUserMsgList pages over. No rows gives 0; a failure gives null.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                Integer count = 0;
                try {
                    DbModel dbm = db.findDbModelBySQL(String.format("select count(*) from " + TableInfo.get(Message.class).getTableName()
                            + " WHERE uid='%s' and isLocationText!=1 ", sqlEscape(uid)));
                    if (dbm != null) {
                        count = dbm.getInt("count(*)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    count = null;
                }
                return count;
            }

            @Override
            protected void onPostExecute(Integer result) {
                listener.callBack(result);
            }

        }.execute();
    }

    /**
     * 获取与某会员聊天的最后一条消息id
     * 
     * @param memberId
     * @param listener
     */
    public void getLastMsgId(final String memberId, final IGetDBCallBack<String> listener) {
        // Returns the id that saveMsg stored under "lastMsgId_" plus memberId. It gives an empty
        // string when none was saved and null only if the read throws.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String lastId = null;
                try {
                    lastId = getConfig(KEY_LAST_MSGID + memberId);
                    if (StringUtils.isEmpty(lastId)) {
                        lastId = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return lastId;
            }

            @Override
            protected void onPostExecute(String result) {
                listener.callBack(result);
            }

        }.execute();

    }

    /**
     * 任务完成进度保存
     * 
     * @param task
     */
    public void saveTaskState(DBTask task) {
        // The stored login time is the key for task rows, so progress is kept per login session.
        // Nothing is saved until setLoginTime's asynchronous write has landed.
        String loginTime = getConfig(KEY_LOGIN_TIME);
        if (!StringUtils.isEmpty(loginTime)) {
            saveTaskState(task, loginTime);
        }
    }

    /**
     * 任务完成进度保存
     * 
     * @param task
     * @param loginTime
     */
    public void saveTaskState(final DBTask task, final String loginTime) {
        if (task != null) {
            // A null task is ignored. The write runs on its own thread with no completion signal.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    db.saveOrUpdate(task, loginTime, DBTask.class);
                }
            }).start();
        }
    }

    public void getTaskStateAsync(final IGetDBCallBack<DBTask> listener) {
        // Reads the task row for the current login time. It delivers null when no login time is
        // stored, no row exists, or the read fails.
        new AsyncTask<Void, Void, DBTask>() {

            @Override
            protected DBTask doInBackground(Void... params) {
                DBTask task = null;
                try {
                    String loginTime = getConfig(KEY_LOGIN_TIME);
                    if (!StringUtils.isEmpty(loginTime)) {
                        task = db.findById(loginTime, DBTask.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return task;
            }

            @Override
            protected void onPostExecute(DBTask result) {
                listener.callBack(result);
            }

        }.execute();
    }

    /**
     * Synchronous form of getTaskStateAsync that runs on the caller's thread, with the same null
     * cases.
     */
    public DBTask getTaskState() {
        DBTask task = null;
        try {
            String loginTime = getConfig(KEY_LOGIN_TIME);
            if (!StringUtils.isEmpty(loginTime)) {
                task = db.findById(loginTime, DBTask.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * 登陆时间
     * 
     * @param listener
     */
    public void getLoginTime(final IGetDBCallBack<String> listener) {
        // Delivers the stored login time, an empty string when none is set, or null if the read
        // throws.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String loginTime = null;
                try {
                    loginTime = getConfig(KEY_LOGIN_TIME);
                    if (StringUtils.isEmpty(loginTime)) {
                        loginTime = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return loginTime;
            }

            @Override
            protected void onPostExecute(String result) {
                listener.callBack(result);
            }

        }.execute();
    }

    public void setLoginTime(String loginTime) {
        // Changing this value starts a new task-progress key; rows saved under earlier login times
        // stay until clearTaskState runs. A null value is ignored by saveConfig.
        saveConfig(KEY_LOGIN_TIME, loginTime);
    }

    public void clearTaskState() {
        // Runs synchronously on the caller's thread and removes the task rows of every login time,
        // not only the current one.
        db.deleteAll(DBTask.class);
    }

    /**
     * 保存配置到数据库
     * 
     * @param k
     * @param v
     */
    private void saveConfig(final String k, final String v) {
        // A null value is dropped, so this cannot clear a key. Each write starts its own thread,
        // so two quick writes to the same key have no guaranteed order.
        if (v != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DBCfg config = new DBCfg(k, v);
                    // The config key is the primary key, so saving again overwrites the previous
                    // value for that key.
                    db.saveOrUpdate(config, config.getKey(), DBCfg.class);
                }
            }).start();
        }
    }

    /**
     * 获取数据库配置
     * 
     * @param k
     * @return
     */
    private String getConfig(final String k) {
        String v = null;
        // Synchronous lookup on the caller's thread; returns null when the key has no row.
        DBCfg config = db.findById(k, DBCfg.class);
        if (config != null) {
            v = config.getValue();
        }
        return v;
    }

    public void saveNewReplyMsg(NewReplyMsg newReplyMsg, ISaveOkListener listener) {
        // A null message starts nothing and never calls the listener.
        if (newReplyMsg != null) {
            new AsyncTask<Void, Void, Object>() {

                @Override
                protected Void doInBackground(Void... params) {
                    saveNewReplyMsg(newReplyMsg);
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    if (listener != null) {
                        listener.onSaveOk();
                    }
                }

            }.execute();
        }
    }

    public void saveNewReplyMsg(NewReplyMsg newReplyMsg) {
        if (newReplyMsg != null) {
            // With a UserBase present, its id becomes the row's uid (getNewReplyMsgCount counts
            // distinct senders by this column) and its JSON is stored. Without one the message is
            // still saved. Rows are keyed by the message's own id and are not filtered by owner.
            UserBase userBase = newReplyMsg.getUserBase();
            if (userBase != null) {
                newReplyMsg.setUid(userBase.getId());
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Object>() {
                    }.getType();
                    String userJson = gson.toJson(userBase, type);
                    newReplyMsg.setUserJson(userJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            db.saveOrUpdate(newReplyMsg, newReplyMsg.getId(), NewReplyMsg.class);
        }
    }

    public void getNewReplyMsgList(final int index, final int size, final IGetDBCallBack<List<NewReplyMsg>> listener) {
        new AsyncTask<Void, Void, List<NewReplyMsg>>() {
            @Override
            protected List<NewReplyMsg> doInBackground(Void... params) {
                try {
                    // Pages through read replies (isNewMsg=0), newest first; index is 1-based, as
                    // in the other paged queries. The outer query keeps the inner order. An empty
                    // page or a failure yields null.
                    List<NewReplyMsg> list = db.findAllBySql(NewReplyMsg.class,
                            String.format(
                                    "SELECT * FROM (SELECT * FROM " + TableInfo.get(NewReplyMsg.class).getTableName() + " where isNewMsg=0"
                                            + " ORDER BY time desc limit %d, %d) ORDER BY time desc", //
                                    (index - 1) * size, size));
                    if (list != null && list.size() > 0) {
                        Gson gson = new Gson();
                        for (NewReplyMsg replyMsg : list) {

                            String userJson = replyMsg.getUserJson();
                            if (!StringUtils.isEmpty(userJson)) {
                                UserBase member = gson.fromJson(userJson, UserBase.class);
                                replyMsg.setUserBase(member);
                            }
                        }
                        return list;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<NewReplyMsg> result) {
                listener.callBack(result);
            }

        }.execute();
    }

    public void getNewReplyMsgList(final IGetDBCallBack<List<NewReplyMsg>> listener) {
        new AsyncTask<Void, Void, List<NewReplyMsg>>() {
            @Override
            protected List<NewReplyMsg> doInBackground(Void... params) {
                try {
                    // Returns every unread reply (isNewMsg=1), newest first, without paging, with
                    // each UserBase rebuilt from its JSON.
                    List<NewReplyMsg> list = db.findAllByWhere(NewReplyMsg.class, "isNewMsg=1", "time desc");
                    if (list != null && list.size() > 0) {
                        Gson gson = new Gson();
                        for (NewReplyMsg replyMsg : list) {

                            String userJson = replyMsg.getUserJson();
                            if (!StringUtils.isEmpty(userJson)) {
                                UserBase member = gson.fromJson(userJson, UserBase.class);
                                replyMsg.setUserBase(member);
                            }
                        }
                        return list;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<NewReplyMsg> result) {
                listener.callBack(result);
            }

        }.execute();
    }

    public void getNewReplyMsgCount(final IGetDBCallBack<int[]> listener) {
        new AsyncTask<Void, Void, int[]>() {
            @Override
            protected int[] doInBackground(Void... params) {
                try {
                    // One query with two subselects. msgCount is the number of new replies and
                    // userCount the number of distinct senders, so five new replies from two users
                    // give {5, 2}.
                    DbModel dbm = db.findDbModelBySQL("select " + "(select count(*) from " + TableInfo.get(NewReplyMsg.class).getTableName() + " where isNewMsg=1) AS msgCount,"
                            + "(select count(distinct uid) from " + TableInfo.get(NewReplyMsg.class).getTableName() + " where isNewMsg=1) AS userCount");
                    int[] counts = new int[2];
                    // A null DbModel leaves {0, 0}; a thrown exception is logged and delivers
                    // null.
                    if (dbm != null) {
                        counts[0] = dbm.getInt("msgCount");
                        counts[1] = dbm.getInt("userCount");
                    }
                    return counts;
                } catch (Exception e) {
                    LogUtils.i("Test", "getNewReplyMsgCount--Exception:" + e.toString());
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(int[] result) {
                listener.callBack(result);
            }

        }.execute();
    }

    public void getReplyMsgCount(final IGetDBCallBack<Integer> listener) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                int count = 0;
                try {
                    // Counts every reply row, new or not; a failure yields 0.
                    DbModel dbm = db.findDbModelBySQL("select " + "count(*) from " + TableInfo.get(NewReplyMsg.class).getTableName());
                    if (dbm != null) {
                        count = dbm.getInt("count(*)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return count;
            }

            @Override
            protected void onPostExecute(Integer result) {
                listener.callBack(result);
            }

        }.execute();
    }

    /**
     * 菜单消息保存
     * 
     * @param pushMessage
     * @param listener
     */
    public void saveHeadMenuAsync(final PushMsg pushMessage, ISaveOkListener listener) {
        // Saves off the calling thread, then calls onSaveOk, including for types saveHeadMenu
        // ignores.
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Void doInBackground(Void... params) {
                saveHeadMenu(pushMessage);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (listener != null) {
                    listener.onSaveOk();
                }
            }

        }.execute();

    }

    /**
     * 菜单消息保存
     * 
     * @param pushMessage
     */
    public void saveHeadMenu(PushMsg pushMessage) {
        if (pushMessage != null) {
            int type = pushMessage.getType();
            String extra = "";
            // Only types 2, 5 and 7 are stored; any other type is ignored without error.
            if (type == 2 || type == 5 || type == 7) {
                String text = pushMessage.getText();
                if (type == 2 || type == 7) {
                    // 用户信息转json
                    Gson gson = new Gson();
                    // Types 2 and 7 store the push's UserBase as JSON in extra.
                    extra = gson.toJson(pushMessage.getUserBase(), UserBase.class);
                } else if (type == 5) {
                    MsgBox msgbox = pushMessage.getMsgBox();
                    if (msgbox != null) {
                        UserBase user = msgbox.getUserBase();
                        if (user != null) {
                            String uid = user.getId();
                            // For type 5, the user JSON is kept only when the box's user id is the
                            // string "1"; any other id leaves extra empty.
                            if ("1".equals(uid)) {
                                Gson gson = new Gson();
                                extra = gson.toJson(user, UserBase.class);
                            }
                        }
                    }

                }
                // The type is the primary key, so each type keeps at most one row and a newer push
                // replaces it, stamped with the current epoch milliseconds.
                DBHeadMenu headMenu = new DBHeadMenu(type, System.currentTimeMillis(), text, extra);
                // type作为主键
                db.saveOrUpdate(headMenu, headMenu.getType(), DBHeadMenu.class);
            }
        }
    }

    /**
     * 获取菜单缓存
     * 
     * @param listener
     */
    public void getHeadMenuList(final IGetDBCallBack<List<DBHeadMenu>> listener) {
        new AsyncTask<Void, Void, List<DBHeadMenu>>() {

            @Override
            protected List<DBHeadMenu> doInBackground(Void... params) {

                // Starts with an empty list so a failed read still returns a usable result.
                List<DBHeadMenu> resultList = new ArrayList<>();
                try {
                    List<DBHeadMenu> list = db.findAll(DBHeadMenu.class);
                    if (list != null && list.size() > 0) {
                        for (DBHeadMenu item : list) {
                            // Items whose isExpire() returns true are left out of the result; they
                            // stay in the table.
                            if (!item.isExpire()) {// 未过期
                                resultList.add(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }

                // 默认系统新消息
                resultList.add(new DBHeadMenu(1, 0L, "您有%s条新私信", ""));

                // The default item is added last on every path, so the list is never empty. Its
                // text has a %s placeholder that is not filled in here.
                return resultList;
            }

            @Override
            protected void onPostExecute(List<DBHeadMenu> result) {
                listener.callBack(result);
            }

        }.execute();
    }

    /**
     * 清空菜单缓存
     * 
     * @param type
     */
    public void deleteHeadMenu(final int type, final IGetDBCallBack<Void> listener) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Deletes the single row keyed by this type. The listener is then called with
                    // null and is required.
                    db.deleteById(DBHeadMenu.class, type);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                listener.callBack(result);
            }

        }.execute();
    }

    /**
     * 清空其他会员消息缓存
     */
    public void delErrorMsgBoxData() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String currentUid = getCurrentUserId();
                    // Deletes every box whose ownedUid is not the current user's. Together with
                    // the owner check in saveMessageBox, this keeps the table limited to the
                    // logged-in user. deleteOldMails does not wait for it.
                    db.deleteByWhere(MsgBox.class, String.format("ownedUid!='%s'", currentUid));
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }

        }.execute();
    }

    /**
     * 是否显示诚信服务弹窗
     * 
     * @return
     */
    public boolean isShowGoodFaithService() {
        // False unless the stored value is "true". setShowGoodFaithService writes it
        // asynchronously, so a read made right afterwards can still return false.
        String isShow = getConfig(KEY_SHOW_GOOD_FAITH_SERVICE);
        // 默认表示没有执行过
        return StringUtils.isEmpty(isShow) ? false : Boolean.valueOf(isShow);
    }

    /**
     * 设置"诚信服务"已经展示过
     */
    public void setShowGoodFaithService() {
        // Can only ever store true; this class has no way to reset the flag.
        saveConfig(KEY_SHOW_GOOD_FAITH_SERVICE, String.valueOf(true));
    }

    /**
     * The TYPE_ constants are the values filterUnreadMsgBox accepts. onFilterOk receives the
     * number of boxes that were marked read.
     */
    public interface IFilterOkListener {
        /** 1.打招呼消息 */
        public static final int TYPE_SAY_HELLO = 1;
        /** 2.没有头像消息 */
        public static final int TYPE_NO_HEAD = 2;
        /** 3.异地消息 */
        public static final int TYPE_DIFF_PROVINCES = 3;
        /** 4.年龄不符消息 */
        public static final int TYPE_MINOR_MSG = 4;
        /** 5.无实名认证消息 */
        public static final int TYPE_NO_VERIFY_IDENTITY = 5;
        /** 6.全部未读消息 */
        public static final int TYPE_ALL_UNREAD = 6;

        public void onFilterOk(int filterCount);
    }
}
