// Stands for io.legado.app.utils (another app's packages, not served): URL resolution and a file of
// one serialized object.
package io.legado.app.utils

import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URL

object NetworkUtils {
    /** url resolved against base; url itself when base is not a URL. */
    fun getAbsoluteURL(base: String?, url: String): String =
        runCatching { URL(URL(base), url).toString() }.getOrDefault(url)
}

class ObjectFile<T>(private val file: File) {
    /** The object written to the file, null when it cannot be read. */
    @Suppress("UNCHECKED_CAST")
    fun read(): T? = runCatching { ObjectInputStream(file.inputStream()).use { it.readObject() as T } }.getOrNull()

    companion object {
        fun write(obj: Any, file: File) = ObjectOutputStream(file.outputStream()).use { it.writeObject(obj) }
    }
}
