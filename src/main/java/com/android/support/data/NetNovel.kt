/*
 * Being typealiases, these name the very same classes, so nothing needs converting.
 */
package com.android.support.data

// The novel and list-tag models are those of org.fennorel.cm.m, where their callers look.
typealias NetNovel = org.fennorel.cm.m.NetNovel
typealias NetLTag = org.fennorel.cm.m.NetLTag
