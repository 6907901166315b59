/*
 * Keeps the List<Marks> element type past erasure so Gson can parse downloaded bookmarks.
 */
package org.fennorel.cm

import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.Marks

class MarksTypeToken : TypeToken<List<Marks>>()
