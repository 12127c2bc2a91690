/*
 * Collects plugin settings from every asset at the asset root whose name ends in sydalio_meta.xml.
 * Each file is parsed with a DOM parser. The root's direct child elements are dispatched into
 * allowed string names, module name/version pairs, menu and preference models, and a package name.
 * The package name is taken only from the file named exactly sydalio_meta.xml. readMetaFromAssets
 * must run before the lookups and getters return anything. Failures are logged instead of thrown,
 * and a warning follows for each setting that is still empty.
 */
package app.sydalio.support;

import android.content.Context;

import com.sydalio.android.AppConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds settings read from sydalio_meta.xml asset files. Repeated reads add to the existing sets
 * and lists rather than replacing them.
 */
public class PluginMeta {
    /**
     * Filled from comma-separated text with no trimming, so "a, b" stores "a" and " b"; the same
     * name from several files is stored once.
     */
    public Set<String> allowStrings = new HashSet<>();
    /**
     * ProjectModule does not override equals or hashCode, so this set keeps every parsed module,
     * even identical repeats.
     */
    public Set<ProjectModule> modules = new HashSet<>();
    public String packageName;
    public ArrayList<MenuModel> menuItems = new ArrayList<>();
    public ArrayList<PreferenceModel> preferences = new ArrayList<>();
    /**
     * Set to true as soon as a matching name is seen, before parsing, so it stays true even if
     * that file then fails to parse.
     */
    public boolean metaFileFound = false;

    /**
     * Looks only at direct children of the root; non-element nodes and unknown element names are
     * skipped.
     */
    private void parseNodes(final NodeList nodeList, final boolean parsePackageName) {
        for (int count = 0; count < nodeList.getLength(); count++) {
            final Node node = nodeList.item(count);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                switch (node.getNodeName()) {
                    case "AllowStrings":
                        allowStrings.addAll(Arrays.asList(node.getTextContent().split(",")));
                        break;
                    case "PluginVersion":
                        modules.addAll(Arrays.asList(parseModules(node.getTextContent())));
                        break;
                    case "PackageName":
                        if (parsePackageName) {
                            packageName = node.getTextContent();
                        }
                        break;
                    case "Menu":
                        // The cast is sound because the node-type check above admits only element
                        // nodes.
                        menuItems.add(new MenuModel((Element) node));
                        break;
                    case "Preference":
                        preferences.add(new PreferenceModel((Element) node));
                        break;
                }
            }
        }
    }

    /**
     * Each comma-separated entry is split at its first colon: "core:1.2" gives name core and
     * version 1.2. An entry without a colon makes indexOf return -1 and substring throw, which
     * ends the whole read in the catch of readMetaFromAssets.
     */
    private ProjectModule[] parseModules(String textContent) {
        final String[] modules = textContent.split(",");
        final List<ProjectModule> parsedModules = new ArrayList<>();

        for (String module : modules) {
            final ProjectModule projectModule = new ProjectModule();
            projectModule.name = module.substring(0, module.indexOf(":"));
            // Everything after the first colon is the version, so "a:1:2" gives version "1:2".
            projectModule.version = module.substring(module.indexOf(":") + 1, module.length());
            parsedModules.add(projectModule);
        }

        return parsedModules.toArray(new ProjectModule[0]);
    }

    public MenuModel findMenuItemById(final String id) {
        return findMenuItemByLayoutAndId(null, id);
    }

    /**
     * Prefers the first item matching both layout and id; when layout is null or no such item
     * exists, falls back to the first item with the id alone, ignoring its layout. id must not be
     * null, since id.equals is called on it.
     */
    public MenuModel findMenuItemByLayoutAndId(final String layout, final String id) {
        MenuModel foundMenuItem = null;

        if (layout != null) {
            for (final MenuModel menuItem : menuItems) {
                if (layout.equals(menuItem.getLayoutName()) && id.equals(menuItem.getId())) {
                    foundMenuItem = menuItem;
                    break;
                }
            }
        }

        if (foundMenuItem == null) {
            for (final MenuModel menuItem : menuItems) {
                if (id.equals(menuItem.getId())) {
                    foundMenuItem = menuItem;
                    break;
                }
            }
        }

        return foundMenuItem;
    }

    public Set<String> getAllowedStrings() {
        return allowStrings;
    }

    public void readMetaFromAssets(final Context context) {
        try {
            // Lists only the root of the assets folder, so meta files in subfolders are never
            // found.
            final String[] assetFiles = context.getAssets().list("");
            if (assetFiles == null) {
                if (AppConfig.isPluginPresent() || AppConfig.isReactNativeOrFlutter()) {
                    AppLog.warn("Error 300 - No sydalio_meta.xml found. If your app is vanilla react native or flutter you can ignore this message else you need to use the Sydalio Plugin.");
                } else {
                    AppLog.error("Error 300 - No sydalio_meta.xml found. Are you using the Sydalio Plugin?");
                }
                // With no listing there is nothing to parse, but the missing-setting warnings at
                // the end are skipped too.
                return;
            }
            for (final String file : assetFiles) {
                // Every name ending in sydalio_meta.xml is parsed, such as
                // "lib_sydalio_meta.xml", and their contents merge.
                if (file.endsWith("sydalio_meta.xml")) {
                    // only the main meta file may set the package name
                    final boolean isMainMeta = file.equals("sydalio_meta.xml");
                    metaFileFound = true;
                    AppLog.info("sydalio_meta found : " + file);
                    final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    final Document document;
                    try (InputStream inputStream = context.getAssets().open(file)) {
                        document = documentBuilder.parse(inputStream);
                    }
                    document.getDocumentElement().normalize();
                    // isMainMeta decides whether a PackageName element here may overwrite
                    // packageName; a later main file would win over an earlier one.
                    parseNodes(document.getDocumentElement().getChildNodes(), isMainMeta);
                }
            }
        } catch (Exception e) {
            // Any failure in listing, opening or parsing ends the loop here; files parsed before
            // the failure keep their contributions.
            AppLog.error("Error 301 - Parsing of sydalio_meta.xml failed. Please clean and build your project again.");
        }
        // These checks run after both success and failure, so a failed parse also reports each
        // setting it left empty.
        if (allowStrings == null || allowStrings.size() <= 0) {
            AppLog.warn("%s not found! Is the sydalio plugin running correctly?", "allow strings");
        }
        if (modules == null || modules.size() <= 0)
            AppLog.warn("%s not found! Is the sydalio plugin running correctly?", "plugin versions");
        if (packageName == null)
            AppLog.warn("%s not found! Is the sydalio plugin running correctly?", "package name");
    }

    public Set<ProjectModule> getModules() {
        return modules;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isMetaFileFound() {
        return metaFileFound;
    }

    @Override
    public String toString() {
        // Prints only the counts of the collections, not their contents.
        return "SydalioMeta : " +
                "allowStrings: " + allowStrings.size() +
                "; modules : " + modules.size() +
                " package name : " + packageName +
                ";";
    }
}
