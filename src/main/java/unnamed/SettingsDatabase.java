/*
 * Key-value settings store on SQLite with two in-memory maps: cachedSettings mirrors the settings
 * table, and pendingUpdates holds writes not yet saved. Reads check pendingUpdates first, then
 * cachedSettings, while writes go only to pendingUpdates with lowercased keys. flushPendingUpdates
 * saves those writes in one transaction, clears them, and reloads the cache from the table.
 * syncIfDue flushes at most once per 40 seconds, measured across all instances because
 * lastSyncTime is static.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class SettingsDatabase extends SQLiteOpenHelper {
	/**
	 * Shared by all instances; -1 means no sync has happened yet, which lets the first syncIfDue
	 * flush at once.
	 */
	private static long lastSyncTime = -1L;
	public LinkedHashMap<String, String> pendingUpdates;
	public LinkedHashMap<String, String> cachedSettings;

	public SettingsDatabase(Context context) {
		super(context, "settingsManager", null, 1);
		pendingUpdates = new LinkedHashMap<String, String>();
		cachedSettings = new LinkedHashMap<String, String>();
		// Fills cachedSettings from the table; SQLiteOpenHelper calls onCreate to make the table
		// when the database file is new.
		loadCache();
	}
	
	/**
	 * Empties both maps and deletes every row. It returns 0 on every path, so the result carries
	 * no count.
	 */
	public final int deleteAllSettings() {
		if(cachedSettings.size() > 0) {
			cachedSettings.clear();
		}
		if(pendingUpdates.size() > 0) {
			pendingUpdates.clear();
		}
		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();
			database.beginTransaction();
			try {
				database.execSQL("DELETE FROM settings");
				database.setTransactionSuccessful();
			} catch(Exception exception) {
				Log.w("ERROR DELETING ALL KEYS", (new StringBuilder("ERROR:")).append(exception.toString()).toString());
				exception.printStackTrace();
			} finally {
				database.endTransaction();
			}
			// Reads the table back to see what remains; this local map shadows the field, so
			// cachedSettings stays empty.
			HashMap<?, ?> cachedSettings = loadAllSettings();
			if(cachedSettings.size() > 1) {
				Log.e("Acme.DatabaseHandler", (new StringBuilder("ERROR: deleteAllKeys LEFT BEHIND ")).append(cachedSettings.size()).append(" KEYS").toString());
			}
			database.close();
		} catch(Exception exception) {
			Log.e("Acme.DatabaseHandler", (new StringBuilder("ERROR: deleteAllKeys ")).append(exception.toString()).toString());
			exception.printStackTrace();
			return 0;
		} finally {
			if(database != null && database.isOpen()) {
				database.close();
			}
		}
		return 0;
	}
	
	public final String getSetting(String setting) {
		return getSettingOrDefault(setting, "");
	}
	
	/**
	 * Keys other than wid and cid are expected to carry a dotted scope such as Agent.x; unscoped
	 * keys are only logged and still stored. Returns the previous pending value for the lowercased
	 * key, or null.
	 */
	public final String putSetting(String key, String value) {
		if(!key.contains(".") && !key.equals("wid") && !key.equals("cid")) {
			Log.e("ADDING_DBKEY_WITHOUT_SCOPE", (new StringBuilder("CRITICAL WARNING: INSERTING KEY '")).append(key).append("' WITHOUT SCOPE!!! (Agent.").append(key).append(" or Lead.").append(key).append(")").toString());
		}
		return pendingUpdates.put(key.toLowerCase(), value);
	}
	
	/**
	 * Reads name and value from columns 1 and 2 (column 0 is id), ordered by name; when a name
	 * repeats, the first row read is kept. On any error it returns what was read so far, which may
	 * be empty.
	 */
	public final LinkedHashMap<String, String> loadAllSettings() {
		LinkedHashMap<String, String> keysCache = new LinkedHashMap<String, String>();
		SQLiteDatabase database = null;
		Log.w("Acme.DatabaseHandler", (new StringBuilder("NOTICE: Sql Query: ")).append("SELECT * FROM settings ORDER BY name").toString());
		Cursor rawQuerySelect = null;
		
		try {
			database = getReadableDatabase();
			rawQuerySelect = database.rawQuery("SELECT * FROM settings ORDER BY name", null);
			
			while (rawQuerySelect.moveToNext()) {
				if (keysCache.containsKey(rawQuerySelect.getString(1))) {
					continue;
				}
				
				keysCache.put(rawQuerySelect.getString(1), rawQuerySelect.getString(2));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("Acme.DatabaseHandler",
					"FATAL SQL ERR: sqlite: " + ex.toString());
		} finally {
			if (database != null && database.isOpen()) {

				if (rawQuerySelect != null && rawQuerySelect.isClosed() == false) {
					rawQuerySelect.close();
				}

				database.close();
			}
		}
		
		return keysCache;
	}
	
	/**
	 * Pending entries are added first, so they override cached ones with the same key. An empty
	 * prefix matches every key; otherwise the prefix is lowercased to match stored keys, so Agent.
	 * returns agent.name but not lead.name.
	 */
	public final LinkedHashMap<String, String> getSettingsWithPrefix(String prefix) {
		LinkedHashMap<String, String> keys = new LinkedHashMap<String, String>();
		 for (String key : pendingUpdates.keySet()) {
			if (keys.containsKey(key) || (prefix.length() != 0 && !key.startsWith(prefix.toLowerCase()))) {
				continue;
			}
			keys.put(key, pendingUpdates.get(key));
		}
		 for (String key : cachedSettings.keySet()) {
			if (keys.containsKey(key) || (prefix.length() != 0 && !key.startsWith(prefix.toLowerCase()))) {
				continue;
			}
			keys.put(key, cachedSettings.get(key));
		}
		return keys;
	}
	
	public final void loadCache() {
		// Times the reload for the debug log.
		double runtime = System.currentTimeMillis();
		cachedSettings = loadAllSettings();
		runtime = System.currentTimeMillis() - runtime;
		Log.d("CACHE_LOAD_TIME", (new StringBuilder("Runtime: ")).append(runtime).append("  cachedData.size(): ").append(cachedSettings.size()).toString());
	}
	
	public final boolean hasSetting(String setting) {
		// An empty key is never reported as present. Unlike getSettingOrDefault, a stored null or
		// "null" value still counts as present here.
		return setting.length() > 0 && (cachedSettings.containsKey(setting.toLowerCase()) || pendingUpdates.containsKey(setting.toLowerCase()));
	}
	
	/**
	 * Behaves like putSetting apart from the log text; both touch only pendingUpdates, and
	 * flushPendingUpdates later decides between insert and update.
	 */
	public final String updateSetting(String key, String value) {
		if(!key.contains(".") && !key.equals("wid") && !key.equals("cid")) {
			Log.e("UPDATE_DBKEY_WITHOUT_SCOPE", (new StringBuilder("CRITICAL WARNING: UPDATING DB ON KEY ")).append(key).append(" WITHOUT SCOPE!!! (Agent.").append(key).append(" or Lead.").append(key).append(")").toString());
		}
		return pendingUpdates.put(key.toLowerCase(), value);
	}
	
	public final void syncIfDue() {
		String elapsedTimeString;
		// Flushes only when writes are pending and either no sync has happened yet or more than
		// 40000 ms have passed since the last one; e.g. a call 30 s after a sync does nothing,
		// while a call at 41 s flushes.
		if(pendingUpdates.size() > 0 && (lastSyncTime <= 0L || System.currentTimeMillis() - lastSyncTime > 40000L)) {
			elapsedTimeString = DateUtils.formatElapsedTime((System.currentTimeMillis() - lastSyncTime) / 1000L);
			Log.v("Acme.DatabaseHandler", (new StringBuilder("pendingUpdates Is Threshold: ")).append(pendingUpdates.size() >= 15).toString());
			Log.w("Acme.DatabaseHandler", (new StringBuilder("SINCE LAST CACHE SYNC: ")).append(System.currentTimeMillis() - lastSyncTime).append("ms").append("   since ").append(elapsedTimeString).toString());
			Log.i("LAST_DB_SYNC", (new StringBuilder("lastDbSync: ")).append(lastSyncTime).append(" - Diff: ").append(System.currentTimeMillis() - lastSyncTime).toString());
			flushPendingUpdates();
			// The time is recorded even when the flush caught an error inside its transaction.
			lastSyncTime = System.currentTimeMillis();
			Log.v("NEW_DB_SYNC", (new StringBuilder("NEW lastDbSync: ")).append(lastSyncTime).append(" - Diff: ").append(System.currentTimeMillis() - lastSyncTime).toString());
		}
	}
	
	public final String getSettingOrDefault(String setting, String defaultValue) {
		setting = setting.toLowerCase();
		// A value counts only if it is non-null and not the text "null", and a pending value that
		// fails this falls back to the cached one: pending x=null with cached x=5 returns 5. When
		// neither map has a usable value, defaultValue is returned.
		if(setting.length() > 0 && (pendingUpdates.containsKey(setting) && pendingUpdates.get(setting) != null && !"null".equals(pendingUpdates.get(setting))) || (cachedSettings.containsKey(setting) && cachedSettings.get(setting) != null && !"null".equals(cachedSettings.get(setting)))) {
			if(setting.length() > 0 && pendingUpdates.containsKey(setting) && pendingUpdates.get(setting) != null && !"null".equals(pendingUpdates.get(setting))) {
				return pendingUpdates.get(setting);
			}
			if(cachedSettings.containsKey(setting) && cachedSettings.get(setting) != null && !"null".equals(cachedSettings.get(setting))) {
				return cachedSettings.get(setting);
			}
		}
		return (new StringBuilder()).append(defaultValue).toString();
	}
	
	public final void flushPendingUpdates() {
		if(pendingUpdates.size() > 0) {
			synchronized(pendingUpdates) {
				SQLiteDatabase db = getWritableDatabase();
				try {
					db.beginTransaction();
					Object keys[] = pendingUpdates.keySet().toArray();
					for(int i = 0; i < pendingUpdates.size(); i++) {
						ContentValues values = new ContentValues();
						values.put("name", keys[i].toString().toLowerCase());
						values.put("value", pendingUpdates.get(keys[i].toString().toLowerCase()));
						// A key already in cachedSettings already has a row, so that row is
						// updated by name; any other key is inserted as a new row.
						if(cachedSettings.containsKey(keys[i].toString().toLowerCase())) {
							db.update("settings", values, "name = ?", new String[] {
								values.get("name").toString()
							});
							continue;
						}
						db.insert("settings", null, values);
					}
					db.setTransactionSuccessful();
					// Pending writes are cleared only after the transaction is marked successful;
					// after an exception the transaction rolls back and the writes stay for the
					// next flush.
					pendingUpdates.clear();
				} catch(Exception exception) {
					exception.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
			// Reloading marks newly inserted keys as existing rows, so the next flush updates them
			// instead of inserting them again.
			loadCache();
		}
	}
	
	@Override
	protected final void finalize() throws Throwable {
		try {
			syncIfDue();
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		super.finalize();
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		// Column order id, name, value is what loadAllSettings relies on when it reads by index.
		database.execSQL("CREATE TABLE settings(id INTEGER PRIMARY KEY,\tname TEXT,  value TEXT)");
	}
	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}
}
