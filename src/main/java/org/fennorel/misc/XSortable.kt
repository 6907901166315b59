package org.fennorel.misc

import java.io.Serializable
import java.util.HashMap

class XSortable {
    /**
     * Every field defaults to zero, so an XSort can be built with no arguments.
     */
    data class XSort(var ca:Int = 0,var cb:Int = 0,var ct:Long = 0):Serializable
    companion object{
        @JvmStatic
        fun getSites(sortable: XSortable?): HashMap<String, XSort>? {
            throw NullPointerException()
        }
    }
}
