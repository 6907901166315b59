package unnamed;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.StandardDatabase;

/** greenDAO's Database (org.greenrobot.greendao.database), under its short name: the plain SQLite one. */
public class r60 extends StandardDatabase {
    public r60(SQLiteDatabase db) {
        super(db);
    }
}
