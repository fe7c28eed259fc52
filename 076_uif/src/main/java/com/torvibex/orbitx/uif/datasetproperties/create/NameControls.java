package com.torvibex.orbitx.uif.datasetproperties.create;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;

/**
 * Static checks for names typed by the user.
 */
public final class NameControls {

    /**
     * Reserved words that isNotUsedName rejects in any case. getNotUserNames returns this same
     * array, so a caller that changes it changes the check.
     */
    private static String[] notUserNames = new String[] {"TIMESTAMP",
            "DATE",
            "TIME",
            "LONG",
            "INT",
            "CHAR",
            "STRING",
            "NUMBER",
            "TEXT",
            "SELECT",
            "DOUBLE",
            "USER",
            "FLOAT",
            "WHERE",
            "ADD",
            "REMOVE",
            "DELETE",
            "UNION",
            "JOIN",
            "AND",
            "OR",
            "FROM",
            "CONDITION"};
    public static String[] getNotUserNames() {
        return notUserNames;
    }
    /**
     * Test if an attribute name is unique inside a list.
     * @param attributes
     * @param attributeName
     * @return
     */
    public static boolean isUniqueAttribute(ArrayList<AttributeDefinition> attributes, String attributeName) {
        // The comparison ignores case, so "Name" and "NAME" clash. A null attributeName throws; an
        // entry with a null name never matches.
        for (int i = 0; i < attributes.size(); i++) {
            AttributeDefinition ad = attributes.get(i);
            if (attributeName.equalsIgnoreCase(ad.getName())) {
                return false;
            }
        }
        return true;
    }
    /**
     * Test if an attribute name is unique inside a list.
     * @param attributes
     * @param exceptionAttribute
     *      An attribute that is skipped in the test.
     * @param attributeName
     * @return
     */
    public static boolean isUniqueAttribute(ArrayList<AttributeDefinition> attributes,
                                            AttributeDefinition exceptionAttribute, String attributeName) {

        for (int i = 0; i < attributes.size(); i++) {
            AttributeDefinition ad = attributes.get(i);
            // The skip uses identity, not equals, so only that exact instance is ignored. This
            // lets an attribute being renamed keep its own name. Null skips nothing.
            if (exceptionAttribute != null) {
                if (exceptionAttribute == ad) {
                    continue;
                }
            }
            if (attributeName.equalsIgnoreCase(ad.getName())) {
                return false;
            }
        }
        return true;
    }
    /**
     * Return the first wrong character of a text. 
     * If the text has no wrong character then return null.
     * @param text
     * @return
     */
    public static String wrongCharacters2(String text) {
        // Only ASCII letters, digits and '_' pass. Space and anything above 'z' are rejected, e.g.
        // "a b" returns " ". Empty text returns null.
        int size = text.length();
        for (int i = 0; i < size; i++) {
            char at = text.charAt(i);
            if (at == '_') {
                continue;
            }
            if (at < '0') {
                return text.substring(i, i + 1);
            }
            if (at > '9' && at < 'A') {
                return text.substring(i, i + 1);
            }
            if (at > 'Z' && at < 'a') {
                return text.substring(i, i + 1);
            }
            if (at > 'z') {
                return text.substring(i, i + 1);
            }
        }
        return null;
    }
    /**
     * Return the first wrong character of a text. 
     * If the text has no wrong character then return null.
     * @param text
     * @return
     */
    public static String wrongCharacters(String text, boolean allowBrackets) {
        int size = text.length();
        for (int i = 0; i < size; i++) {
            char at = text.charAt(i);
            // Space, '-', '_' and, with allowBrackets, '(' and ')' pass. With it "Road (A)" gives
            // null; without it the result is "(".
            if (at == ' ') {
                continue; //allow
            }
            if (allowBrackets && at == '(') {
                continue; //allow
            }
            if (allowBrackets && at == ')') {
                continue; //allow
            }
            if (at == '-') {
                continue; //allow
            }
            if (at == '_') {
                continue; //allow
            }
            // Space, '(', ')' and '-' all sort below '0', so they have to be let through before
            // this range test.
            if (at < '0') {
                return text.substring(i, i + 1);
            }
            if (at > '9' && at < 'A') {
                return text.substring(i, i + 1);
            }
            if (at > 'Z' && at < 'a') {
                return text.substring(i, i + 1);
            }
            if (at > 'z') {
                return text.substring(i, i + 1);
            }
        }
        return null;
    }
    /**
     * Return the first wrong character of a text.
     * If the text has no wrong character then return null.
     * @param text
     * @return
     */
    public static String wrongCharactersContextShare(String text) {
        int size = text.length();
        for (int i = 0; i < size; i++) {
            char at = text.charAt(i);
            // Only these eight characters are rejected. Everything else passes, including spaces
            // and characters outside ASCII.
            if (at == '\"') {
                return text.substring(i, i + 1);
            }
            if (at == '/') {
                return text.substring(i, i + 1);
            }
            if (at == ':') {
                return text.substring(i, i + 1);
            }
            if (at == '<') {
                return text.substring(i, i + 1);
            }
            if (at == '>') {
                return text.substring(i, i + 1);
            }
            if (at == '?') {
                return text.substring(i, i + 1);
            }
            if (at == '\\') {
                return text.substring(i, i + 1);
            }
            if (at == '|') {
                return text.substring(i, i + 1);
            }
        }
        return null;
    }
    /**
     * Check if a text represent an integer number.
     * @param text
     * @return
     */
    public static boolean isNameInteger(String text) {
        // Any result below zero counts as not an integer, so only values of zero or more return
        // true.
        if (Numbers.getInteger(text, -1) < 0) {
            return false;
        }
        return true;
    }
    /**
     * Check if a name is a not used name.
     * @param name
     * @return
     */
    public static boolean isNotUsedName(String name) {
        // True means the name is allowed. False means it matches a reserved word, ignoring case.
        name = name.toLowerCase();
        for (int i = 0; i < notUserNames.length; i++) {
            String notName = notUserNames[i];
            notName = notName.toLowerCase();
            if (notName.equalsIgnoreCase(name)) {
                return false;
            }
        }
        return true;
    }
    /**
     * Check if a name is a not used name.
     * @param notnames
     * @param name
     * @return
     */
    public static boolean isNotUsedName(String[] notnames, String name) {
        // Same test against the caller's list. A null entry or a null name throws.
        name = name.toLowerCase();
        for (int i = 0; i < notnames.length; i++) {
            String notName = notnames[i];
            notName = notName.toLowerCase();
            if (notName.equalsIgnoreCase(name)) {
                return false;
            }
        }
        return true;
    }



}
