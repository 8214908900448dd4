package com.oplus.blacklistapp.countryintercept;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The countries a slot lets through from its foreign-number block: the country list (a select-all
 * row, then countries by letter, then "others"), and the slot's set of let-through country codes in
 * the default preferences, written as the list's rows are checked.
 */
public class PhoneNoInquireDataForCountryUtil {
    public static final String ALL = "ALL";
    public static final String OTHERS = "OTHERS";

    /** A row of the country list. */
    public static class Node {
        public enum Type { COUNTRY, LETTER }

        public final String code;
        private final String name;
        private final Type type;
        private boolean checked;

        public Node(Type type, String code, String name, boolean checked) {
            this.type = type;
            this.code = code;
            this.name = name;
            this.checked = checked;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public Type getType() {
            return type;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    private final SharedPreferences prefs;
    private final String key;
    private final ArrayList<Node> countries = new ArrayList<>();
    private final Map<String, Integer> letterPositions = new HashMap<>();
    private final Node allNode;
    private final Runnable onChanged;

    public PhoneNoInquireDataForCountryUtil(Context context, int slotId, String allName, String othersName, Runnable onChanged) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.key = getUnblockCountryIsoKey(0, slotId);
        this.onChanged = onChanged;
        Set<String> saved = prefs.getStringSet(key, new HashSet<>());
        ArrayList<Node> named = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            named.add(new Node(Node.Type.COUNTRY, code, new Locale("", code).getDisplayCountry(), saved.contains(code)));
        }
        Collator collator = Collator.getInstance();
        named.sort((a, b) -> collator.compare(a.getName(), b.getName()));
        String letter = null;
        for (Node node : named) {
            String first = Normalizer.normalize(node.getName().substring(0, 1), Normalizer.Form.NFD)
                    .replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT);
            if (!first.equals(letter)) {
                letter = first;
                letterPositions.put(letter, countries.size());
                countries.add(new Node(Node.Type.LETTER, letter, letter, false));
            }
            countries.add(node);
        }
        countries.add(new Node(Node.Type.COUNTRY, OTHERS, othersName, saved.contains(OTHERS)));
        allNode = new Node(Node.Type.COUNTRY, ALL, allName, !saved.isEmpty() && saved.containsAll(countryCodes()));
    }

    /** The default-preferences key of the slot's let-through country codes; type 0 calls, 1 messages. */
    public static String getUnblockCountryIsoKey(int type, int slotId) {
        return "harass_intercept_" + (type == 1 ? "sms" : "call") + "_foreign_number_unblock_country_" + slotId;
    }

    /** The country rows and letter headers, without the select-all row. */
    public ArrayList<Node> getCountryNodes() {
        return countries;
    }

    public Node getAllNode() {
        return allNode;
    }

    public Map<String, Integer> getLetterPositions() {
        return letterPositions;
    }

    /** The checked rows, in list order. */
    public ArrayList<Node> getCheckedNodes() {
        ArrayList<Node> checked = new ArrayList<>();
        for (Node node : countries) {
            if (node.getType() == Node.Type.COUNTRY && node.isChecked()) {
                checked.add(node);
            }
        }
        return checked;
    }

    private Set<String> countryCodes() {
        Set<String> codes = new HashSet<>();
        for (Node node : countries) {
            if (node.getType() == Node.Type.COUNTRY) {
                codes.add(node.getCode());
            }
        }
        return codes;
    }

    /** Select-all lets every country through; otherwise the checked country is added or taken out. */
    public void onCountryNodeChanged(Node node) {
        if (node == allNode) {
            for (Node country : countries) {
                country.setChecked(node.isChecked() && country.getType() == Node.Type.COUNTRY);
            }
            save(node.isChecked() ? countryCodes() : new HashSet<>());
        } else {
            Set<String> codes = new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
            if (node.isChecked()) {
                codes.add(node.getCode());
            } else {
                codes.remove(node.getCode());
            }
            save(codes);
        }
    }

    public void onOthersNodeChanged(Node node) {
        if (onChanged != null) {
            onChanged.run();
        }
    }

    public void onOthersChecked() {
        Set<String> codes = new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
        codes.add(OTHERS);
        save(codes);
    }

    public void onOthersUnchecked() {
        Set<String> codes = new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
        codes.remove(OTHERS);
        allNode.setChecked(false);
        save(codes);
    }

    private void save(Set<String> codes) {
        prefs.edit().putStringSet(key, codes).apply();
        if (onChanged != null) {
            onChanged.run();
        }
    }

    /** The slot's let-through country codes, joined by commas; "" when there are none. */
    public static String getUnblockCountry(SharedPreferences prefs, int type, int slotId) {
        return String.join(",", prefs.getStringSet(getUnblockCountryIsoKey(type, slotId), Collections.emptySet()));
    }

    /** The country codes of a comma-joined list. */
    public static Set<String> toCountryCodeSet(String countries) {
        return countries.isEmpty() ? new HashSet<>() : new HashSet<>(Arrays.asList(countries.split(",")));
    }
}
