package com.oplus.widget

import android.content.Context
import android.util.AttributeSet
import com.coui.appcompat.list.COUIListView

/** The list of the list screens, rows picked in edit mode. */
class MultiChoiceListview(context: Context, attrs: AttributeSet?) : COUIListView(context, attrs)
