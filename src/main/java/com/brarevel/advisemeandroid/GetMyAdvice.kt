/*
 * Holds one advice record of the user. Firebase getValue in AdviceListActivity needs the
 * no-argument constructor, and AdviceAdapter reads advice, createdAt and adviceStatus.
 */
package com.brarevel.advisemeandroid

class GetMyAdvice {

    var advice: String? = ""
    var adviceID: String? = ""
    var createdAt: String? = ""
    var adviceStatus: String = ""

    constructor() : this("", "", "", "")

    constructor(advice: String, adviceID: String, createdAt: String, adviceStatus: String){
        this.advice = advice
        this.adviceID = adviceID
        this.createdAt = createdAt
        this.adviceStatus = adviceStatus
    }

}
