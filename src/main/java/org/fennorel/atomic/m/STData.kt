/*
 * Data classes for the sto store's replies, where each response object wraps its payload in data.
 * Every constructor parameter has a default, so each class also gets a no-argument constructor,
 * and absent text stays null or empty.
 */
package org.fennorel.atomic.m

/**
 * A book of the sto store (search, rank and tag lists, and the book detail). updateTime is in
 * seconds, as text.
 */
data class STData(
    val id: String = "",
    val name: String? = null,
    val author: String? = null,
    var cover: String = "",
    val desc: String? = null,
    val updateTime: String? = null,
    val tag_name: String? = null
)

/**
 * Detail replies reuse the list entry's fields, so one class serves both.
 */
typealias STDetailData = STData

data class STResponse(val data: STDataWarp? = null)

data class STDataWarp(val dataList: List<STData>? = null)

data class STDetailResponse(val data: STDetailData? = null)

/**
 * A site that carries a book in the sto store, with its chapter count, last update and newest
 * chapter.
 */
data class STSourceDetail(
    val id: String = "",
    val source: String = "",
    val chaptercount: String? = null,
    val updatetime: String? = null,
    val newchapter: STChapter? = null
)

typealias STSource = STSourceDetail

data class STSourceListResponse(val data: List<STSourceDetail>? = null)

/**
 * The store's remote settings: each entry names a setting and its value.
 */
data class STInstallResponse(val data: List<STParam>? = null)

/**
 * Both parts default to an empty string, never null.
 */
data class STParam(val param_name: String = "", val param_value: String = "")
