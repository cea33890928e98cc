/*
 * Wraps a Context so that databases opened through it live under the external storage directory in
 * Tencent/GameHelper/db whenever storage is mounted. getDatabasePath chooses the file and creates
 * an empty one if needed, falling back to the app's normal database folder when storage is not
 * mounted or the external file cannot be created. Both openOrCreateDatabase overrides open
 * whatever file that path gives, passing on neither the mode, the factory nor the error handler.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ExternalDatabaseContext extends ContextWrapper {

	public ExternalDatabaseContext(Context base) {
		super(base);
	}

	@Override
	public File getDatabasePath(String name) {
		File ret = null;
		String storageState = Environment.getExternalStorageState();
		// Any state other than mounted, including mounted read-only or removed, takes this branch.
		if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
			// Without mounted storage the app's own database folder is used.
			ret = super.getDatabasePath(name);
			if (!ret.exists()) {
				try {
					ret.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return ret;
		}

		String sdPath = Environment.getExternalStorageDirectory().getPath() + "/Tencent/GameHelper";
		String dbPath = sdPath + "/db";
		String fileName = dbPath + "/" + name;

		File dbFile = new File(dbPath);
		if (!dbFile.exists()) {
			// The mkdirs result is not checked; if the folder is missing, createNewFile below
			// throws, ok stays false and the fallback path is used.
			dbFile.mkdirs();
		}

		boolean ok = false;
		ret = new File(fileName);
		if (!ret.exists()) {
			try {
				ok = ret.createNewFile();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			ok = true;
		}

		// fall back to the app's database folder when the external file could not be created
		if (!ok) {
			ret = super.getDatabasePath(name);
			if (!ret.exists()) {
				try {
					ret.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		// Opens with a null cursor factory and the default error handling, whatever the caller
		// passed.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	}
}
