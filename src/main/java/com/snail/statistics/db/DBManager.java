/*
 * Keeps statistics events in a SQLite table; each row holds a request URL, a user agent, a method
 * flag and a send status. updateAllDate moves pending rows from NO_SEND to SENDING, and
 * updateStatues then records each row's outcome by id. query returns only NO_SEND rows, in
 * insertion order. The shared instance is rebuilt when a different application context is passed,
 * and building it turns rows left in SENDING back into NO_SEND. Database access goes through
 * methods that are synchronized on the instance.
 */
package com.snail.statistics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.snail.statistics.model.DBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics events kept on the device: failed sends wait here (NO_SEND) until commitAllData
 * sends them again; with SnailStatistics.sSaveSendData on, sent events are kept too (HV_SEND).
 */
public class DBManager {

	/**
	 * Stored in the status column by name(), so renaming a constant leaves existing rows matching
	 * no state.
	 */
	public enum DataStatues {
		NO_SEND, SENDING, HV_SEND
	}

	private static final String TABLE = "events";

	private static DBManager instance;

	private final Context context;
	private final SQLiteOpenHelper helper;

	/** One store per application. */
	public static synchronized DBManager getInstancs(Context context) {
		Context application = context.getApplicationContext();
		// The context is compared by identity. Because the application context is used, the same
		// instance serves every activity of the app.
		if (instance == null || instance.context != application) {
			instance = new DBManager(application);
		}
		return instance;
	}

	private DBManager(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, "snail_statistics.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// req_method holds the boolean as 1 or 0, and status holds a DataStatues name.
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " url TEXT, user_agent TEXT, req_method INTEGER, status TEXT)");
			}

			// The version is 1 and the upgrade does nothing, so raising the version keeps the
			// table unchanged.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// rows that a former process left half sent are sent again
		updateStatus("status = ?", new String[] { DataStatues.SENDING.name() }, DataStatues.NO_SEND);
	}

	/** The events not sent yet. */
	public synchronized List<DBModel> query() {
		List<DBModel> models = new ArrayList<DBModel>();
		// Ordered by id, so events come back in the order they were added.
		Cursor cursor = helper.getReadableDatabase().query(TABLE,
				new String[] { "id", "url", "user_agent", "req_method" }, "status = ?",
				new String[] { DataStatues.NO_SEND.name() }, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				// Any nonzero req_method reads as true.
				models.add(new DBModel(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getInt(3) != 0));
			}
		} finally {
			cursor.close();
		}
		return models;
	}

	/** Marks the events not sent yet as being sent. */
	public void updateAllDate() {
		// Marks every row that is NO_SEND at the moment of the call, including any added since the
		// last query.
		updateStatus("status = ?", new String[] { DataStatues.NO_SEND.name() }, DataStatues.SENDING);
	}

	public void addData(DBModel model) {
		insert(model, DataStatues.NO_SEND);
	}

	/**
	 * Stores an event that was already sent, which query never returns.
	 */
	public void addSuccessData(DBModel model) {
		insert(model, DataStatues.HV_SEND);
	}

	public void updateStatues(int id, DataStatues statues) {
		// An unknown id updates no row and raises no error.
		updateStatus("id = ?", new String[] { String.valueOf(id) }, statues);
	}

	private synchronized void insert(DBModel model, DataStatues statues) {
		ContentValues values = new ContentValues();
		values.put("url", model.getUrl());
		values.put("user_agent", model.getUserAgent());
		values.put("req_method", model.getReqMethod() ? 1 : 0);
		values.put("status", statues.name());
		helper.getWritableDatabase().insert(TABLE, null, values);
	}

	private synchronized void updateStatus(String where, String[] args, DataStatues statues) {
		ContentValues values = new ContentValues();
		values.put("status", statues.name());
		helper.getWritableDatabase().update(TABLE, values, where, args);
	}
}
