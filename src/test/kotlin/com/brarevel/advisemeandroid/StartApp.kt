/*
 * Asserts nothing, so it fails only if a step throws. Each started intent is passed to the next
 * buildActivity, which carries the intent MainActivity sent to LoginActivity, and LoginActivity's
 * intent to MainActivity, as a real launch would.
 */
package com.brarevel.advisemeandroid

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: runs the launcher activity as a new user would, with the stand-ins of stubs/, and prints
 * what each screen shows. Run by `mvn test -Dtest=StartApp`; the plain test run does not pick it up.
 * AppTest plays the servers' part: the advice and the store's four products.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTest() {
    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        fun walk(view: View) {
            // Buttons and edit fields are TextView subclasses, so they print too; views faded to
            // alpha 0 are skipped, and each line is keyed by the view's resource entry name.
            if (view is TextView && view.alpha > 0) println("  ${view.resources.getResourceEntryName(view.id)}: ${view.text}")
            // Recurses depth first through the children in layout order.
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.findViewById(android.R.id.content))
    }

    @Test
    fun start() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This is the intent MainActivity started because no one was signed in.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        show(login)

        login.findViewById<EditText>(R.id.emailTextField).setText("new.user@example.com")
        login.findViewById<EditText>(R.id.passwordTextField).setText("secret")
        login.findViewById<View>(R.id.signUpButton).performClick()
        // Delivers the posted sign-up result, so LoginActivity has started MainActivity by the
        // next line.
        idle()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        idle()
        show(main)
    }
}
