/*
 * Gson type token that captures List<SiteConfig> for site config JSON.
 */
package org.fennorel.atomic

import com.google.gson.reflect.TypeToken
import org.fennorel.atomic.m.SiteConfig

class SiteConfigListType : TypeToken<List<SiteConfig>>()
