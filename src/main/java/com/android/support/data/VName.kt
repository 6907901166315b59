/*
 * Immutable pair of a string and an integer, compared by both.
 */
package com.android.support.data

data class VName(val n:String,val v:Int)
