/*
 * Holds one product's SKU, title, price and description as mutable strings, which are set through
 * the four-argument constructor or left empty by the no-argument one.
 */
package com.brarevel.advisemeandroid

class Products {
    var productSku: String = ""
    var productTitle: String = ""
    var productPrice: String = ""
    var productDescription: String = ""

    constructor(productSku: String, productTitle: String, productPrice: String, productDescription: String) {
        this.productSku = productSku
        this.productTitle = productTitle
        this.productPrice = productPrice
        this.productDescription = productDescription
    }

    /**
     * Delegates to the four-argument constructor, so every field starts as an empty string and
     * never as null.
     */
    constructor() : this("", "", "", "")
}
