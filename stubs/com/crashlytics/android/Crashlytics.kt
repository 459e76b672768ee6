/* Stand-in for Crashlytics (com.crashlytics.android), a crash-report service that can't be had here. */
package com.crashlytics.android

/**
 * Empty here; the Crashlytics kit reports crashes and offers static logging calls.
 */
class Crashlytics
