/*
 * Gson type token that captures List<NetChapter> for converted chapter text.
 */
package org.fennorel.atomic

import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.NetChapter

class ChapterListType : TypeToken<List<NetChapter>>()
