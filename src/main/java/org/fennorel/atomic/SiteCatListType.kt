/*
 * Gson type token that captures List<SiteCat> for remote category JSON.
 */
package org.fennorel.atomic

import com.google.gson.reflect.TypeToken
import org.fennorel.atomic.m.SiteCat

class SiteCatListType : TypeToken<List<SiteCat>>()
