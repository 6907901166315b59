package com.android.support.data

/**
 * novel is a var yet counts in equals and hashCode, so changing it alters set lookups.
 */
data class NSource(
    val sid: String = "",       //数据源id
    val name: String = "",      //源名字
    val source: String = "",    //站点id
    val uptime: Int = 0,        //更新时间
    val chapter: Int = 0,       //总章节数
    val url: String = "",       //源链接
    val nchapter: String = "",  //最新章节
    var novel: NetNovel? = null //源对应的小说
)
