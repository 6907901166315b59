/*
 * Gson type token that captures List<NetLItem> so nested generics deserialize.
 */
package org.fennorel.atomic

import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.NetLItem

class BookListItemListType : TypeToken<List<NetLItem>>()
