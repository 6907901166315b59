package com.dalnovan

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.Book2
import unnamed.Catalog2
import unnamed.Chapter
import unnamed.ChapterText
import unnamed.FeatureSection
import unnamed.Options
import unnamed.Tab

/**
 * 书源
 */
interface ISource {
    /**
     * 名称
     */
    val name: String

    /**
     * 分类页
     */
    fun catalog(index: Int, tab: Tab? = null, options: Options? = null): Flow<Catalog2>

    /**
     * 分类下的书目
     */
    fun books(index: Int, data: Any? = null, options: Options? = null): Flow<Book2>

    /**
     * 主题
     */
    fun themes(index: Int, options: Options? = null): Flow<Tab> = flow { throw RuntimeException("not support") }

    /**
     * 访问详情页
     * @return 补充完整信息
     */
    fun fullBook(novel: Book2?, options: Options? = null): Flow<Book2?> = flow { novel?.let { emit(it) } }

    /**
     * 搜索建议
     */
    fun searchSuggestion(): Flow<Any> = flow { }

    /**
     * 搜索
     */
    fun search(index: Int, keyword: String, author: String? = null, options: Options? = null): Flow<List<Book2>> = flow { }

    /**
     * 切换书源
     */
    fun sources(novel: Book2?, options: Options? = null): Flow<Book2> = flow { throw RuntimeException("not support") }

    /**
     * 章节目录
     */
    fun chapters(novel: Book2?, index: Int = 0, options: Options? = null): Flow<List<Chapter?>>

    /**
     * 章节文本（书籍）
     */
    fun text(chapter: Chapter?, options: Options? = null): Flow<ChapterText?>

    /**
     * 书架
     */
    fun bookListing(index: Int, novel: Book2, options: Options? = null): Flow<FeatureSection?> = flow { }

    /**
     * 书架额外数据源
     */
    fun context(data: Any, index:Int = 0) {

    }

    /**
     * 头条
     */
    fun top(): Flow<FeatureSection?> = flow { throw RuntimeException("not support") }

    /**
     * 渠道列表
     */
    fun channel(): Flow<Any> = flow { throw RuntimeException("not support") }

    /**
     * 类似小说
     */
    fun similarity(novel: Book2?, index: Int, options: Options? = null): Flow<FeatureSection> = flow { throw RuntimeException("not support") }

    /**
     * 推荐内的feature页面
     */
    fun feature(index: Int, options: Options? = null):Flow<FeatureSection> = flow { throw RuntimeException("not support") }
}
