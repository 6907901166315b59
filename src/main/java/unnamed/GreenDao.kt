package unnamed

import org.greenrobot.greendao.database.Database

/** greenDAO's Database under its short name: wraps the database an open helper is given. */
class r60(db: Database) : Database by db
