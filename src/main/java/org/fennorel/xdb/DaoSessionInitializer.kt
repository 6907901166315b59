package org.fennorel.xdb

import org.fennorel.cm.ORMdb
import unnamed.DaoSession

/** Supplies the shared DaoSession of the ORM database. */
object DaoSessionInitializer : () -> DaoSession {
    override fun invoke(): DaoSession {
        // Looked up on every call; this object caches no session.
        return ORMdb.Companion.instance().daoSession()
    }
}
