package com.oplus.utils

interface SelectionListener {
    fun onSelectionChanged()

    fun onSelectAll()

    fun onSelectNone()
}
