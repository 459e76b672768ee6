package com.brarevel.advisemeandroid

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

import java.util.Arrays

/**
 * Signs a user in with email and password, Google or Facebook through Firebase Auth, stores
 * details under users/<uid>, then opens MainActivity.
 */
class LoginActivity : AppCompatActivity() {
    private lateinit var googleApiClient: GoogleApiClient

    // Request codes for authentication.
    private val GOOGLE_LOG_IN_RC = 1 // google log in
    private val FACEBOOK_LOG_IN_RC = 2 // facebook log in

    // A reference to an instance of firebase's authorisation object
    private var auth: FirebaseAuth? = null
    private var userReference: DatabaseReference? = null

    var callbackManager: CallbackManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Set the app's custom fonts
        setFonts()

        // Get an authorisation instance
        auth = FirebaseAuth.getInstance()

        // Create an object to hold the location where you want to store information in the database
        userReference = FirebaseDatabase.getInstance().getReference("users")

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // Alpha 0 hides the indicator but keeps its layout space, so fading it in later does not
        // shift the other views.
        progressBar.alpha = 0f

        val progressTextView = findViewById<TextView>(R.id.progressTextView)
        progressTextView.alpha = 0f

        // When the user presses the SIGN UP button
        findViewById<Button>(R.id.signUpButton).setOnClickListener { signUp() }

        // When the user presses the SIGN IN button
        findViewById<Button>(R.id.signInButton).setOnClickListener { signIn() }

        // When the user presses the Google SIGN IN button
        findViewById<Button>(R.id.googleSignInButton).setOnClickListener { googleSignIn() }

        // When the user presses the Facebook SIGN IN button
        findViewById<Button>(R.id.facebookSignInButton).setOnClickListener { facebookSignIn() }

        val googleSignInOptionSetup = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_web_client_id))
                .requestEmail()
                .build()

        googleApiClient = GoogleApiClient
                .Builder(this)
                .enableAutoManage(this, GoogleApiClient.OnConnectionFailedListener { })
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptionSetup)
                .build()

        callbackManager = CallbackManager.Factory.create()
    }

    private fun setFonts() {
        // Import a custom font ready to use in the app.
        val typeFace = Typeface.createFromAsset(assets, "fonts/Amatic-Bold.ttf")

        // Assign the app title a custom font.
        val textView = findViewById<TextView>(R.id.textView)
        textView.typeface = typeFace

        // Set the font of the progress text view
        val progressTextView = findViewById<TextView>(R.id.progressTextView)
        progressTextView.typeface = typeFace

        // Assign the sign up button a custom font.
        val signUpButton = findViewById<Button>(R.id.signUpButton)
        signUpButton.typeface = typeFace

        // Assign the sign in button a custom font.
        val signInButton = findViewById<Button>(R.id.signInButton)
        signInButton.typeface = typeFace
    }

    private fun showProgress() {
        findViewById<ProgressBar>(R.id.progressBar).animate()
                .alpha(1f)
                .setDuration(200)

        findViewById<TextView>(R.id.progressTextView).animate()
                .alpha(1f)
                .setDuration(200)
    }

    private fun hideProgress() {
        findViewById<ProgressBar>(R.id.progressBar).animate()
                .alpha(0f)
                .setDuration(200)

        findViewById<TextView>(R.id.progressTextView).animate()
                .alpha(0f)
                .setDuration(200)
    }

    private fun signUp() {
        showProgress()

        // Read the value of the field and convert it to a string.
        val emailString = findViewById<EditText>(R.id.emailTextField).text.toString()
        val passwordString = findViewById<EditText>(R.id.passwordTextField).text.toString()

        // Check that both fields have entries.
        if (!TextUtils.isEmpty(emailString) && !TextUtils.isEmpty(passwordString)) {
            // Create a new user with firebase.
            auth!!.createUserWithEmailAndPassword(emailString, passwordString).addOnCompleteListener(this) { task ->
                // Check if the user has successfully signed up
                if (task.isSuccessful) {
                    //user has been created
                    Log.d("User created", "successfully")

                    val user = auth!!.currentUser
                    val userID = user!!.uid

                    // Only the userID child is written, so other data under users/<uid> is kept,
                    // unlike the Google and Facebook paths, which replace the node.
                    userReference!!.child(userID).child("userID").setValue(emailString)

                    hideProgress()

                    moveToMainActivity()
                } else {
                    hideProgress()

                    // Every failure reason gets this same message, not only an existing account.
                    displayErrorAlert("Not signed up", "Have you signed up before? Try signing in from now on.")
                }
            }
        } else {
            hideProgress()

            // Inform the user about his error.
            displayErrorAlert("Invalid input", "Please enter a valid email address and a password")
        }
    }

    private fun signIn() {
        showProgress()

        // Read the value of the field and convert it to a string.
        val emailString = findViewById<EditText>(R.id.emailTextField).text.toString()
        val passwordString = findViewById<EditText>(R.id.passwordTextField).text.toString()

        // Check that both fields have entries.
        if (!TextUtils.isEmpty(emailString) && !TextUtils.isEmpty(passwordString)) {
            // Sign in with firebase.
            auth!!.signInWithEmailAndPassword(emailString, passwordString).addOnCompleteListener(this) { task ->
                // Check if the user has successfully signed in
                if (task.isSuccessful) {
                    //user is found
                    Log.d("Sign in", "successful")

                    hideProgress()

                    moveToMainActivity()
                } else {
                    hideProgress()

                    // A failed sign-in hides the progress indicator and is only logged; no dialog
                    // is shown.
                    Log.d("Sign in", "failed", task.exception)
                }
            }
        } else {
            hideProgress()

            // Inform the user about his error.
            displayErrorAlert("Invalid input", "Please enter a valid email address and a password")
        }
    }

    private fun googleSignIn() {
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
        startActivityForResult(signInIntent, GOOGLE_LOG_IN_RC)
    }

    private fun facebookSignIn() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"))

        // Registering after starting the login is still in time, because the result only arrives
        // later through onActivityResult and callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                showProgress()
                val token = result?.accessToken
                // If result is null, token is null too, and the !! here throws before the
                // credential exchange.
                Log.d("main", "Facebook result: " + result!!)
                firebaseAuthWithFacebook(token!!)
            }

            override fun onError(error: FacebookException?) {
                Log.d("main", "onError")
            }

            override fun onCancel() {
                Log.d("main", "onCancel")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("Got result code", "$requestCode.")

        if (requestCode == GOOGLE_LOG_IN_RC) {
            showProgress()

            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            Log.i("Google signed in?", "${result.isSuccess}.")

            if (result.isSuccess) {
                // Grab the user's sign in account.
                val account = result.signInAccount
                // Authenticate the account with firebase.
                firebaseAuthWithGoogle(account!!)
            }
        }

        // Facebook delivers its login result here, so this call must run for every request code,
        // Google's included; without it the FacebookCallback registered in facebookSignIn never
        // fires.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Log.i("", "Authenticating user with firebase.")

        // Google sign-in passes only the ID token, so the access token argument is null.
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        auth?.signInWithCredential(credential)?.addOnCompleteListener(this) { task ->
            Log.i("Auth with Firebase?", "${task.isSuccessful}.")

            if (task.isSuccessful) {
                val user = auth!!.currentUser
                val username = user?.displayName
                val email = user?.email
                val uid = user?.uid

                // Both !! throw if the signed-in account has no display name or no email.
                val userDetailsToSave = User(username!!, email!!)

                // setValue replaces the whole users/<uid> node with a User on every sign-in, so
                // any other children stored under it are dropped.
                userReference!!.child(uid!!).setValue(userDetailsToSave)

                hideProgress()

                moveToMainActivity()
            } else {
                Log.e("", "Authenticating with Google credentials in firebase FAILED !!")
            }

        }
    }

    private fun firebaseAuthWithFacebook(accessToken: AccessToken) {
        val credential = FacebookAuthProvider.getCredential(accessToken.token)
        auth!!.signInWithCredential(credential)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        Log.d("main", "signInWithCredential:success")
                        val user = auth!!.currentUser
                        val username = user?.displayName
                        val email = user?.email
                        val uid = user?.uid

                        val userDetailsToSave = User(username!!, email!!)

                        userReference!!.child(uid!!).setValue(userDetailsToSave)

                        hideProgress()

                        moveToMainActivity()
                    } else {
                        Log.e("", "Authenticating with Facebook credentials in firebase FAILED !!")
                    }
                }
    }


    private fun displayErrorAlert(title: String, message: String) {
        val errorAlert = AlertDialog.Builder(this)

        // Define the title of the alert box.
        errorAlert.setTitle(title)

        // Define the message of the alert box.
        errorAlert.setMessage(message)

        // Create a button for the user to dismiss the alert.
        errorAlert.setPositiveButton("Ok") { dialog, which ->
            //do nothing other than close the alert
            dialog.dismiss()
        }

        // Create and show the alert.
        val errorAlertCreator = errorAlert.create()

        errorAlertCreator.show()
    }

    private fun moveToMainActivity() {
        val activity = Intent(this, MainActivity::class.java)
        // If MainActivity is already in the back stack, everything above it, this screen included,
        // is cleared; otherwise this screen stays beneath it.
        activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(activity)
    }

}
