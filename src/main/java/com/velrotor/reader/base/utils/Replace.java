package com.velrotor.reader.base.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills a template whose placeholders are written {KEY}, e.g. "http://host/search?q={QUERY}".
 * {@link #replace} requires its placeholder, {@link #replaceOptional} fills it only where present,
 * and {@link #format} refuses a template with placeholders left.
 */
public final class Replace {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Z0-9_]+)\\}");

    private String mText;

    private Replace(String template) {
        mText = template;
    }

    public static Replace in(String template) {
        if (template == null) {
            throw new IllegalArgumentException("template is null");
        }
        return new Replace(template);
    }

    public Replace replace(String key, Object value) {
        if (!mText.contains(token(key))) {
            throw new IllegalArgumentException("No placeholder " + token(key) + " in " + mText);
        }
        return replaceOptional(key, value);
    }

    public Replace replaceOptional(String key, Object value) {
        mText = mText.replace(token(key), value == null ? "" : String.valueOf(value));
        return this;
    }

    public CharSequence format() {
        Matcher matcher = PLACEHOLDER.matcher(mText);
        if (matcher.find()) {
            throw new IllegalStateException("Placeholder " + matcher.group() + " not replaced in " + mText);
        }
        return mText;
    }

    private static String token(String key) {
        return "{" + key + "}";
    }
}
