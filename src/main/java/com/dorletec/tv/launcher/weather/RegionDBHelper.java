/*
 * Opening the database creates region.db, version 1, the first time and fills it from the bundled
 * CSV in the same step. Later opens reuse the stored rows. A version change drops the table and
 * loads the CSV again.
 */
package com.dorletec.tv.launcher.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dorletec.tv.launcher.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The local region database: table city(code, name, province, fullpinyin), filled from the CSV
 * file res/raw/cities when the database is created.
 */
public class RegionDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "RegionDBHelper";
	private static final String DATABASE_NAME = "region.db";
	private static final int DATABASE_VERSION = 1;
	private Context mContext;

	public RegionDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * On the very first open, onCreate runs inside this call, so the call includes reading and
	 * inserting the whole CSV.
	 */
	public SQLiteDatabase getReadableDb() {
		return getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE city (code TEXT, name TEXT, province TEXT, fullpinyin TEXT)");
		loadCities(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored row is discarded and rebuilt from the CSV, and nothing is migrated.
		db.execSQL("DROP TABLE IF EXISTS city");
		onCreate(db);
	}

	/**
	 * One city a line: code,name,province,fullpinyin. Blank or short lines are skipped.
	 */
	private void loadCities(SQLiteDatabase db) {
		InputStream is = mContext.getResources().openRawResource(R.raw.cities);
		// One compiled statement serves every row. All four arguments are bound again for each
		// line, so no value carries over from the previous city.
		SQLiteStatement insert = db.compileStatement(
				"INSERT INTO city (code, name, province, fullpinyin) VALUES (?, ?, ?, ?)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Fields after the fourth are ignored. split drops trailing empty strings, so
				// "a,b,c," gives three fields and the line is skipped, while " a, b ,c,d,e" is
				// stored as a, b, c, d.
				String[] fields = line.trim().split(",");
				if (fields.length < 4) {
					continue;
				}
				for (int i = 0; i < 4; i++) {
					insert.bindString(i + 1, fields[i].trim());
				}
				insert.executeInsert();
			}
		} catch (IOException e) {
			// A read error stops the loading. Rows already inserted stay, and onCreate still
			// finishes normally.
			Log.e(TAG, "cannot read the cities", e);
		} finally {
			insert.close();
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
