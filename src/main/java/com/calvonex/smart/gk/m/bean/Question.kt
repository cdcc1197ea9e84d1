/*
 * Holds a question's text, numeric id and URL; equals and hashCode cover all four.
 */
package com.calvonex.smart.gk.m.bean

data class Question(
    var title: String,
    var description: String,
    var question_id: Int,
    var url: String
)
