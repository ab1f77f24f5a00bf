package com.dradarel.wifi_feeder.util;

public class TranscodingTools {

    // Turns escapes of the form backslash, u, four hex digits into their characters; other text stays as it is
    public static String decodeUnicode(String text) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            if (text.startsWith("\\u", i) && i + 6 <= text.length()) {
                try {
                    out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: keep the text
                }
            }
            out.append(text.charAt(i++));
        }
        return out.toString();
    }
}
