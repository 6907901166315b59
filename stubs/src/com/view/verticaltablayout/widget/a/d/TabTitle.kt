// Stands for q.rorbin VerticalTabLayout's tab title and its builder (not served by any registry),
// under the minified names the code calls: a_2 is the builder, f setContent, h setTextSize, e build.
package com.view.verticaltablayout.widget.a.d

class TabTitle(val content: String, val size: Int)

class a_2 {
    private var content = ""
    private var size = 16

    fun f(text: String) = apply { content = text }
    fun h(sp: Int) = apply { size = sp }
    fun e() = TabTitle(content, size)
}
