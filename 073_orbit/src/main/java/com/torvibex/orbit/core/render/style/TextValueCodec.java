package com.torvibex.orbit.core.render.style;

import java.util.ArrayList;
import java.util.Properties;

public final class TextValueCodec {

    /**
     * Splits at every occurrence of the delimiter; leading, trailing or adjacent delimiters yield
     * empty parts. Example: "a\0b\0c" has delimiters at 1 and 3, plus the end at 5, giving "a",
     * "b", "c".
     */
    private static String[] splitByDelimiter(String string, String delimiter) {

        // process all position where the delimiter appears in string
        ArrayList<Integer> delimitersPos = new ArrayList<Integer>();
        for (int i = 0; i < string.length(); i++) {
            String currentSubstring = string.substring(i);
            if (currentSubstring.startsWith(delimiter)) {
                delimitersPos.add(i);
            }
        }

        // return original string if no delimiter found
        if (delimitersPos.size() == 0) {
            return new String[]{string};
        }

        // end last string part at the end of the string
        delimitersPos.add(new Integer(string.length()));

        // build string parts
        String[] result = new String[delimitersPos.size()];
        for (int i = 0; i < result.length; i++) {
            // Each part starts just after the previous delimiter: for the second part above, 1 + 1
            // = 2, ending at 3.
            int s = (i == 0 ? 0 : delimitersPos.get(i - 1).intValue() + delimiter.length());
            int e = delimitersPos.get(i).intValue();
            result[i] = string.substring(s, e);
        }

        return result;
    }

    public static TextValue decode(String encodedValue, String mimeType) throws Exception {

        if (encodedValue == null) {
            // no encoded value to decode
            return null;
        }

        String[] lst = new String[]{encodedValue};
        // A JPEG mime type means the whole value is Base64 image data, with empty text.
        if (mimeType != null && mimeType.equalsIgnoreCase("image/jpeg")) {

            // create image properties
            Properties properties = new Properties();
            properties.setProperty(TextValueAttachment.TYPE, TextValueAttachment.TYPE_IMAGE);

            // decode attachment
            TextValueAttachment att = TextValueAttachmentCodec.decodeImageAttachment(encodedValue, properties);
            if (att == null) {
                return null;
            }

            // use empty string as text
            return new TextValue("", new TextValueAttachment[]{att});

        } else {
            // The null character wins over "[ATTACHMENT]"; only one delimiter kind is split on.
            if (encodedValue.indexOf("\0") >= 0) {
                lst = splitByDelimiter(encodedValue, "\0");
            } else if (encodedValue.indexOf("[ATTACHMENT]") >= 0) {
                lst = splitByDelimiter(encodedValue, "[ATTACHMENT]");
            }
        }

        String text = lst[0]; // first element is the text content
        if (lst.length == 1) {
            return new TextValue(text, new TextValueAttachment[0]);
        }

        // parse all encoded attachments (there might be arbitrary number of attachments)
        ArrayList<TextValueAttachment> attachments = new ArrayList<TextValueAttachment>(lst.length - 1);
        // Attachments that decode to null are left out, so the result may hold fewer attachments
        // than parts.
        for (int i = 1; i < lst.length; i++) {
            TextValueAttachment att = TextValueAttachmentCodec.decode(lst[i]);
            if (att != null) {
                attachments.add(att);
            }
        }

        // return decoded text value
        return new TextValue(text, attachments.toArray(new TextValueAttachment[0]));
    }

    public static TextValue decode(String encodedValue) throws Exception {
        return decode(encodedValue, null);
    }

    /**
     * Text is not escaped, so text containing a null character or "[ATTACHMENT]" is split when
     * decoded.
     */
    public static String encode(TextValue value) throws Exception {

        if (value == null) {
            return null;
        }

        if (value.getAttachmentCount() == 0) {
            return value.getText();
        }

        StringBuffer b = new StringBuffer();

        // encoded text
        b.append(value.getText());

        // encode attachments (each one preceded by a null character)
        for (int i = 0; i < value.getAttachmentCount(); i++) {
            String attString = TextValueAttachmentCodec.encode(value.getAttachment(i));
            if (attString != null) {
                // Always the null character, the first separator decode checks for.
                b.append("\0");
                b.append(attString);
            }
        }

        return b.toString();
    }

}
