/*
 * Opens the SQLite file of one skin and builds its tables on first use. The constructor picks the
 * file name from the skin and an optional version. SQLiteOpenHelper calls onCreate only when no
 * file of that name exists, and onCreate then runs the raw schema resource statement by statement.
 */
package com.obvavia.ncstatefair.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvavia.ncstatefair.EventApplication;
import com.obvavia.ncstatefair.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DBHelper extends SQLiteOpenHelper {
	private static final int SCHEMA_VERSION = 1;

	private final Context mContext;

	public DBHelper(Context context, String skin) {
		this(context, skin, EventApplication.NO_DATABASE_VERSION);
	}

	/**
	 * A version of -100 gives "ncstatefair.sqlite" for skin ncstatefair, and 7 gives
	 * "ncstatefair_7.sqlite", so each version opens a separate file.
	 */
	public DBHelper(Context context, String skin, int dbVersion) {
		super(context, dbVersion == EventApplication.NO_DATABASE_VERSION ? skin + ".sqlite"
				: skin + "_" + dbVersion + ".sqlite", null, SCHEMA_VERSION);
		mContext = context;
	}

	public String getDBName() {
		return getDatabaseName();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		final String schema;
		try (InputStream in = mContext.getResources().openRawResource(R.raw.schema)) {
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			throw new IllegalStateException("Cannot read the schema", ex);
		}
		// Splitting on every ';' means the schema may use semicolons only between statements; the
		// blank piece after the last one is skipped.
		for (String statement : schema.split(";")) {
			if (!statement.trim().isEmpty())
				db.execSQL(statement);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is one schema version so far: nothing to upgrade from
	}
}
