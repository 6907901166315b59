/*
 * Gson type token that captures Map<String, String> for top category JSON.
 */
package org.fennorel.atomic

import com.google.gson.reflect.TypeToken

class TopcatMapType : TypeToken<Map<String, String>>()
