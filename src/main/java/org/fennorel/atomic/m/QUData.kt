/*
 * Groups immutable data classes that model nested response payloads for book lists, search, book
 * details, chapter lists and chapter text. Each top-level R class wraps a data payload, and all
 * but RText also carry an info string and an integer status. Payloads nest further, as in
 * RChapters to RCData to CVolum to Chps.
 */
package org.fennorel.atomic.m

/**
 * QUData holds no state; the nested classes are not inner, so each can be built without a QUData
 * instance.
 */
class QUData {
    data class RCatalogs(
        val data: CATData,
        val info: String,
        val status: Int
    )

    data class CATData(
        val BookList: List<CATBook>
    )

    data class CATBook(
        val Author: String,
        val CName: String,
        val Desc: String,
        val Id: Int,
        val Img: String,
        val Name: String,
        val Score: Double
    )

    /**
     * 搜索
     */
    data class RSearch(
        val data: List<RSearchData>,
        val info: String,
        val status: Int
    )

    /**
     * Id and LastChapterId are Strings here, whereas RDetailData types them as Int, so moving
     * between the two needs parsing.
     */
    data class RSearchData(
        val Author: String,
        val BookStatus: String,
        val CName: String,
        val Desc: String,
        val Id: String,
        val Img: String,
        val LastChapter: String,
        val LastChapterId: String,
        val Name: String,
        val UpdateTime: String
    )

/**
 * 详情
 */
    data class RDetail(
        val data: RDetailData,
        val info: String,
        val status: Int
    )

    data class RDetailData(
        val Author: String,
        val BookStatus: String,
        val BookVote: BookVote,
        val CId: Int,
        val CName: String,
        val Desc: String,
        val FirstChapterId: Int,
        val Id: Int,
        val Img: String,
        val LastChapter: String,
        val LastChapterId: Int,
        val LastTime: String,
        val Name: String,
        val SameCategoryBooks: List<SameCategoryBook>,
        val SameUserBooks: List<SameUserBook>
    )

    data class BookVote(
        val BookId: Int,
        val Score: Double,
        val TotalScore: Int,
        val VoterCount: Int
    )

    data class SameUserBook(
        val Author: String,
        val Id: Int,
        val Img: String,
        val LastChapter: String,
        val LastChapterId: Int,
        val Name: String,
        val Score: Double
    )

    data class SameCategoryBook(
        val Id: Int,
        val Img: String,
        val Name: String,
        val Score: Double
    )

    /**
     * 目录
     * */
    data class RChapters(
        val data: RCData,
        val info: String,
        val status: Int
    )

    data class RCData(
        val id: Int,
        val list: List<CVolum>,
        val name: String
    )

    /**
     * Chapters sit under volumes, so a flat reading order comes from walking RCData.list and then
     * each volume's list, in list order.
     */
    data class CVolum(
        val list: List<Chps>,
        val name: String
    )

    /**
     * hasContent is an Int rather than a Boolean, so callers must compare numbers.
     */
    data class Chps(
        val hasContent: Int,
        val id: Int,
        val name: String
    )

    /**
     * 阅读
     */
    data class RText(
        val data: RTextData
    )

    /**
     * Unlike the other payloads, this one carries the whole chapter body as a single String.
     */
    data class RTextData(
        val content: String
    )
}
