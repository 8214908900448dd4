/*
 * Shows a row of day chips, labels each with a narrow standalone weekday name, tags it with its
 * Calendar day constant and forwards chip clicks to one listener. Before the chips are labelled,
 * the day constants and the names are rotated by the same count so the row starts on the locale's
 * first day and each label stays paired with its tag. Callers can then check chips by day constant
 * or all at once.
 */
package com.oplus.blacklistapp.callintercept.widget

import android.content.Context
import android.icu.text.DateFormatSymbols
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.coui.appcompat.chip.COUIChip
import java.util.Calendar
import java.util.Locale
import app.cache.init.IntegerIds
import app.cache.init.StringIds

class WeekPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * ICU indexes these names by Calendar constant, so slot 0 holds no day and Sunday to Saturday
     * sit at 1 to 7; the rotation and the labelling both skip slot 0.
     */
    private val weekDay: Array<String?> = DateFormatSymbols().getWeekdays(DateFormatSymbols.STANDALONE, DateFormatSymbols.NARROW)
    private var listener: OnWeekPickerClickListener? = null
    /**
     * One listener is shared by all chips and passes on the clicked chip, so the receiver can read
     * its day tag. Clicks made before a listener is set are dropped.
     */
    private val chipClickListener = OnClickListener { v: View? ->
        if (listener != null) {
            listener!!.onClick(v!!)
        }
    }
    private val mLayout: ConstraintLayout
    private val mDayValues = intArrayOf(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY)

    init {
        View.inflate(context, IntegerIds.weekPickerLayout, this)
        mLayout = findViewById(StringIds.weekContainer)
        // This must run before initChips, because initChips reads the rotated arrays.
        applyLocaleFirstDay()
        initChips()
    }

    fun setOnWeekPickerClickListener(listener: OnWeekPickerClickListener) {
        this.listener = listener
    }

    fun setAllChecked(checked: Boolean) {
        var i = 0
        val childCount = mLayout.childCount
        while (i >= 0) {
            if (mLayout.getChildAt(i) is COUIChip) {
                val chip = mLayout.getChildAt(i) as COUIChip
                chip.isChecked = checked
            }
            if (i == childCount) {
                break
            }
            i++
        }
    }

    fun setCheckedForDay(day: Int, checked: Boolean) {
        var i = 0
        val childCount = mLayout.childCount
        while (i >= 0) {
            if (mLayout.getChildAt(i) is COUIChip) {
                val chip = mLayout.getChildAt(i) as COUIChip
                val tag = chip.tag
                // The match is on the stored day constant rather than on the chip's position, so
                // it works for any first day of the week.
                if (tag is Int && day == tag) {
                    chip.isChecked = checked
                }
            }
            if (i == childCount) {
                break
            }
            i++
        }
    }

    private fun initChips() {
        var i = 0
        val childCount = mLayout.childCount
        while (i >= 0) {
            if (mLayout.getChildAt(i) is COUIChip) {
                val chip = mLayout.getChildAt(i) as COUIChip
                // Name slot i + 1 and value i describe the same day because both arrays were
                // rotated by the same count; with a Monday start, the first chip shows Monday's
                // name and carries Calendar.MONDAY.
                chip.text = weekDay[i + 1]
                chip.tag = mDayValues[i]
                chip.setOnClickListener(chipClickListener)
            }
            if (i == childCount) {
                break
            }
            i++
        }
    }

    // Bengali and Portuguese locales use fixed offsets; others start at the calendar's first day
    private fun applyLocaleFirstDay() {
        val firstDayOfWeek = Calendar.getInstance().firstDayOfWeek
        // SUNDAY is 1, so this is how far the Sunday-first order must move; MONDAY (2) gives a
        // count of 1.
        val firstDayIndex = firstDayOfWeek - 1
        val lang = Locale.getDefault().toLanguageTag()
        // Language tags starting with bn use 5, which puts Friday first; tags starting with pt use
        // 1, which puts Monday first, whatever the calendar reports.
        val count: Int = if (lang.startsWith("bn")) 5
        else if (lang.startsWith("pt")) 1
        else firstDayIndex
        rotateWeek(count)
    }

    // Shifts day values and day names left by count positions
    private fun rotateWeek(count: Int) {
        var i = 0
        if (count == 0) return
        while (i < count) {
            var j = 0
            // Each pass moves the head to the tail; with count 1 the array becomes MONDAY through
            // SATURDAY, then SUNDAY.
            val firstValue = mDayValues[j]
            val size = mDayValues.size
            while (j < size) {
                if (j + 1 < mDayValues.size) {
                    mDayValues[j] = mDayValues[j + 1]
                }
                j++
            }
            mDayValues[mDayValues.size - 1] = firstValue
            i++
        }
        i = 0
        while (i < count) {
            // Names rotate over slots 1 to 7 only, so slot 0 stays where it is.
            var j = 1
            val firstValue = weekDay[j]
            val size = weekDay.size
            while (j < size) {
                if (j + 1 < weekDay.size) {
                    weekDay[j] = weekDay[j + 1]
                }
                j++
            }
            weekDay[weekDay.size - 1] = firstValue
            i++
        }
    }

    fun interface OnWeekPickerClickListener {
        fun onClick(v: View)
    }
}
