/*
 * Shows the signed-in user's saved and taken advice. onCreate subscribes to the user's node under
 * usersAdvice, and each data change rebuilds adviceList and sets a new AdviceAdapter on the list
 * view. If the node is absent, a dialog is shown instead. The listener kept in usersAdviceListener
 * is removed in onDestroy, so updates stop once the screen is gone.
 */
package com.brarevel.advisemeandroid

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.ListView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.ArrayList

class AdviceListActivity : AppCompatActivity() {

    lateinit var adviceListView: ListView
    lateinit var ref: DatabaseReference
    lateinit var adviceList: MutableList<GetMyAdvice>
    lateinit var usersAdviceRef: DatabaseReference
    lateinit var usersAdviceListener: ValueEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advice_list)
        adviceListView = findViewById(R.id.listView)
        adviceList = ArrayList()
        val user = FirebaseAuth.getInstance().currentUser
        val uid = user?.uid

        ref = FirebaseDatabase.getInstance().getReference("usersAdvice")
        // This needs a signed-in user: with no current user, uid is null and the !! throws.
        usersAdviceRef = ref.child(uid!!)
        // addValueEventListener returns the listener passed in. Firebase calls onDataChange with
        // the node's current data once, and again after each change under it.
        usersAdviceListener = usersAdviceRef.addValueEventListener(object : ValueEventListener {

            override fun onDataChange(snapshot: DataSnapshot?) {
                Log.d("snap", snapshot?.toString())
                //If some advices have been persisted to the database.
                if (snapshot!!.exists()) {
                    Log.d("snap_s", "")

                    //Clear the current advices to refresh the list with the updated list from Firebase Realtime Data Client SDK.
                    adviceList.clear()
                    for (date in snapshot.children) {
                        // Each child is one stored advice entry, mapped onto GetMyAdvice through
                        // its no-argument constructor and setters. A child that maps to null makes
                        // the !! throw.
                        val adviceWithInfo = date.getValue(GetMyAdvice::class.java)
                        adviceList.add(adviceWithInfo!!)
                    }

                    // A new adapter is built on every update rather than notifying the old one.
                    val adapter = AdviceAdapter(this@AdviceListActivity, R.layout.advise_list_row, adviceList)
                    adviceListView.adapter = adapter
                } else {
                    Log.d("no_snap", "")
                    val title = "No advice"
                    val message = "You haven't taken nor saved any advice yet. Once you do they will be listed here."
                    displayAlert(title, message)
                }
            }

            override fun onCancelled(error: DatabaseError?) {
                TODO("not implemented")
            }
        })
    }

    private fun displayAlert(title: String, message: String) {
        val alert = AlertDialog.Builder(this@AdviceListActivity)
        alert.setTitle(title)
        alert.setMessage(message)
        alert.setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
        val alertDialog = alert.create()
        alertDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        usersAdviceRef.removeEventListener(usersAdviceListener)
    }
}
