/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that can't be
 * had here: accounts kept in memory, with only the members the app calls. Tasks complete on the main
 * thread after the call returns.
 */
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.UUID

class FirebaseUser internal constructor(val uid: String, val displayName: String?, val email: String?)

class AuthResult internal constructor()

class AuthCredential internal constructor(internal val provider: IdentityProvider, internal val token: String?)

/** An identity provider: the tokens its sign-in stand-in handed out, each with its account's name and email. */
open class IdentityProvider internal constructor(internal val id: String) {
    internal val accounts = HashMap<String, Pair<String?, String?>>()
}

object GoogleAuthProvider : IdentityProvider("google.com") {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(this, idToken)
}

object FacebookAuthProvider : IdentityProvider("facebook.com") {
    @JvmStatic
    fun getCredential(accessToken: String) = AuthCredential(this, accessToken)
}

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    /** Password (null for a provider's account) and user, by email or by provider and email. */
    private val accounts = HashMap<String, Pair<String?, FirebaseUser>>()

    /**
     * Any email and password are accepted here; Firebase rejects malformed emails and passwords
     * shorter than six characters.
     */
    fun createUserWithEmailAndPassword(email: String, password: String) = complete(
            if (email in accounts) null else newUser(null, email).also { accounts[email] = password to it },
            "The email address is already in use by another account.")

    fun signInWithEmailAndPassword(email: String, password: String) = complete(
            accounts[email]?.takeIf { it.first == password }?.second,
            "The password is invalid or the user does not have a password.")

    fun signInWithCredential(credential: AuthCredential) = complete(
            credential.provider.accounts[credential.token]?.let { (name, email) ->
                accounts.getOrPut(credential.provider.id + email) { null to newUser(name, email) }.second
            },
            "The supplied auth credential is malformed or has expired.")

    fun signOut() {
        currentUser = null
    }

    private fun newUser(name: String?, email: String?) = FirebaseUser(UUID.randomUUID().toString(), name, email)

    private fun complete(user: FirebaseUser?, failure: String): Task<AuthResult> {
        val source = TaskCompletionSource<AuthResult>()
        Handler(Looper.getMainLooper()).post {
            if (user == null) {
                source.setException(Exception(failure))
            } else {
                currentUser = user
                source.setResult(AuthResult())
            }
        }
        return source.task
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
