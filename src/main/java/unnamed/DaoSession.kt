package unnamed

/** The greenDAO session of the app database. */
typealias DaoSession = org.fennorel.cm.m.DaoSession
