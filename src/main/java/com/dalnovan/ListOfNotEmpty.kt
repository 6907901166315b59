/*
 * Drops null and empty strings; firstNotEmpty returns "" when none remain, and toString joins the
 * rest with commas.
 */
package com.dalnovan

class ListOfNotEmpty(vararg val elements: String?) {

    fun nonEmptyElements(): List<String> = elements.filterNotNull().filter(String::isNotEmpty)

    fun firstNotEmpty(): String {
        return nonEmptyElements().getOrNull(0)?:""
    }

    override fun toString(): String = nonEmptyElements().joinToString(",")
}
