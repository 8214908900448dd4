package utils

fun String?.toNonNull(): String = this ?: ""
