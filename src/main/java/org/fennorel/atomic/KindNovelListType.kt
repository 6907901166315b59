/*
 * Gson type token that captures List<NetNovel> for kind listing JSON.
 */
package org.fennorel.atomic

import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.NetNovel

class KindNovelListType : TypeToken<List<NetNovel>>()
