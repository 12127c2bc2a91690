/*
 * Builds the on-device translation store by reading project identity and defaults from the bundled
 * settings asset, merging the stored database if it belongs to the same project, and writing it
 * straight back. Later, processResponse streams an update into private maps, merges them per
 * language into the shared concurrent maps and saves again. Lookups read those maps without
 * locking, while merges and saves lock on the instance. The ready flag turns true only after the
 * first save succeeds; each failure sets ErrorCode.current instead.
 */
package com.sydalio.android;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.sydalio.support.AppLog;
import app.sydalio.support.ErrorCode;
import app.sydalio.support.json.JsonStreamReader;

/**
 * The translations kept on the device. The project (id, secret, base language, languages) comes
 * from the settings file bundled in the app's assets, sydalio_settings.json; what updates bring
 * (translations per language, versions per language and group, the server's settings) is kept in
 * sydalio_database.json in the app's files and read back on the next start.
 * <p>
 * An update response is a JSON object: {@code settings} (baseLanguage, languages, collect,
 * draftModeAllowed), {@code lastVersion}, and {@code data}: language -> group -> {version,
 * strings: key -> value}.
 */
public class LocalDatabase {

    public static final String SETTINGS_FILE = "sydalio_settings.json";
    /**
     * Kept in the app's private files directory; save writes it through a sibling .tmp file.
     */
    public static final String DATABASE_FILE = "sydalio_database.json";

    /** One stored string: the published value and, in draft mode, the draft. */
    public static class Translation {
        /**
         * May be null when an update response gave JSON null for the key.
         */
        public String value;
        /**
         * Never filled by this class: readStored and readData both pass null.
         */
        public String draft;

        public Translation(String value, String draft) {
            this.value = value;
            this.draft = draft;
        }
    }

    /**
     * Volatile so other threads see the constructor's final assignment; it turns true only when
     * the settings read and the first save both succeeded.
     */
    public volatile boolean ready = false;
    /**
     * projectId and secret come only from the bundled settings file and are never replaced by
     * stored or server settings; a missing key there fails the constructor with
     * SETTINGS_FILE_OUTDATED.
     */
    public String projectId;
    public String secret;
    /**
     * Used until a settings object names another; readSettings always adds it to languages.
     */
    public String baseLanguage = "en";
    /** Whether the app may send strings the server lacks. */
    public boolean collect = false;
    public boolean draftModeAllowed = false;
    /**
     * Taken from storage or the latest response; a response without lastVersion keeps the old
     * value.
     */
    public int lastVersion = 0;

    /**
     * Null for the placeholder instance.
     */
    private final Context context;
    /**
     * A concurrent set, since isLanguageSupported reads it without the lock while readSettings may
     * clear and refill it.
     */
    private final Set<String> languages = java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** language -> key -> translation */
    private final Map<String, Map<String, Translation>> translations = new ConcurrentHashMap<>();
    /** language -> group -> version */
    private final Map<String, Map<String, Integer>> versions = new ConcurrentHashMap<>();

    /**
     * Without a context this is an empty placeholder that is never ready. Otherwise it reads the
     * bundled settings and the stored database; it is ready when both could be had, else
     * ErrorCode.current says why.
     */
    public LocalDatabase(Context context) {
        this.context = context;
        // A null context leaves every field at its default and ready false, and ErrorCode.current
        // is not touched.
        if (context == null) {
            return;
        }
        JSONObject settings;
        try {
            // readAll closes the asset stream; a missing file, invalid JSON or a missing projectId
            // or secret all land in the catch.
            settings = new JSONObject(readAll(context.getAssets().open(SETTINGS_FILE)));
            projectId = settings.getString("projectId");
            secret = settings.getString("secret");
            // Bundled settings only seed the defaults; stored settings read below may override
            // baseLanguage, languages, collect and draftModeAllowed.
            readSettings(settings);
        } catch (Exception e) {
            AppLog.error("Error 150 - The settings file %s is missing or invalid: %s", SETTINGS_FILE, e);
            // Returning here leaves ready false and writes no database file.
            ErrorCode.current = ErrorCode.Type.SETTINGS_FILE_OUTDATED;
            return;
        }
        File file = file();
        // On first start there is no file, so the maps stay empty until the save below writes
        // them.
        if (file.exists()) {
            try {
                JSONObject stored = new JSONObject(readAll(new java.io.FileInputStream(file)));
                // a database of another project is dropped
                if (projectId.equals(stored.optString("projectId"))) {
                    readStored(stored);
                }
            } catch (Exception e) {
                AppLog.warn("The stored translations could not be read and are dropped: %s", e);
                // Clears maps that readStored may have partly filled before failing, so no
                // language is left half loaded; settings already taken from the file are not
                // reset.
                translations.clear();
                versions.clear();
                lastVersion = 0;
            }
        }
        try {
            // Saving even when nothing was read creates the file on first start, replaces a broken
            // file or one of another project, and checks that the files directory is writable
            // before ready is set.
            save();
        } catch (IOException e) {
            AppLog.error("Error 151 - The translations can't be stored: %s", e);
            ErrorCode.current = ErrorCode.Type.NO_MEMORY_LEFT;
            return;
        }
        // Reset so an error from an earlier construction does not linger once this one succeeds.
        ErrorCode.current = ErrorCode.Type.NONE;
        ready = true;
    }

    public boolean isLanguageSupported(String language) {
        // Exact, case-sensitive match: de-AT and de are separate entries.
        return language != null && languages.contains(language);
    }

    public Translation find(String key, String language) {
        // A null language or key, or a language without strings, gives null rather than an
        // exception.
        Map<String, Translation> strings = language == null ? null : translations.get(language);
        return strings == null || key == null ? null : strings.get(key);
    }

    public String getValue(String key, String language) {
        Translation translation = find(key, language);
        // Null both for an unknown key and for a key stored with a null value.
        return translation == null ? null : translation.value;
    }

    /** The version stored for a group in a language, 0 when it has none. */
    public int getVersion(String group, String language) {
        // E.g. after a response with data.de.menu.version 4, getVersion("menu", "de") is 4 and
        // getVersion("home", "de") is 0.
        Map<String, Integer> groups = versions.get(language);
        Integer version = groups == null ? null : groups.get(group);
        return version == null ? 0 : version;
    }

    /**
     * Reads an update response, takes its translations, versions and settings and stores them.
     * A response that can't be read changes nothing and gives false.
     */
    public boolean processResponse(JsonStreamReader stream) {
        // Parsing fills these private maps first, so a response that breaks off midway leaves the
        // shared maps, settings and lastVersion as they were.
        Map<String, Map<String, Translation>> newStrings = new HashMap<>();
        Map<String, Map<String, Integer>> newVersions = new HashMap<>();
        JSONObject newSettings = null;
        // Starts at the current value so a response without lastVersion leaves it unchanged.
        int newLastVersion = lastVersion;
        try {
            // JsonReader pulls characters through the counting stream, so its count covers what
            // was parsed; the stream is not closed here.
            JsonReader reader = new JsonReader(stream);
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("data")) {
                    readData(reader, newStrings, newVersions);
                } else if (name.equals("settings")) {
                    newSettings = readObject(reader);
                } else if (name.equals("lastVersion")) {
                    newLastVersion = reader.nextInt();
                } else {
                    // Unknown top-level members are skipped whole, nested content included.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            AppLog.error("Error 152 - The update response could not be read: %s", e);
            return false;
        }

        // Same monitor as the synchronized save, so two responses can't interleave their merge and
        // write; lock-free readers may still see entries as they are added.
        synchronized (this) {
            if (newSettings != null) {
                // Settings are applied first so the save below writes the new languages and
                // baseLanguage.
                readSettings(newSettings);
            }
            for (Map.Entry<String, Map<String, Translation>> entry : newStrings.entrySet()) {
                Map<String, Translation> strings = translations.get(entry.getKey());
                if (strings == null) {
                    strings = new ConcurrentHashMap<>();
                    translations.put(entry.getKey(), strings);
                }
                // Merges rather than replaces: keys absent from the response keep their old
                // translation, and keys in it overwrite. E.g. stored de {a, b} plus response de
                // {b, c} gives {a, b, c} with the new b.
                strings.putAll(entry.getValue());
            }
            for (Map.Entry<String, Map<String, Integer>> entry : newVersions.entrySet()) {
                Map<String, Integer> groups = versions.get(entry.getKey());
                if (groups == null) {
                    groups = new ConcurrentHashMap<>();
                    versions.put(entry.getKey(), groups);
                }
                // Same merge per group: groups the response omits keep their version.
                groups.putAll(entry.getValue());
            }
            lastVersion = newLastVersion;
            try {
                save();
            } catch (IOException e) {
                AppLog.error("Error 151 - The translations can't be stored: %s", e);
                ErrorCode.current = ErrorCode.Type.NO_MEMORY_LEFT;
                // The merged data stays in memory even though the write failed; ErrorCode.current
                // records why.
                return false;
            }
        }
        return true;
    }

    public void logState() {
        // Shows only when AppLog's level is VERBOSE, and lists the language keys of translations,
        // not the strings.
        AppLog.verbose("LocalDatabase ready: %s, project: %s, base language: %s, languages: %s, last version: %d, strings: %s",
                ready, projectId, baseLanguage, languages, lastVersion, translations.keySet());
    }

    /// Reading and writing

    private File file() {
        // Resolved on each call against getFilesDir, so it needs the context set.
        return new File(context.getFilesDir(), DATABASE_FILE);
    }

    private void readSettings(JSONObject settings) {
        // The opt calls fall back to the current values, so an object that omits a key keeps what
        // was there; e.g. {collect: true} changes only collect.
        baseLanguage = settings.optString("baseLanguage", baseLanguage);
        collect = settings.optBoolean("collect", collect);
        draftModeAllowed = settings.optBoolean("draftModeAllowed", draftModeAllowed);
        JSONArray list = settings.optJSONArray("languages");
        if (list != null) {
            // A languages array replaces the whole set; without one the set is kept and can only
            // gain baseLanguage.
            languages.clear();
            for (int i = 0; i < list.length(); i++) {
                languages.add(list.optString(i));
            }
        }
        // The base language is always supported: languages [de, fr] with baseLanguage en gives
        // {de, fr, en}.
        languages.add(baseLanguage);
    }

    private void readStored(JSONObject stored) throws Exception {
        JSONObject settings = stored.optJSONObject("settings");
        if (settings != null) {
            readSettings(settings);
        }
        // A stored file without lastVersion starts from 0.
        lastVersion = stored.optInt("lastVersion", 0);
        JSONObject strings = stored.optJSONObject("strings");
        // With no strings object the iterator is null and the loop ends at once.
        for (Iterator<String> langs = strings == null ? null : strings.keys(); langs != null && langs.hasNext(); ) {
            String lang = langs.next();
            // getJSONObject throws when a language's entry is not an object, and the constructor
            // then drops the whole stored database.
            JSONObject values = strings.getJSONObject(lang);
            Map<String, Translation> map = new ConcurrentHashMap<>();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, new Translation(values.getString(key), null));
            }
            translations.put(lang, map);
        }
        JSONObject storedVersions = stored.optJSONObject("versions");
        for (Iterator<String> langs = storedVersions == null ? null : storedVersions.keys(); langs != null && langs.hasNext(); ) {
            String lang = langs.next();
            JSONObject groups = storedVersions.getJSONObject(lang);
            Map<String, Integer> map = new ConcurrentHashMap<>();
            for (Iterator<String> names = groups.keys(); names.hasNext(); ) {
                String group = names.next();
                // A version that getInt can't read as a number throws, with the same effect.
                map.put(group, groups.getInt(group));
            }
            versions.put(lang, map);
        }
    }

    /**
     * Synchronized on the instance, so it serializes with the merge in processResponse, which
     * reenters it without blocking.
     */
    private synchronized void save() throws IOException {
        try {
            JSONObject settings = new JSONObject();
            settings.put("baseLanguage", baseLanguage);
            // The set is copied into a JSONArray, so element order follows the set's iteration.
            settings.put("languages", new JSONArray(languages));
            settings.put("collect", collect);
            settings.put("draftModeAllowed", draftModeAllowed);
            JSONObject strings = new JSONObject();
            for (Map.Entry<String, Map<String, Translation>> entry : translations.entrySet()) {
                JSONObject values = new JSONObject();
                for (Map.Entry<String, Translation> value : entry.getValue().entrySet()) {
                    // Only value is written, so drafts never reach the file.
                    values.put(value.getKey(), value.getValue().value);
                }
                strings.put(entry.getKey(), values);
            }
            JSONObject stored = new JSONObject();
            // Written so the next start can tell this file from another project's.
            stored.put("projectId", projectId);
            stored.put("settings", settings);
            stored.put("lastVersion", lastVersion);
            // Copied into a plain HashMap for JSONObject's map constructor; the nested
            // per-language maps become the group -> version objects that readStored reads back.
            stored.put("versions", new JSONObject(new HashMap<String, Object>(versions)));
            stored.put("strings", strings);
            File file = file();
            // Writing to a .tmp sibling and renaming leaves the previous database untouched until
            // the new content is complete.
            File temp = new File(file.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(temp)) {
                out.write(stored.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A failed rename surfaces as IOException, which both callers turn into
            // NO_MEMORY_LEFT.
            if (!temp.renameTo(file)) {
                throw new IOException("could not replace " + file);
            }
        } catch (org.json.JSONException e) {
            // JSON errors are wrapped so callers handle one exception type.
            throw new IOException(e);
        }
    }

    /**
     * Flattens each language's groups into one key -> translation map and one group -> version
     * map. Group names are not kept for strings, so a key in two groups keeps the value read last.
     * E.g. de: {menu: {version: 3, strings: {ok: "OK"}}} gives strings de {ok} and versions de
     * {menu: 3}.
     */
    private static void readData(JsonReader reader, Map<String, Map<String, Translation>> strings,
                                 Map<String, Map<String, Integer>> versions) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String language = reader.nextName();
            Map<String, Translation> languageStrings = new HashMap<>();
            Map<String, Integer> languageVersions = new HashMap<>();
            reader.beginObject();
            while (reader.hasNext()) {
                String group = reader.nextName();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("version")) {
                        languageVersions.put(group, reader.nextInt());
                    } else if (name.equals("strings")) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String key = reader.nextName();
                            // JSON null is consumed with nextNull and stored as a Translation
                            // whose value is null, so the key still overwrites an older entry on
                            // merge.
                            String value = reader.peek() == JsonToken.NULL ? null : reader.nextString();
                            if (value == null) {
                                reader.nextNull();
                            }
                            languageStrings.put(key, new Translation(value, null));
                        }
                        reader.endObject();
                    } else {
                        // Other members of a group are skipped.
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
            reader.endObject();
            // A language with no groups still gets empty maps; merging them adds no keys.
            strings.put(language, languageStrings);
            versions.put(language, languageVersions);
        }
        reader.endObject();
    }

    /** Reads an object of plain values and arrays of strings. */
    private static JSONObject readObject(JsonReader reader) throws Exception {
        // Keeps only booleans, numbers, strings and string arrays; nulls and nested objects are
        // skipped, so readSettings treats them as absent.
        JSONObject object = new JSONObject();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (reader.peek()) {
                case BOOLEAN: object.put(name, reader.nextBoolean()); break;
                // Numbers are taken as long; readSettings reads no numeric key.
                case NUMBER: object.put(name, reader.nextLong()); break;
                case STRING: object.put(name, reader.nextString()); break;
                case BEGIN_ARRAY:
                    JSONArray array = new JSONArray();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // An array element that is null or nested throws, and processResponse then
                        // rejects the whole response.
                        array.put(reader.nextString());
                    }
                    reader.endArray();
                    object.put(name, array);
                    break;
                default: reader.skipValue(); break;
            }
        }
        reader.endObject();
        return object;
    }

    private static String readAll(InputStream in) throws IOException {
        // try-with-resources closes the stream passed in, so callers hand over a fresh stream and
        // need not close it.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads to the end of the stream and decodes everything as UTF-8 at once, so
            // multi-byte characters split across buffers stay intact.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
