/*
 * Binds a list of country nodes to rows with a title, an optional summary, a checkbox and a
 * divider, and in select mode checks each row whose position is a key in selectedNodes. Callers
 * set nodes, selectedNodes, selectMode and itemsEnabled through the setters, then the list calls
 * getView for each row. Checkbox reveal and hide go through animateCheckBox, whose end callback
 * flips the shared animateCheckBoxes flag. That flag decides whether later rows that become
 * visible are animated or shown at once.
 */
package com.oplus.blacklistapp.countryintercept;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oplus.blacklistapp.BlackListAppUtil;
import com.oplus.utils.ViewAnimationController;
import com.oplus.utils.SelectItemUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import resources.LayoutIds;
import resources.ViewIds;

public class CountryInterceptAdapter extends BaseAdapter {
  /**
   * Starts false, so titles and summaries are drawn disabled until setItemsEnabled(true) is
   * called.
   */
  public boolean itemsEnabled;
  public final LayoutInflater inflater;
  public boolean selectMode;
  public final Context context;
  /**
   * True means the next hidden checkbox in select mode is revealed with an animation. A finished
   * show animation sets it false and a finished hide animation sets it back to true.
   */
  public boolean animateCheckBoxes = true;
  public ArrayList<PhoneNoInquireDataForCountryUtil.Node> nodes =
      new ArrayList<PhoneNoInquireDataForCountryUtil.Node>();
  /**
   * Keyed by list position, not by node, so getView checks rows by index. If nodes are reordered
   * without rekeying this map, the marks stay on the old positions.
   */
  public ConcurrentHashMap<Integer, PhoneNoInquireDataForCountryUtil.Node> selectedNodes =
      new ConcurrentHashMap<Integer, PhoneNoInquireDataForCountryUtil.Node>();

  /**
   * Cached on each inflated row through setTag, so recycled rows skip the findViewById lookups.
   */
  public static class CountryInterceptViewHolder {
    public TextView titleText;
    public TextView subText;
    public CheckBox checkBox;
    public View divider;
  }

  public CountryInterceptAdapter(Context context, boolean selectMode) {
    inflater = LayoutInflater.from(context);
    this.selectMode = selectMode;
    this.context = context;
  }

  public static void setAnimateCheckBoxes(CountryInterceptAdapter adapter, boolean animate) {
    adapter.animateCheckBoxes = animate;
  }

  /**
   * Picks one of four animations from show and BlackListAppUtil.useAltAnimation, and plays it on
   * the checkbox with a listener that settles the final visibility and the animateCheckBoxes flag.
   */
  public final void animateCheckBox(boolean show, CheckBox checkBox) {
    Animation.AnimationListener listener =
        new Animation.AnimationListener() {

          @Override
          public void onAnimationStart(Animation animation) {
            // Set visible at start in both directions, so a hide animation plays on a view that is
            // still on screen.
            checkBox.setVisibility(View.VISIBLE);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {}

          @Override
          public void onAnimationEnd(Animation animation) {
            // A finished hide also unchecks the box before removing it, so no stale check shows if
            // the row is reused later.
            if (!show) {
              animateCheckBoxes = true;
              checkBox.setChecked(false);
              checkBox.setVisibility(View.GONE);
            } else {
              animateCheckBoxes = false;
              checkBox.setVisibility(View.VISIBLE);
            }
          }
        };
    if (show) {
      if (!BlackListAppUtil.useAltAnimation) {
        ViewAnimationController.createShowAnimation(context, null, View.VISIBLE)
            .restartOn(false, listener, checkBox);

      } else {
        ViewAnimationController.createShowAnimationAlt(context, null, View.VISIBLE)
            .restartOn(false, listener, checkBox);
      }
    } else {
      if (!BlackListAppUtil.useAltAnimation) {
        ViewAnimationController.createHideAnimation(context, null, View.GONE)
            .restartOn(false, listener, checkBox);

      } else {
        ViewAnimationController.createHideAnimationAlt(context, null, View.GONE)
            .restartOn(false, listener, checkBox);
      }
    }
  }

  @Override
  public PhoneNoInquireDataForCountryUtil.Node getItem(int position) {
    // Returns null for an empty list or a position at or past the end, instead of throwing.
    // getView then returns the row without filling it.
    if (nodes.size() <= 0) return null;
    if (position >= nodes.size()) return null;
    return nodes.get(position);
  }

  public void setSelectMode(boolean selectMode) {
    this.selectMode = selectMode;
  }

  /**
   * Keeps the caller's list reference and issues no notifyDataSetChanged, so the list does not
   * redraw until that is called.
   */
  public void setNodes(ArrayList<PhoneNoInquireDataForCountryUtil.Node> nodes) {
    this.nodes = nodes;
  }

  public void setItemsEnabled(boolean itemsEnabled) {
    this.itemsEnabled = itemsEnabled;
  }

  public void setSelectedNodes(
      ConcurrentHashMap<Integer, PhoneNoInquireDataForCountryUtil.Node> selectedNodes) {
    this.selectedNodes = selectedNodes;
  }

  @Override
  public int getCount() {
    return nodes.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Inflates a row and caches its holder when there is no convertView, otherwise reuses the cached
   * holder, and then fills the row from the node at pos.
   */
  @Override
  public View getView(int pos, View convertView, ViewGroup parent) {
    CountryInterceptViewHolder countryInterceptViewHolder;
    PhoneNoInquireDataForCountryUtil.Node node = getItem(pos);
    if (convertView == null) {
      convertView =
          inflater.inflate(LayoutIds.countryInterceptItem, parent, false);
      countryInterceptViewHolder = new CountryInterceptViewHolder();
      countryInterceptViewHolder.titleText =
          convertView.findViewById(ViewIds.title);
      countryInterceptViewHolder.subText =
          convertView.findViewById(ViewIds.summary);
      countryInterceptViewHolder.checkBox =
          convertView.findViewById(ViewIds.checkBox);
      countryInterceptViewHolder.divider =
          convertView.findViewById(ViewIds.divider);
      convertView.setTag(countryInterceptViewHolder);
    } else {
      countryInterceptViewHolder = (CountryInterceptViewHolder) convertView.getTag();
    }
    // A missing node leaves the row as inflated or as last bound, because nothing below runs.
    if (node == null) return convertView;
    if (!TextUtils.isEmpty(node.getName())) countryInterceptViewHolder.titleText.setText(node.getName());
    countryInterceptViewHolder.titleText.setEnabled(itemsEnabled);
    // The "OTHERS" row shows its summary and drops the title's top padding. Every other row hides
    // the summary and uses 4 px of top padding.
    if (node.code.equals("OTHERS")) {
      countryInterceptViewHolder.titleText.setPadding(0, 0, 0, 0);
      countryInterceptViewHolder.subText.setVisibility(View.VISIBLE);
      countryInterceptViewHolder.subText.setEnabled(itemsEnabled);
    } else {
      countryInterceptViewHolder.titleText.setPadding(0, 4, 0, 0);
      countryInterceptViewHolder.subText.setVisibility(View.GONE);
    }
    // Only the last row hides its divider; for example, with 5 nodes, pos 4 has no divider.
    if (pos == getCount() - 1) {
      countryInterceptViewHolder.divider.setVisibility(View.GONE);
    } else {
      countryInterceptViewHolder.divider.setVisibility(View.VISIBLE);
    }
    if (selectMode) {
      countryInterceptViewHolder.checkBox.setChecked(selectedNodes.containsKey(pos));
      // Only a hidden checkbox is revealed. On entering select mode, the first row bound while the
      // flag is true animates. Once that animation ends, the flag is false and later rows show
      // their box at once.
      if (countryInterceptViewHolder.checkBox.getVisibility() != View.VISIBLE) {
        if (animateCheckBoxes) {
          animateCheckBox(selectMode, countryInterceptViewHolder.checkBox);
        } else {
          countryInterceptViewHolder.checkBox.setVisibility(View.VISIBLE);
        }
      }
      // The row's selected look follows the checkbox state just set from selectedNodes.
      SelectItemUtils.setItemSelected(convertView, countryInterceptViewHolder.checkBox.isChecked());
    } else {
      // Leaving select mode animates out any visible box. The end callback unchecks it, hides it
      // and re-arms animateCheckBoxes for the next entry.
      if (countryInterceptViewHolder.checkBox.getVisibility() == View.VISIBLE)
        animateCheckBox(selectMode, countryInterceptViewHolder.checkBox);
      SelectItemUtils.setItemSelected(convertView, false);
    }

    return convertView;
  }
}
