package com.rentenex.fangxiang.student.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rentenex.fangxiang.student.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the question database. On first use it copies the bundled raw resource into the app's
 * database directory, and later opens use that writable copy.
 */
public class JktkDbManager {

    private static final String TAG = JktkDbManager.class.getSimpleName();
    private static final String filename = "jktk.db";



    private Context mContext;

    public JktkDbManager(Context context) {
        mContext = context;
    }

    public SQLiteDatabase openDatabase() {

        SQLiteDatabase database = null;

        File dir = mContext.getDatabasePath(filename).getParentFile();
        if (!dir.exists()) {
            dir.mkdir();
        }


        String dbFileName = dir + "/" + filename;

        File dbFile = new File(dbFileName);
        // The copy happens only while the file is absent, so choices saved by later updates are
        // not overwritten. Any I/O exception during the copy deletes the partial file and leaves the
        // result null, and callers then skip their queries.
        if (!dbFile.exists()) {
            // copy the bundled question database on first use
            InputStream is = mContext.getResources().openRawResource(R.raw.jktk);
            FileOutputStream fos;

            try {
                fos = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
                database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE );

            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                dbFile.delete();
            }
        } else {
            database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE );
        }


        return database;
    }
}
