package org.fennorel.cm

import android.content.Context

/** A TagView in the default colour (clr -1), keyword its tag: the form Kotlin callers name keyword in. */
fun TagView(context: Context, tid: Int, mText: String, keyword: Any? = null) = TagView(context, tid, mText, -1, keyword)
