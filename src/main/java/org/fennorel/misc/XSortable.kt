package org.fennorel.misc

import java.io.Serializable
import java.util.HashMap
import org.fennorel.cm.ORMdb

class XSortable {
    /**
     * Every field defaults to zero, so an XSort can be built with no arguments.
     */
    data class XSort(var ca:Int = 0,var cb:Int = 0,var ct:Long = 0):Serializable
    companion object{
        /** The listed sites by sid, each with a fresh record. */
        @JvmStatic
        fun getSites(sortable: XSortable?): HashMap<String, XSort>? =
            ORMdb.get().getSites()?.associateTo(HashMap()) { it.sid to XSort() }
    }
}
