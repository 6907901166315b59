/*
 * Gson type token that captures List<NetNovel> for remote search JSON.
 */
package org.fennorel.atomic

import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.NetNovel

class SearchNovelListType : TypeToken<List<NetNovel>>()
