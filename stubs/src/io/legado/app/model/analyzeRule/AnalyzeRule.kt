// Stands for io.legado.app.model.analyzeRule (another app's rule evaluator, not served). Its rules
// are this stand-in's own small language, enough for the sources the app is given:
// - `$.key.key[n].key` / `[*]`: a JSON path over the content parsed as JSON (keys, an index, every item);
// - `<js>code</js>` or `@js:code`: JavaScript on Rhino, seeing `result` (the content), `baseUrl`,
//   `book` and `source`;
// - anything else: a CSS selector through jsoup, ending in `@text`, `@ownText`, `@html` or `@name`
//   (the attribute name); an empty selector is the element itself;
// - `rule@js:code` runs code on what rule gives, as `result`.
// A rule's texts are trimmed and a list read as a string is joined by newlines.
package io.legado.app.model.analyzeRule

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.raldabex.javascript.RhinoWrapFactory
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookSource
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.Wrapper

class AnalyzeRule(private val book: Book? = null, private val source: BookSource? = null) {
    private var content: Any? = null
    private var baseUrl = ""

    /** content is a page's text, or an item that getElements gave. */
    fun setContent(content: Any?, baseUrl: String = this.baseUrl) = apply {
        this.content = content
        this.baseUrl = baseUrl
    }

    /** The items the rule picks: JSON elements or HTML elements. */
    fun getElements(rule: String?): List<Any> = when {
        rule.isNullOrBlank() -> emptyList()
        rule.startsWith("$") -> json(rule)
        else -> css(rule).first
    }

    fun getString(rule: String?): String {
        if (rule.isNullOrBlank()) return ""
        val js = rule.substringAfter("@js:", "")
        val r = if (rule.startsWith("@js:")) "" else rule.substringBefore("@js:")
        val text = when {
            r.isEmpty() -> content?.toString() ?: ""
            r.startsWith("<js>") -> evalJS(r.removePrefix("<js>").removeSuffix("</js>"), content)?.toString() ?: ""
            r.startsWith("$") -> json(r).joinToString("\n") { (if (it is JsonPrimitive) it.asString else it.toString()).trim() }
            else -> css(r).let { (els, attr) -> els.joinToString("\n") { value(it, attr ?: "text") } }
        }
        return if (js.isEmpty()) text else evalJS(js, text)?.toString()?.trim() ?: ""
    }

    private fun json(path: String): List<JsonElement> {
        var items = listOf(content as? JsonElement ?: JsonParser.parseString(content.toString()))
        Regex("""\.([^.\[]+)|\[(\*|\d+)]""").findAll(path.removePrefix("$")).forEach { m ->
            val (key, index) = m.destructured
            items = items.flatMap { e ->
                when {
                    key.isNotEmpty() -> listOfNotNull((e as? JsonObject)?.get(key))
                    index == "*" -> (e as? JsonArray)?.toList() ?: emptyList()
                    else -> listOfNotNull((e as? JsonArray)?.takeIf { it.size() > index.toInt() }?.get(index.toInt()))
                }
            }
        }
        return items
    }

    /** The elements the selector picks, and the suffix after its last '@' when there is one. */
    private fun css(rule: String): Pair<List<Element>, String?> {
        val el = content as? Element ?: Jsoup.parse(content.toString(), baseUrl)
        val selector = rule.substringBeforeLast('@', rule).trim()
        val attr = if ('@' in rule) rule.substringAfterLast('@') else null
        return (if (selector.isEmpty()) listOf(el) else el.select(selector)) to attr
    }

    private fun value(el: Element, attr: String): String = when (attr) {
        "text" -> el.text()
        "ownText" -> el.ownText()
        "html" -> el.html()
        else -> el.attr(attr)
    }.trim()

    /** Runs JavaScript in a scope without Java packages, objects wrapped through RhinoWrapFactory. */
    fun evalJS(jsStr: String, result: Any? = null): Any? {
        val cx = Context.enter()
        try {
            cx.optimizationLevel = -1
            cx.wrapFactory = RhinoWrapFactory.getInstance()
            // Scripts here see only result, baseUrl, book and source, and no Java packages;
            // legado's evalJS also binds java and other helpers.
            val scope = cx.initSafeStandardObjects()
            mapOf("result" to result, "baseUrl" to baseUrl, "book" to book, "source" to source).forEach { (k, v) ->
                ScriptableObject.putProperty(scope, k, Context.javaToJS(v, scope))
            }
            val r = cx.evaluateString(scope, jsStr, "rule", 1, null)
            return if (r is Wrapper) r.unwrap() else r.takeUnless { it is Undefined }
        } finally {
            Context.exit()
        }
    }
}
