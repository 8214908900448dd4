package com.oplus.blacklistapp.callintercept.provider

/** How a call from an intercepted number was answered. */
enum class AnswerType { ANSWERED, REJECTED, MISSED }
