package org.fennorel.cm

/** The app's preferences: one store with unnamed.Preferences, so Setting and XStatus share keys. */
typealias Prefs = unnamed.Preferences
