/*
 * Installs a prebuilt SQLite file, territory.db, from the app assets into the app's files folder
 * and opens it read-write. The constructor must run first because it sets the static DB_PATH that
 * every path here is built from. Callers then use createDataBase to make sure the file is in
 * place, openDataBase to get a writable handle, and close to release it. onCreate and onUpgrade
 * are empty, so the schema comes only from the copied asset.
 */
package cn.taldabex.music.ui.old.framework.library.data;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.taldabex.music.ui.old.music.MusicApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBase extends SQLiteOpenHelper {
    private static String DB_PATH;
    private static String DB_NAME = "territory.db";
    private SQLiteDatabase myDataBase;

    public DataBase() {
        super(MusicApplication.getInstance(), DB_NAME, null, 1);
        DB_PATH = MusicApplication.getInstance().getFilesDir().toString()
                + "/";
    }

    /**
     * A missing file is copied inside checkDataBase, which still returns false; this branch then
     * lets the helper open its own database and copies the asset again. Copy failures surface as
     * an Error, not an IOException.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (dbExist) {
            // do nothing - db already exist
        } else {
            getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Reports true only when the file exists and opens read-only. An open that fails with
     * SQLiteException, or a copy that fails with IOException, also gives false.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            File dbfile = new File(myPath);
            if (dbfile.exists()) {
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READONLY);
            } else {
                this.copyDataBase();
            }
        } catch (SQLiteException e) {
            //database does't exist yet.
        } catch (IOException e) {
        }

        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Copies the asset in 1024-byte chunks and overwrites any existing file at DB_PATH + DB_NAME.
     * The nested finally blocks close both streams even when reading or writing fails.
     */
    private void copyDataBase() throws IOException {
        InputStream myInput = MusicApplication.getInstance()
                .getAssets().open(DB_NAME);
        try {
            String outFileName = DB_PATH + DB_NAME;

            OutputStream myOutput = new FileOutputStream(outFileName);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                //Close the streams
                myOutput.flush();
            } finally {
                myOutput.close();
            }
        } finally {
            myInput.close();
        }
    }

    /**
     * Throws SQLException if the file is missing or can't be opened. The handle is kept so close
     * can release it along with the helper's own database.
     */
    public SQLiteDatabase openDataBase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READWRITE);
        return myDataBase;
    }

    @Override
    public synchronized void close() {
        if (myDataBase != null)
            myDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
