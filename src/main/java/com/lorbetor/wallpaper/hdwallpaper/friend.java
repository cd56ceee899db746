package com.lorbetor.wallpaper.hdwallpaper;

/**
 * The rules of one placement, parsed from a comma-separated radisson string:
 * network, ad ids, impressions a day, clicks a day, loads before the first show,
 * periodicity, impression cap, reward. A missing or empty field is "" or 0.
 */
public class friend {
    String network, adIds;
    long dailyImpressions, dailyClicks, minLoads, periodicity, maxImpressions, reward;

    friend(String rules) {
        // Limit -1 keeps trailing empty fields. An empty string gives one empty field, so every
        // field comes out as "" or 0.
        String[] fields = rules.split(",", -1);
        network = text(fields, 0);
        adIds = text(fields, 1);
        dailyImpressions = number(fields, 2);
        dailyClicks = number(fields, 3);
        minLoads = number(fields, 4);
        periodicity = number(fields, 5);
        maxImpressions = number(fields, 6);
        reward = number(fields, 7);
    }

    private static String text(String[] fields, int index) {
        return index < fields.length ? fields[index].trim() : "";
    }

    private static long number(String[] fields, int index) {
        String value = text(fields, index);
        // An empty field gives 0. Other non-numeric text, such as "x", throws
        // NumberFormatException.
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }
}
