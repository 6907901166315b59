/*
 * Pairs a list of STChapter records with a data_count held as a String.
 */
package org.fennorel.atomic.m

data class STCHPDataWarp(val data_count: String, val dataList: List<STChapter>)
