/*
 * Turns a list of GetMyAdvice items into list rows: each getView call inflates a new row from the
 * given layout, fills in the advice text and a label built from the status and createdAt, and
 * getCount reports the size of the list passed in.
 */
package com.brarevel.advisemeandroid

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class AdviceAdapter(context: Context, private val layoutResId: Int, private val adviceList: List<GetMyAdvice>)
    : ArrayAdapter<GetMyAdvice>(context, layoutResId, adviceList) {

    private val mContext: Context = context

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = LayoutInflater.from(mContext)
        val view = layoutInflater.inflate(layoutResId, null)
        val adviceTextView = view.findViewById<TextView>(R.id.adviceTextView)
        val createdAtTextView = view.findViewById<TextView>(R.id.createdAt)
        val advice = adviceList[position]
        adviceTextView.text = advice.advice
        val date = advice.createdAt
        // Only the exact status "taken" gets the "Taken" prefix; any other value, including the
        // empty default, shows "Saved".
        if (advice.adviceStatus == "taken") {
            createdAtTextView.text = "Taken $date"
        } else {
            createdAtTextView.text = "Saved $date"
        }
        return view
    }

    override fun getCount(): Int {
        return adviceList.size
    }
}
