/*
 * Binds cursor rows with _id and SpecialName columns to card-style list items, adding per-row
 * checkboxes in edit mode. The owner sets edit mode, skip-animation and checked ids through
 * setters, which only store values that are read on the next bindView. bindView animates each
 * checkbox in or out, or sets it directly while isAnimating is set, and the animation listener
 * raises and clears that flag. View types follow each row's slot in the card group, and newView
 * sets the matching background.
 */
package app.cursor

import android.content.Context
import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.ResourceCursorAdapter
import android.widget.TextView
import app.R
import dialogs.ItemEventListener
import app.util.CollectionUtils
import com.coui.appcompat.cardlist.COUICardListHelper
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.coui.appcompat.couiswitch.COUISwitch
import com.oplus.blacklistapp.BlackListAppUtil
import com.oplus.utils.SelectItemUtils
import com.oplus.utils.ViewAnimationController

class SpecialNameAdapter(context: Context, itemClickListener: ItemEventListener?, uiSwitch: COUISwitch?) :
    ResourceCursorAdapter(context, R.layout.blacklist_item_name_layout, null) {

    /**
     * Receives row clicks and long clicks; the AdapterView argument is always passed as null.
     */
    private var itemClickListener: ItemEventListener? = itemClickListener
    private var isEditMode = false
    /**
     * True between an animation's start and end callbacks; bindView then sets visibility directly.
     */
    private var isAnimating = false
    /**
     * When set, leaving edit mode hides checkboxes at once rather than animating them.
     */
    private var isSkipAnimation = false

    private val mContext = context.applicationContext
    /**
     * Ids of checked rows, matched against each row's _id; replaced wholesale by setCheckedItems.
     */
    private var checkedItemSet: Set<Long> = CollectionUtils.newHashSet()
    private var uiSwitch: COUISwitch? = uiSwitch

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        val holder = view.tag as? SpecialNameViewHolder
        val itemId = cursor.getLong(cursor.getColumnIndex("_id"))
        // Position and id are captured now because the click lambdas run after the cursor has
        // moved on.
        val position = cursor.position
        val name = cursor.getString(cursor.getColumnIndex("SpecialName"))

        holder?.also { viewHolder ->
            viewHolder.title?.text = name

            // Rows lacking either view keep only their title; their listeners, check state and
            // divider are left as they were.
            if (viewHolder.checkBox == null || viewHolder.selectedLayout == null) return

            val selectedLayout = viewHolder.selectedLayout
            selectedLayout?.setOnClickListener {
                itemClickListener?.onItemClick(null, view, position, itemId)
            }
            selectedLayout?.setOnLongClickListener {
                // Without a listener the long click returns false, so it is not consumed.
                itemClickListener?.onItemLongClick(null, view, position, itemId) ?: false
            }

            // The title is dimmed whenever the switch is off or absent.
            viewHolder.selectedTitle?.also { textView ->
                textView.isEnabled = uiSwitch?.isChecked ?: false
            }

            if (isEditMode) {
                viewHolder.checkBox!!.isChecked = checkedItemSet.contains(itemId)
                // A hidden checkbox is animated in only when no animation is running; otherwise it
                // simply appears.
                if (viewHolder.checkBox!!.visibility != View.VISIBLE) {
                    if (!isAnimating) {
                        animateCheckBoxVisibility(viewHolder.checkBox)
                    } else {
                        viewHolder.checkBox!!.visibility = View.VISIBLE
                    }
                }
                SelectItemUtils.setItemSelected(viewHolder.selectedLayout, viewHolder.checkBox!!.isChecked)
            } else {
                // If the checkbox is already hidden, a skip is requested or an animation is
                // running, it is hidden and unchecked at once; otherwise it animates out, and the
                // end callback unchecks it.
                if (viewHolder.checkBox!!.visibility != View.VISIBLE || isSkipAnimation || isAnimating) {
                    viewHolder.checkBox!!.visibility = View.GONE
                    viewHolder.checkBox!!.isChecked = false
                } else {
                    animateCheckBoxVisibility(viewHolder.checkBox)
                }
                SelectItemUtils.setItemSelected(viewHolder.selectedLayout, false)
            }

            if (cursor.isLast) {
                viewHolder.divider?.visibility = View.GONE
            } else {
                viewHolder.divider?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Picks the show or hide animation from isEditMode at call time; the end callback rereads
     * isEditMode, so a mode switch mid-animation still leaves visibility matching the current
     * mode.
     */
    fun animateCheckBoxVisibility(checkBox: CheckBox?) {
        val animationListener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                isAnimating = true
                checkBox?.visibility = View.VISIBLE
            }
            override fun onAnimationEnd(animation: Animation) {
                isAnimating = false
                if (!isEditMode) {
                    checkBox?.isChecked = false
                    checkBox?.visibility = View.GONE
                } else {
                    checkBox?.visibility = View.VISIBLE
                }
            }
            override fun onAnimationRepeat(animation: Animation) {}
        }

        if (isEditMode) {
            val showAnimation = if (!BlackListAppUtil.useAltAnimation) {
                ViewAnimationController.createShowAnimation(mContext, null, View.VISIBLE)
            } else {
                ViewAnimationController.createShowAnimationAlt(mContext, null, View.VISIBLE)
            }
            showAnimation.restartOn(false, animationListener, checkBox)
        } else {
            val hideAnimation = if (!BlackListAppUtil.useAltAnimation) {
                ViewAnimationController.createHideAnimation(mContext, null, View.GONE)
            } else {
                ViewAnimationController.createHideAnimationAlt(mContext, null, View.GONE)
            }
            hideAnimation.restartOn(false, animationListener, checkBox)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // getItem moves the cursor to position; its count and the position give the card group
        // slot used as the view type.
        val cursor = getItem(position) as Cursor
        return COUICardListHelper.getPositionInGroup(cursor.count, position)
    }

    /**
     * ListView requires each getItemViewType result to be below this count.
     */
    override fun getViewTypeCount(): Int = 5

    fun setEditMode(editMode: Boolean) {
        isEditMode = editMode
    }

    fun setSkipAnimation(skipAnimation: Boolean) {
        isSkipAnimation = skipAnimation
    }

    fun setCheckedItems(checkedItems: Set<Long>) {
        checkedItemSet = checkedItems
    }

    override fun newView(context: Context?, cursor: Cursor, parent: ViewGroup?): View {
        val view = super.newView(context, cursor, parent)
        val position = cursor.position
        val viewHolder = SpecialNameViewHolder(view)
        view.tag = viewHolder
        // The background is set once per created view; recycling by view type keeps it matching
        // the row's card position.
        COUICardListHelper.setItemCardBackground(viewHolder.selectedLayout, getItemViewType(position))
        return view
    }

    /**
     * Looks up child views once per row view; each is null when its id is absent, and
     * selectedTitle is searched only inside selectedLayout.
     */
    data class SpecialNameViewHolder(private var view: View?) {
        val title: TextView? = view?.findViewById(R.id.title)
        val divider: View? = view?.findViewById(R.id.divider)
        val checkBox: CheckBox? = view?.findViewById(R.id.checkbox)
        val selectedLayout: COUICardListSelectedItemLayout? = view?.findViewById(R.id.selected_layout)
        val selectedTitle: TextView? = selectedLayout?.findViewById(R.id.title)
    }
}
