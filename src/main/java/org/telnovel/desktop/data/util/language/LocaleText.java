package org.telnovel.desktop.data.util.language;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.telnovel.desktop.data.util.properties.DesktopProperties;

/**
 * The interface texts in the chosen language. The English text is the key itself; each other
 * language has a properties resource, config/language/text_&lt;code&gt;.properties, that maps
 * the English text to its translation. A key missing there is shown in English.
 * <p>
 * The choice is stored with {@link DesktopProperties} under "language" (the language code, e.g.
 * "de") and read at first use.
 */
public final class LocaleText {

    private static final String LANGUAGE_PROPERTY = "language";

    private static final String RESOURCE_PREFIX = "config/language/text_";

    /** The names offered to the user, matched by index with {@link #CODES}. */
    private static final String[] NAMES = { "English", "Deutsch" };

    private static final String[] CODES = { "en", "de" };

    /** The chosen language code; null until first use. */
    private static String code;

    /** The translations of the chosen language; empty for English. */
    private static Properties texts;

    private LocaleText() {
    }

    /**
     * @param key the English text
     * @return its translation in the chosen language, or the key when there is none
     */
    public static synchronized String getLocaleText(String key) {
        init();
        String text = texts.getProperty(key);
        return text == null ? key : text;
    }

    /**
     * @return the names of the languages the user can choose from, e.g. {"English", "Deutsch"}
     */
    public static String[] getAvailableLanguages() {
        return NAMES.clone();
    }

    /**
     * Chooses a language for this session. The choice is stored by
     * {@link #updateLanguageSettings()}.
     * 
     * @param selection one of the names from {@link #getAvailableLanguages()}
     * @return true if the chosen language differs from the previous one; false when it is the
     *         same or the selection is not a known language
     */
    public static synchronized boolean setLocale(Object selection) {
        init();
        if (selection == null) {
            return false;
        }
        String name = selection.toString();
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                if (CODES[i].equals(code)) {
                    return false;
                }
                load(CODES[i]);
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the chosen language in the desktop settings, so it applies after a restart.
     * 
     * @throws IOException if the settings file cannot be written
     */
    public static synchronized void updateLanguageSettings() throws IOException {
        init();
        DesktopProperties.storeProperty(LANGUAGE_PROPERTY, code);
    }

    /** Reads the stored choice at first use; an unknown or missing one gives English. */
    private static void init() {
        if (code == null) {
            String stored = DesktopProperties.getProperty(LANGUAGE_PROPERTY);
            String chosen = CODES[0];
            for (String c : CODES) {
                if (c.equals(stored)) {
                    chosen = c;
                }
            }
            load(chosen);
        }
    }

    /** Makes the language current, loading its translations (none for English). */
    private static void load(String languageCode) {
        code = languageCode;
        texts = new Properties();
        if (CODES[0].equals(languageCode)) {
            return;
        }
        String resource = RESOURCE_PREFIX + languageCode + ".properties";
        ClassLoader loader = LocaleText.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) {
                System.err.println("Language resource not found: " + resource);
            } else {
                texts.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
