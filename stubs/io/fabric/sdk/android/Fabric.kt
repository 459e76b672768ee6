/* Stand-in for Fabric (io.fabric.sdk.android), which starts crash reporting, a service that can't be had here. */
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    /**
     * Does nothing here; real Fabric starts the given kits.
     */
    fun with(context: Context, vararg kits: Any) {}
}
