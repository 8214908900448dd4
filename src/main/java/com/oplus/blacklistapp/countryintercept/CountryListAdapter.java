/*
 * Shows a country picker that mixes two row kinds, COUNTRY rows and LETTER section headers, chosen
 * per position from the ordinal of the node's Type. The node at position 0 acts as a select-all
 * switch. While it is checked, other rows are dimmed and unchecked, except for the roaming
 * checkbox, letter headers are dimmed, and isEnabled allows list clicks only on position 0.
 * Checkbox clicks toggle the node, report it to the PhoneNoInquireDataForCountryUtil listener and
 * redraw the whole list. getPositionForLetter offsets letterPositions by headerCount to give an
 * index for letter navigation.
 */
package com.oplus.blacklistapp.countryintercept;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oplus.utils.SelectItemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import resources.LayoutIds;
import resources.ViewIds;

public class CountryListAdapter extends BaseAdapter {
  public final PhoneNoInquireDataForCountryUtil listener;
  public ArrayList<PhoneNoInquireDataForCountryUtil.Node> nodes =
      new ArrayList<PhoneNoInquireDataForCountryUtil.Node>();
  /**
   * Letter positions here do not count the prepended header nodes; getPositionForLetter adds
   * headerCount to them.
   */
  public Map<String, Integer> letterPositions = new HashMap<String, Integer>();
  public LayoutInflater inflater;
  /**
   * Holds the size of the last batch passed to prependNodes; it is replaced, not added to, on each
   * call.
   */
  public int headerCount = 0;

  public static class CountryViewHolder {
    public TextView titleText;
    public TextView subText;
    public CheckBox checkBox;
    public View divider;
  }

  public static class LetterViewHolder {
    public TextView titleText;
  }

  public CountryListAdapter(
      Context context, PhoneNoInquireDataForCountryUtil noInquireDataForCountryUtil) {
    inflater = LayoutInflater.from(context);
    listener = noInquireDataForCountryUtil;
  }

  public static PhoneNoInquireDataForCountryUtil getListener(CountryListAdapter adapter) {
    return adapter.listener;
  }

  /**
   * Inserts the batch at the front. For example, prepending 2 nodes moves a letter stored at 5 to
   * list index 7.
   */
  public void prependNodes(
      ArrayList<PhoneNoInquireDataForCountryUtil.Node> nodeArrayList) {
    nodes.addAll(0, nodeArrayList);
    headerCount = nodeArrayList.size();
  }

  /**
   * Returns null only when the list is empty, because getItem then yields null. Otherwise it binds
   * the cached or newly inflated row.
   */
  public final View getCountryView(int pos, View convertView, ViewGroup parent) {
    CountryViewHolder countryViewHolder;
    PhoneNoInquireDataForCountryUtil.Node node = getItem(pos);
    if (node == null) {
      return null;
    }
    if (convertView == null) {
      convertView =
          inflater.inflate(LayoutIds.countryListItem, parent, false);
      countryViewHolder = new CountryViewHolder();
      countryViewHolder.titleText =
          convertView.findViewById(ViewIds.title);
      countryViewHolder.subText =
          convertView.findViewById(ViewIds.summary);
      countryViewHolder.checkBox =
          convertView.findViewById(ViewIds.checkBox);
      countryViewHolder.divider =
          convertView.findViewById(ViewIds.divider);
      convertView.setTag(countryViewHolder);
    } else {
      countryViewHolder = (CountryViewHolder) convertView.getTag();
    }
    if (!TextUtils.isEmpty(node.getName())) countryViewHolder.titleText.setText(node.getName());
    // The "OTHERS" row shows its summary with no top padding; other rows hide it and pad the title
    // by 4 px.
    if (node.getCode().equals("OTHERS")) {
      countryViewHolder.titleText.setPadding(0, 0, 0, 0);
      countryViewHolder.subText.setVisibility(View.VISIBLE);
    } else {
      countryViewHolder.titleText.setPadding(0, 4, 0, 0);
      countryViewHolder.subText.setVisibility(View.GONE);
    }
    // The last position has no divider below it.
    if (pos == getCount() - 1) {
      countryViewHolder.divider.setVisibility(View.GONE);
    } else {
      countryViewHolder.divider.setVisibility(View.VISIBLE);
    }
    countryViewHolder.checkBox.setChecked(node.isChecked());
    // While the first item is checked, only it and the roaming item stay selectable.
    PhoneNoInquireDataForCountryUtil.Node firstNode = getItem(0);
    // Alpha 77 of 255 draws about 30% opacity for rows that cannot be chosen while select-all is
    // checked.
    if (firstNode != null && firstNode.isChecked()) {
      if (pos == 0 || isRoamingAt(pos)) {
        countryViewHolder.checkBox.setEnabled(true);
        countryViewHolder.titleText.setTextColor(
            countryViewHolder.titleText.getTextColors().withAlpha(255));
      } else {
        countryViewHolder.checkBox.setEnabled(false);
        countryViewHolder.checkBox.setChecked(false);
        countryViewHolder.titleText.setTextColor(
            countryViewHolder.titleText.getTextColors().withAlpha(77));
        // Clears the model as well as the box, so a row's earlier choice is lost once it is drawn
        // while select-all is on. Unchecking select-all does not restore it.
        node.setChecked(false);
      }
    } else {
      countryViewHolder.checkBox.setEnabled(true);
      countryViewHolder.titleText.setTextColor(
          countryViewHolder.titleText.getTextColors().withAlpha(255));
    }
    SelectItemUtils.setItemSelected(convertView, countryViewHolder.checkBox.isChecked());
    // A new listener is attached on every bind, capturing this bind's pos, so a recycled row acts
    // on its current position.
    countryViewHolder.checkBox.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            PhoneNoInquireDataForCountryUtil.Node node =
                CountryListAdapter.this.getItem(pos);
            if (node != null) {
              // Toggling "OTHERS" reports the changed node first and then a checked or unchecked
              // callback. Any other node gets a single country-changed callback.
              if (node.getCode().equals("OTHERS")) {
                node.setChecked(!node.isChecked());
                CountryListAdapter.this.listener.onOthersNodeChanged(node);
                if (node.isChecked()) CountryListAdapter.this.listener.onOthersChecked();
                else CountryListAdapter.this.listener.onOthersUnchecked();
              } else {
                node.setChecked(!node.isChecked());
                CountryListAdapter.this.listener.onCountryNodeChanged(node);
              }
            }
            // Redraws every row, so a select-all toggle at position 0 updates the dimming and
            // unchecking of all other rows.
            CountryListAdapter.this.notifyDataSetChanged();
          }
        });

    return convertView;
  }

  /**
   * Returns null only for an empty list; any other out-of-range position goes to ArrayList.get and
   * throws IndexOutOfBoundsException.
   */
  @Override
  public PhoneNoInquireDataForCountryUtil.Node getItem(int position) {
    if (nodes.size() <= 0) return null;
    return nodes.get(position);
  }

  public final View getLetterView(int position, View convertView, ViewGroup parent) {
    LetterViewHolder letterViewHolder;
    PhoneNoInquireDataForCountryUtil.Node node = getItem(position);
    if (node == null) return null;
    if (convertView == null) {
      convertView =
          inflater.inflate(LayoutIds.countryLetterItem, parent, false);
      letterViewHolder = new LetterViewHolder();
      letterViewHolder.titleText =
          convertView.findViewById(ViewIds.letterText);
      convertView.setTag(letterViewHolder);
    } else {
      letterViewHolder = (LetterViewHolder) convertView.getTag();
    }
    // Headers are dimmed to alpha 77 while select-all is checked, matching the dimmed country
    // rows.
    if (isSelectAllChecked())
      letterViewHolder.titleText.setTextColor(
          letterViewHolder.titleText.getTextColors().withAlpha(77));
    else
      letterViewHolder.titleText.setTextColor(
          letterViewHolder.titleText.getTextColors().withAlpha(255));
    letterViewHolder.titleText.setText(node.getName());

    return convertView;
  }

  /**
   * Returns -1 for a letter with no entry. Otherwise the stored index is shifted past the
   * prepended header nodes.
   */
  public int getPositionForLetter(CharSequence letter) {
    Integer position = letterPositions.get(letter.toString());
    if (position == null) return -1;
    return position + headerCount;
  }

  public final boolean isSelectAllChecked() {
    PhoneNoInquireDataForCountryUtil.Node node = getItem(0);
    if (node != null && node.isChecked()) return true;
    return false;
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
   * The Type ordinal doubles as the view type, so getViewTypeCount must cover every ordinal that
   * appears here.
   */
  @Override
  public int getItemViewType(int position) {
    return this
        .nodes
        .get(position)
        .getType()
        .ordinal();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A type that is neither COUNTRY nor LETTER gets a null view.
    int viewType = getItemViewType(position);
    if (PhoneNoInquireDataForCountryUtil.Node.Type.COUNTRY.ordinal() == viewType)
      return getCountryView(position, convertView, parent);
    if (PhoneNoInquireDataForCountryUtil.Node.Type.LETTER.ordinal() == viewType)
      return getLetterView(position, convertView, parent);
    return null;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  public final boolean isRoamingAt(int position) {
    PhoneNoInquireDataForCountryUtil.Node node = getItem(position);
    // Calls equals on the constant, so a node with a null code is simply not roaming.
    return (node != null && "ROAMING".equals(node.getCode()));
  }

  public void setLetterPositions(Map<String, Integer> letterPositions) {
    this.letterPositions = letterPositions;
  }

  /**
   * Reads node 0 directly, so the list must be non-empty here. While it is checked, only position
   * 0 accepts row clicks; the roaming checkbox stays enabled but its row does not.
   */
  @Override
  public boolean isEnabled(int position) {
    if (this.nodes.get(0).isChecked()) {
      if (position == 0) return true;
      return false;
    }
    return super.isEnabled(position);
  }

  /**
   * Replaces the list reference only. headerCount and letterPositions keep their values and no
   * redraw is triggered.
   */
  public void setNodes(ArrayList<PhoneNoInquireDataForCountryUtil.Node> nodes) {
    this.nodes = nodes;
  }
}
