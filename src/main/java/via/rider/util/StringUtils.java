/*
 * Text helpers: reading streams and raw resources into UTF-8 strings, formatting numbers and cent
 * amounts with a shared "0.00" DecimalFormat, Base64 encoding, and building spans that restyle
 * parts of a text. The methods are static and mostly independent. readRawResource and
 * readStreamToString build on readStreamBytes.
 */
package via.rider.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTypefaceSpan;

public class StringUtils {

    /**
     * Always two decimal places, so 3.5 becomes "3.50"; shared by formatDecimal and formatCents.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * This method will read a input stream and return it's content as a string(UTF-8)
     * @param stream input stream from a resource, file, download...
     * @return string representation of the content of the stream
     * @throws IOException if there was a problem when reading from the stream
     */
    public static String readStreamToString(@NonNull InputStream stream) throws IOException{
        return new String(readStreamBytes(stream), "UTF-8");
    }

    /**
     * Reads in 8192-byte chunks until read returns -1, buffering the whole rest of the stream in
     * memory. The initial capacity is available(), but at least 32. The stream is left open for
     * the caller to close.
     */
    public static byte[] readStreamBytes(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(32, is.available()));

        int size = 8192;
        byte[] bytes = new byte[size];
        while (true) {
            int read = is.read(bytes);
            if (read == -1)
                break;
            buffer.write(bytes, 0, read);
        }

        return buffer.toByteArray();
    }


    /**
     * One marker string both opens and closes the styled range. Example: "Pay *now* today" with
     * "*" gives start 5 and end 8, the spans cover "now", and the result is "Pay now today". Only
     * the first marked pair is handled.
     */
    public static CharSequence styleBetweenMarkers(CharSequence msg, String openMarker, CharacterStyle... spans){

        int openMarkerLength = openMarker.length();

        int start = msg.toString().indexOf(openMarker) + openMarkerLength;
        int end = msg.toString().indexOf(openMarker, start);

        if(start > -1 && end > -1){ // Both markers are present

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(msg);

            for(CharacterStyle span : spans){
                spannableStringBuilder.setSpan(span, start, end, 0);
            }

            // The closing marker goes first: deleting the opening one first would shift later
            // indexes, and end would then point one position too far. Spans already set move with
            // the text on each delete.
            spannableStringBuilder.delete(end, end + openMarkerLength);
            spannableStringBuilder.delete(start - openMarkerLength, start);

            return spannableStringBuilder;
        }

        return msg;

     }

    public static int[] thresholds = {90, 90, 90, 90, 90, 80, 70, 60, 50};

    public static int[] sizes = {14,14,12,9,7,6,5};

    /**
     * Reads a raw resource and makes it to string form.
     * @return string representation of the content of the resource or null.
     */
    @Nullable
    public static String readRawResource(@RawRes int resourceId){

        // The stream is closed in finally whether or not reading succeeds; a read IOException is
        // printed and null is returned.
        Resources r = ViaRiderApplication.getInstance().getResources();
        InputStream is = r.openRawResource(resourceId);
        String ret = null;
        try {
            ret = readStreamToString(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return ret;
    }

    public static String formatDecimal(double number)
    {
        return decimalFormat.format(number);
    }

    /**
     * Encodes uri.toString() as UTF-8 Base64 without line breaks; any exception, including one
     * from a null uri, yields null.
     */
    public static String base64Encode(Object uri){
        try {
            byte[] data = uri.toString().getBytes("UTF-8");
            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
            return base64;
        } catch (Exception e) {
            return null;
        }
    }

    public static SpannableStringBuilder buildTypefaceSpannable(@NonNull Context context, String text, List<String> subStrings,
                                                                int mainTypeface, int subStringTypeface) {
        // The main typeface spans the whole text. Each non-empty substring then gets the second
        // typeface over its first occurrence only. text must be non-null.
        SpannableStringBuilder spannableText = new SpannableStringBuilder(text);
        //add the main type face
        spannableText.setSpan(new CustomTypefaceSpan(FontUtils.getTypeface(context, mainTypeface)), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //add the substrings typ face
        if (subStrings != null && !subStrings.isEmpty()) {
            for (String subString : subStrings) {
                if (!TextUtils.isEmpty(subString)) {
                    int start = text.indexOf(subString);
                    int end = start + subString.length();
                    spannableText.setSpan(new CustomTypefaceSpan(FontUtils.getTypeface(context, subStringTypeface)), start, end,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return spannableText;
    }

    public static boolean containsIgnoreCase(@Nullable String target, @NonNull String searchString) {
        // Returns false for a null or empty target; both sides are lowercased in the default
        // locale before the substring check.
        return !TextUtils.isEmpty(target) && target.toLowerCase().contains(searchString.toLowerCase());
    }

    /**
     * Whole amounts drop the decimals: 300 gives "3", 250 gives "2.50" and 5 gives "0.05". Zero
     * and negative values both give "0".
     */
    public static String formatCents(int fare) {
        String formattedFare;
        if (fare > 0) {
            if (fare % 100 == 0) {
                formattedFare = String.valueOf(fare / 100);
            } else {
                formattedFare = decimalFormat.format((double) fare / 100.00);
            }
        } else {
            formattedFare = String.valueOf(0);
        }

        return formattedFare;
    }

    /**
     * Underscores become spaces, then the text is lowercased and split on whitespace, and each
     * word gets an upper-case first letter: "PAYMENT_method" gives "Payment Method". Blank input
     * returns "".
     */
    public static String toTitleCase(String input) {
        StringBuilder titleCase = new StringBuilder();
        input = input.trim().replace("_", " ");
        String[] words = input.toLowerCase().split("\\s+");

        for (String word : words) {
            if (word.equals("")) {
                return titleCase.toString();
            }

            titleCase.append(word.substring(0, 1).toUpperCase());
            titleCase.append(word.substring(1));
            titleCase.append(" ");
        }

        return titleCase.toString().trim();

    }

}
