/*
 * Immutable record pairing a number string with its AnswerType; @Keep stops a shrinker from
 * removing or renaming it.
 */
package com.oplus.blacklistapp.callintercept.provider

import androidx.annotation.Keep

@Keep
data class CallAnswerInfo(val number: String, val answerType: AnswerType)
