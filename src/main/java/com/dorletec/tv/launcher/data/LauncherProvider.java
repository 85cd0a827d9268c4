/*
 * Maps content URIs onto a local SQLite database. SqlArguments turns each URI and selection into a
 * table, where clause and arguments, which query, insert, update and delete pass straight to
 * SQLiteDatabase. DatabaseHelper builds both tables the first time the database is opened and
 * seeds favorites from an XML resource. Writes that change a row go through sendNotify, so
 * observers hear only of real changes. onCreate must set mOpenHelper before any other call runs.
 */
package com.dorletec.tv.launcher.data;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.dorletec.tv.launcher.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves the favorites (workspace shortcuts) and classifieds (app categories) tables. The table is
 * the first path segment, a second segment is a row id, and the notify query parameter (true when
 * absent) decides whether observers are told.
 */
public class LauncherProvider extends ContentProvider {

	private static final String TAG = "LauncherProvider";

	private static final String DATABASE_NAME = "launcher.db";

	private static final int DATABASE_VERSION = 1;

	static final String AUTHORITY = "com.android.launcher.dorletec.tv.settings";

	static final String TABLE_FAVORITES = "favorites";

	static final String TABLE_CLASSIFIEDS = "classifieds";

	static final String PARAMETER_NOTIFY = "notify";

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		// The database file is not opened here; the first getWritableDatabase call creates it and
		// runs DatabaseHelper.onCreate.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// No selection is passed, so where is set only by a row id. For example, .../favorites
		// gives a dir type and .../favorites/5 gives an item type.
		SqlArguments args = new SqlArguments(uri, null, null);
		if (TextUtils.isEmpty(args.where)) {
			return "vnd.android.cursor.dir/" + args.table;
		} else {
			return "vnd.android.cursor.item/" + args.table;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
		// Classifieds come in category order unless the caller asks for another
		if (sortOrder == null && TABLE_CLASSIFIEDS.equals(args.table)) {
			sortOrder = "categoryCode";
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.query(args.table, projection, args.where, args.args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only the table is used. A row id in the URI is ignored, and a URI with three segments
		// still throws.
		SqlArguments args = new SqlArguments(uri, null, null);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(args.table, null, initialValues);
		// SQLiteDatabase.insert returns -1 on failure; null is then returned and no observer is
		// told.
		if (rowId <= 0) {
			return null;
		}
		// ".../<table>/<id>", so callers can parseId it
		uri = ContentUris.withAppendedId(uri, rowId);
		sendNotify(uri);
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.delete(args.table, args.where, args.args);
		// A delete that matched no row sends no notification.
		if (count > 0) {
			sendNotify(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(args.table, values, args.where, args.args);
		if (count > 0) {
			sendNotify(uri);
		}
		return count;
	}

	private void sendNotify(Uri uri) {
		String notify = uri.getQueryParameter(PARAMETER_NOTIFY);
		// Only a missing parameter or the exact string "true" notifies; "false", "TRUE" or any
		// other value stays silent.
		if (notify == null || "true".equals(notify)) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String TAG_FAVORITE = "favorite";

		private final Context mContext;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// startCount defaults to 0, so rows inserted without it still hold a number.
			db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "title TEXT,"
					+ "intent TEXT,"
					+ "packageName TEXT,"
					+ "className TEXT,"
					+ "categoryCode INTEGER,"
					+ "iconType INTEGER,"
					+ "iconFrom INTEGER,"
					+ "iconResID TEXT,"
					+ "iconDownloadUrl TEXT,"
					+ "apkDownloadUrl TEXT,"
					+ "isDownload INTEGER,"
					+ "isInstall INTEGER,"
					+ "description TEXT,"
					+ "webUrl TEXT,"
					+ "startCount INTEGER NOT NULL DEFAULT 0,"
					+ "iconCustom BLOB"
					+ ");");

			db.execSQL("CREATE TABLE " + TABLE_CLASSIFIEDS + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "component TEXT,"
					+ "categoryCode INTEGER,"
					+ "title TEXT,"
					+ "flags INTEGER"
					+ ");");

			// Seeding happens only here, so the defaults are written once, when the database file
			// is first created.
			loadFavorites(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only version 1 exists
		}

		/**
		 * Fills the favorites table with the default shortcuts of res/xml/default_workspace.xml.
		 */
		private void loadFavorites(SQLiteDatabase db) {
			ContentValues values = new ContentValues();
			PackageManager pm = mContext.getPackageManager();
			XmlResourceParser parser = mContext.getResources().getXml(R.xml.default_workspace);
			try {
				AttributeSet attrs = Xml.asAttributeSet(parser);
				int type;
				// Every event other than the start of a favorite tag is skipped, whatever its
				// nesting depth.
				while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
					if (type != XmlPullParser.START_TAG || !TAG_FAVORITE.equals(parser.getName())) {
						continue;
					}
					// attrs follows the parser, so it yields the attributes of the tag just
					// reached.
					TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.Favorite);
					String packageName = a.getString(R.styleable.Favorite_packageName);
					String className = a.getString(R.styleable.Favorite_className);
					String iconResId = a.getString(R.styleable.Favorite_iconResId);
					String iconDownloadUrl = a.getString(R.styleable.Favorite_iconDownloadUrl);

					// One ContentValues is reused for every row, and clearing it keeps keys of the
					// previous favorite out of this one.
					values.clear();
					values.put("title", a.getString(R.styleable.Favorite_title));
					values.put("packageName", packageName);
					values.put("className", className);
					// An intent string is stored only when a class is named, as the toUri(0) form
					// of a launcher MAIN intent.
					if (className != null) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setComponent(new ComponentName(packageName, className));
						values.put("intent", intent.toUri(0));
					}
					// An absent categoryCode is stored as -1.
					values.put("categoryCode", a.getInt(R.styleable.Favorite_categoryCode, -1));
					values.put("iconType", a.getInt(R.styleable.Favorite_iconType, LauncherSettings.Favorites.ICON_TYPE_DEFAUTL));
					// A bundled drawable, else a network icon, else the app's own icon
					if (iconResId != null) {
						values.put("iconFrom", LauncherSettings.Favorites.ICON_FROM_RES_ID);
						values.put("iconResID", iconResId);
					} else {
						values.put("iconFrom", iconDownloadUrl != null
								? LauncherSettings.Favorites.ICON_FROM_NETWORK
								: LauncherSettings.Favorites.ICON_FROM_APK);
						// -1 as the other writers store; getIdentifier needs a name
						values.put("iconResID", "-1");
					}
					values.put("iconDownloadUrl", iconDownloadUrl);
					values.put("apkDownloadUrl", a.getString(R.styleable.Favorite_apkDownloadUrl));
					values.put("description", a.getString(R.styleable.Favorite_description));
					values.put("webUrl", a.getString(R.styleable.Favorite_webUrl));
					values.put("isDownload", false);
					// This reflects whether the package is installed when the database is created;
					// it is not updated here later.
					values.put("isInstall", isInstall(pm, packageName));
					a.recycle();

					db.insert(TABLE_FAVORITES, null, values);
				}
			} catch (XmlPullParserException e) {
				Log.w(TAG, "Got exception parsing favorites.", e);
			} catch (IOException e) {
				Log.w(TAG, "Got exception parsing favorites.", e);
			} finally {
				// The parser is closed whether parsing finished or failed.
				parser.close();
			}
		}

		private boolean isInstall(PackageManager pm, String packageName) {
			try {
				pm.getApplicationInfo(packageName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}

	/**
	 * The table and selection a URI names; a row id in the path joins the caller's selection.
	 */
	static class SqlArguments {
		public final String table;
		public final String where;
		public final String[] args;

		SqlArguments(Uri url, String where, String[] args) {
			int segments = url.getPathSegments().size();
			if (segments == 1) {
				this.table = url.getPathSegments().get(0);
				this.where = where;
				this.args = args;
			} else if (segments == 2) {
				this.table = url.getPathSegments().get(0);
				// ContentUris.parseId reads the last segment as a long and throws
				// NumberFormatException when it is not a number.
				String id = Long.toString(ContentUris.parseId(url));
				if (TextUtils.isEmpty(where)) {
					this.where = "_id=?";
					this.args = new String[] { id };
				} else {
					// The parentheses keep an OR in the caller's clause from bypassing the id
					// test. For example, .../favorites/5 with "title=?" and {"A"} gives "_id=? AND
					// (title=?)" and {"5","A"}.
					this.where = "_id=? AND (" + where + ")";
					// A null args array with a non-empty where gives just the id argument.
					int n = args == null ? 0 : args.length;
					this.args = new String[n + 1];
					this.args[0] = id;
					if (n > 0) {
						System.arraycopy(args, 0, this.args, 1, n);
					}
				}
			} else {
				// Zero path segments or more than two are rejected, so every provider method fails
				// on such a URI.
				throw new IllegalArgumentException("Invalid URI: " + url);
			}
		}
	}
}
