/*
 * Re-exports the country list, letter and intercept row layout ids.
 */
package resources;

public final class LayoutIds {
    public static int countryListItem = app.R.layout.country_list_item;
    public static int countryLetterItem = app.R.layout.country_letter_item;
    public static int countryInterceptItem = app.R.layout.country_intercept_item;
}
