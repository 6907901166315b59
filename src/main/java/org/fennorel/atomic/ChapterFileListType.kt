/*
 * Gson type token that captures List<NetChapter> for reading chapter files.
 */
package org.fennorel.atomic

import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.NetChapter

class ChapterFileListType : TypeToken<List<NetChapter>>()
