/*
 * A do-nothing handler that takes a success text and ignores it.
 */
package org.fennorel.cm.khttp

@Suppress("ClassName")
internal object KDownloadSuccess : (String) -> Unit {
    override fun invoke(text: String) {}
}
