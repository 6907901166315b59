/*
 * Keeps the List<Share> element type past erasure so Gson can parse downloaded settings.
 */
package org.fennorel.cm

import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.Share

class SettingTypeToken : TypeToken<List<Share>>()
