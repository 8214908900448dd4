package com.oplus.blacklistapp.callintercept.provider

import annotation.Keep

@Keep
data class CallAnswerInfo(val number: String, val answerType: AnswerType)
