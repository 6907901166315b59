/*
 * Builds one Rhino ClassShutter that admits a fixed list of class names, and hands it out through
 * getShutter.
 */
package unnamed

import org.mozilla.javascript.ClassShutter

/**
 * The Java classes rule JavaScript may see (RhinoWrapFactory): strings, boxed numbers, Object and
 * the rule sources' own entities. Any other object shows as its nearest visible superclass.
 */
object ShutterProvider {
    private val visible = listOf("java.lang.Object", "java.lang.String", "java.lang.Boolean", "java.lang.Integer",
        "java.lang.Long", "java.lang.Double", "io.legado.app.data.entities.")
    /**
     * Entries ending in "." are package prefixes and the rest must match exactly, so
     * java.lang.StringBuilder stays hidden while any class under io.legado.app.data.entities is
     * visible.
     */
    private val shutter = ClassShutter { name -> visible.any { name == it || it.endsWith(".") && name.startsWith(it) } }

    @JvmStatic
    fun getShutter(): ClassShutter = shutter
}
