/*
 * Preference that shows one large button and forwards its clicks to a listener that can be set.
 * Its text, text color and drawable color come from styled attributes. Those attributes are read
 * once at construction. onBindViewHolder applies them to the bound button and keeps a
 * SingleButtonWrap for it, and dispatchConfigurationChanged passes configuration changes to that
 * wrap.
 */
package com.oplus.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.button.SingleButtonWrap
import app.cache.init.IntegerIds
import app.cache.init.StringIds
import widgetres.AttrIds
import widgetres.StyleIds
import widgetres.StyleableIds

class BlacklistBigButtonPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrIds.bigButtonPreferenceStyle,
    defStyleRes: Int = StyleIds.BigButtonPreference
) : Preference(context, attrs, defStyleAttr, defStyleRes) {
    private var btnText: CharSequence? = null
    private var listener: ButtonClickListener? = null
    var buttonWrap: SingleButtonWrap? = null

    /**
     * 0 means the attribute was absent, and onBindViewHolder then leaves the button's own color,
     * so a fully transparent color is never applied.
     */
    private var textColor: Int = 0
    private var drawableColor: Int = 0

    init {
        val attributes = context.obtainStyledAttributes(
            attrs, StyleableIds.BigButtonPreference, defStyleAttr,
            defStyleRes
        )
        btnText = attributes.getText(StyleableIds.BigButtonPreference_btnText)
        textColor = attributes.getColor(StyleableIds.BigButtonPreference_textColor, 0)
        drawableColor = attributes.getColor(StyleableIds.BigButtonPreference_drawableColor, 0)
        attributes.recycle()
        layoutResource = IntegerIds.preference_big_button
    }

    /**
     * Reads listener at click time, so a listener set after binding still receives clicks; with a
     * null listener, clicks do nothing.
     */
    private val clickListener = View.OnClickListener { v ->
        listener?.onButtonClick()
    }

    /**
     * Does nothing until a bind has created buttonWrap.
     */
    fun dispatchConfigurationChanged(newConfig: Configuration) {
        buttonWrap?.onConfigurationChanged(newConfig)
    }

    fun interface ButtonClickListener {
        fun onButtonClick()
    }

    fun setButtonClickListener(listener: ButtonClickListener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        (holder.findViewById(StringIds.big_button) as? COUIButton)?.let { button ->
            if (buttonWrap?.processView != button) {
                buttonWrap = SingleButtonWrap(button, 6)
            }
            button.text = btnText
            if (textColor != 0) {
                button.setTextColor(textColor)
            }
            if (drawableColor != 0) {
                button.setDrawableColor(drawableColor)
            }
            button.setOnClickListener(clickListener)
        }
    }
}
