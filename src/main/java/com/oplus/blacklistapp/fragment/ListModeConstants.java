/*
 * Declares an empty final class in the fragment package with no members.
 */
package com.oplus.blacklistapp.fragment;

public final class ListModeConstants {
}
