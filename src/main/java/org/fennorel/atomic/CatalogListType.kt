/*
 * Gson type token that captures List<CStoCat> for catalog JSON parsing.
 */
package org.fennorel.atomic

import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.CStoCat

class CatalogListType : TypeToken<List<CStoCat>>()
