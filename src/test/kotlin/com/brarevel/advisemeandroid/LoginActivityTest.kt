/*
 * Drives LoginActivity through Robolectric by filling the email and password fields and clicking a
 * button, or by answering the Google and Facebook intents with made-up results. It then checks
 * whether MainActivity was started, what the database holds under users/<uid> and which dialog
 * title appeared. Every action is followed by idle(), because sign-in results arrive as tasks
 * posted to the main looper.
 */
package com.brarevel.advisemeandroid

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : AppTest() {
    private val login by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    private fun submit(email: String, password: String, button: Int) {
        login.findViewById<EditText>(R.id.emailTextField).setText(email)
        login.findViewById<EditText>(R.id.passwordTextField).setText(password)
        login.findViewById<View>(button).performClick()
        idle()
    }

    /**
     * nextStartedActivity removes the intent it returns, so each start can be seen once; a later
     * call with no new start gets null and gives false.
     */
    private fun openedMain() = shadowOf(login).nextStartedActivity?.component?.className == MainActivity::class.java.name

    @Test
    fun launchSignedOutOpensLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun signUpStoresTheUserAndOpensMain() {
        val email = newEmail()
        submit(email, "secret", R.id.signUpButton)
        assertTrue(openedMain())
        assertEquals(email, read("users/${auth.currentUser!!.uid}/userID").getValue(String::class.java))

        // The same email a second time fails because the account already exists, so the Not signed
        // up dialog is expected.
        submit(email, "other", R.id.signUpButton)
        assertEquals("Not signed up", dialogTitle())
        submit("", "secret", R.id.signUpButton)
        assertEquals("Invalid input", dialogTitle())
    }

    @Test
    fun signInChecksThePassword() {
        val email = newEmail()
        signUp(email, "secret")
        auth.signOut()
        // The test expects a wrong password to leave no user, to start nothing and to show no
        // dialog at all.
        submit(email, "wrong", R.id.signInButton)
        assertNull(auth.currentUser)
        assertTrue(!openedMain())
        assertNoDialog()

        submit(email, "secret", R.id.signInButton)
        assertTrue(openedMain())
        // An empty password is expected to be rejected before any sign-in, with the Invalid input
        // dialog.
        submit(email, "", R.id.signInButton)
        assertEquals("Invalid input", dialogTitle())
    }

    private fun providerSignIn(button: Int, result: Intent, resultCode: Int = Activity.RESULT_OK) {
        login.findViewById<View>(button).performClick()
        // Answers the intent that the click started with the given result code and extras, as the
        // provider's own screen would.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, resultCode, result)
        idle()
    }

    @Test
    fun googleSignInStoresTheUser() {
        val email = newEmail()
        // The provider's sign-in API maps the idToken g-<email> to Ann and the email, so
        // signInWithCredential accepts that token.
        providerSignIn(R.id.googleSignInButton, Intent().putExtra("idToken", "g-$email").putExtra("displayName", "Ann").putExtra("email", email))
        assertTrue(openedMain())
        val user = read("users/${auth.currentUser!!.uid}")
        assertEquals("Ann", user.getValue(User::class.java)!!.username)
        assertEquals(email, user.getValue(User::class.java)!!.email)
    }

    @Test
    fun facebookSignInStoresTheUserAndACancelOnlyLogs() {
        // A cancel reaches FacebookCallback.onCancel, so no user is signed in and MainActivity is
        // not started.
        providerSignIn(R.id.facebookSignInButton, Intent(), Activity.RESULT_CANCELED)
        assertNull(auth.currentUser)
        assertTrue(!openedMain())

        val email = newEmail()
        providerSignIn(R.id.facebookSignInButton, Intent().putExtra("token", "f-$email").putExtra("name", "Bob").putExtra("email", email))
        assertTrue(openedMain())
        assertEquals("Bob", read("users/${auth.currentUser!!.uid}").getValue(User::class.java)!!.username)
    }
}
