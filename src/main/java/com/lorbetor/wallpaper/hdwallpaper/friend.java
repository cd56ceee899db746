package com.lorbetor.wallpaper.hdwallpaper;

/**
 * The rules of one placement, parsed from a comma-separated radisson string:
 * network, ad ids, impressions a day, clicks a day, loads before the first show,
 * periodicity, roll cap, reward. A missing or empty field is "" or 0.
 */
public class friend {
    String analysts, examining;
    long daycare, acceptance, herman, oppose, cultured, matlab;

    friend(String rules) {
        String[] fields = rules.split(",", -1);
        analysts = text(fields, 0);
        examining = text(fields, 1);
        daycare = number(fields, 2);
        acceptance = number(fields, 3);
        herman = number(fields, 4);
        oppose = number(fields, 5);
        cultured = number(fields, 6);
        matlab = number(fields, 7);
    }

    private static String text(String[] fields, int index) {
        return index < fields.length ? fields[index].trim() : "";
    }

    private static long number(String[] fields, int index) {
        String value = text(fields, index);
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }
}
