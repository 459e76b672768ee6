/*
 * Holds one advice text with its comment, like and use counts and a reason. The no-argument
 * constructor starts the text fields empty and the counters null.
 */
package com.brarevel.advisemeandroid

class GetAdvice {

    var advice: String? = ""
    var comments: Long? = null
    var likes: Long? = null
    var used: Long? = null
    var why: String? = ""

    constructor() : this("", null, null, null, "")

    constructor(advice: String, comments: Long?, likes: Long?,used: Long?, why: String){
        this.advice = advice
        this.comments = comments
        this.likes = likes
        this.used = used
        this.why = why
    }

}
