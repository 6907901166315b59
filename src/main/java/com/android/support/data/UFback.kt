/*
 * Immutable record of seven fields, compared and hashed by all of them.
 */
package com.android.support.data

data class UFback(val Did: String,val name: String,val time: String,val Ct: Int,val msg: String,val ver: String,val build: String) {

}
