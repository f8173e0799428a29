package com.zaldalix.weatherforecastuk.util;

public class URLSubstituter {

    private URLSubstituter() {
    }

    /**
     * Replaces each {X}, {Y} and {Z} in baseUrl with x, y and z, e.g. ".../{Z}/{X}/{Y}.png" with
     * x=3, y=5, z=2 gives ".../2/3/5.png". None of the arguments may be null.
     */
    public static String urlFromXYZ(String baseUrl, String x, String y, String z) {

        // The capacity assumes three three-character placeholders and is only a size hint.
        StringBuilder replacedString = new StringBuilder(baseUrl.length() - 9 + x.length() + y.length() + z.length());
        char[] charArray = baseUrl.toCharArray();

        // chCntr tracks the builder's length, so the "{" and letter already copied can be removed
        // once "}" completes a placeholder.
        int chCntr = 0;
        for (int cursorPos = 0; cursorPos < baseUrl.length(); cursorPos++) {
            boolean substituted = false;
            char currentChar = charArray[cursorPos];
            if (cursorPos - 2 >= 0 && charArray[cursorPos - 2] == '{') {
                //We're at least the third character
                char delimitingChar = charArray[cursorPos - 1];
                // Only uppercase X, Y and Z are placeholders. Any other text between braces is
                // copied through unchanged.
                if (delimitingChar == 'X' && currentChar == '}') {
                    //Found {X}, substitute the x coordinate
                    //Remove the last two chars which will be {X
                    replacedString.deleteCharAt(chCntr - 1);
                    chCntr -= 2;
                    replacedString.deleteCharAt(chCntr);
                    //Append the X coordinate
                    replacedString.append(x);
                    chCntr += x.length();
                    substituted = true;
                } else if (delimitingChar == 'Y' && currentChar == '}') {
                    //Found {Y}, substitute the y coordinate
                    //Remove the last two chars which will be {Y
                    replacedString.deleteCharAt(chCntr - 1);
                    chCntr -= 2;
                    replacedString.deleteCharAt(chCntr);
                    //Append the y coordinate
                    replacedString.append(y);
                    chCntr += y.length();
                    substituted = true;
                } else if (delimitingChar == 'Z' && currentChar == '}') {
                    //Found {Z}, substitute the z coordinate
                    //Remove the last two chars which will be {Z
                    replacedString.deleteCharAt(chCntr - 1);
                    chCntr -= 2;
                    replacedString.deleteCharAt(chCntr);
                    //Append the z coordinate
                    replacedString.append(z);
                    chCntr += z.length();
                    substituted = true;
                }
            }

            if (!substituted) {
                //Was not part of an x, y or z substitution, add the original character
                replacedString.append(currentChar);
                chCntr++;
            }
        }

        return replacedString.toString();
    }
}
