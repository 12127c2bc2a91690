/*
 * Copies the attributes of one Preference XML element into public string fields by attribute name,
 * with one field for each known attribute. Values are kept as the raw attribute text. Nothing is
 * split, trimmed or resolved, unlike the placeholder pass in MenuModel. List-like attributes such
 * as entries therefore stay single strings.
 */
package app.sydalio.support;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds one Preference element from sydalio_meta.xml. Unlisted attributes are ignored, and absent
 * ones leave their field null.
 */
public class PreferenceModel {
    public String key;
    public String title;
    public String summary;
    public String summaryOn;
    public String summaryOff;
    public String switchTextOff;
    public String switchTextOn;
    public String dialogTitle;
    /**
     * Stored as one raw string, as are entryValues and listPreferenceEntries; any splitting into
     * items has to happen in the code that reads them.
     */
    public String entries;
    public String entryValues;
    public String dialogMessage;
    public String layoutName;
    public String positiveButtonText;
    public String negativeButtonText;
    public String listPreferenceEntries;

    /**
     * Attribute order does not matter, because each name fills its own field and no value depends
     * on another.
     */
    public PreferenceModel(final Element element) {
        final NamedNodeMap nodeAttributes = element.getAttributes();

        for (int count = 0; count < nodeAttributes.getLength(); count++) {
            final Node item = nodeAttributes.item(count);
            // For an attribute node, getTextContent returns the attribute's value.
            final String value = item.getTextContent();
            // Names are matched case-sensitively, so an attribute spelled Title instead of title
            // fills no field.
            switch (item.getNodeName()) {
                case "key":
                    key = value;
                    break;
                case "title":
                    title = value;
                    break;
                case "summary":
                    summary = value;
                    break;
                case "summaryOn":
                    summaryOn = value;
                    break;
                case "summaryOff":
                    summaryOff = value;
                    break;
                case "switchTextOff":
                    switchTextOff = value;
                    break;
                case "switchTextOn":
                    switchTextOn = value;
                    break;
                case "dialogTitle":
                    dialogTitle = value;
                    break;
                case "entries":
                    entries = value;
                    break;
                case "entryValues":
                    entryValues = value;
                    break;
                case "dialogMessage":
                    dialogMessage = value;
                    break;
                case "layoutName":
                    layoutName = value;
                    break;
                case "positiveButtonText":
                    positiveButtonText = value;
                    break;
                case "negativeButtonText":
                    negativeButtonText = value;
                    break;
                case "listPreferenceEntries":
                    listPreferenceEntries = value;
                    break;
            }
        }
    }
}
