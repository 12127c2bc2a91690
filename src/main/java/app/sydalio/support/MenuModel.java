/*
 * Builds a menu entry from one XML element by copying four known attributes into public fields. It
 * then replaces placeholder values. A title of $id takes the id, and a condensed title of $id or
 * $title takes the id or the already resolved title. The getters and toString read the same
 * fields.
 */
package app.sydalio.support;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds one Menu element from sydalio_meta.xml. Attributes not in the switch are ignored, and
 * fields whose attribute is absent stay null.
 */
public class MenuModel {
    public String id;
    public String title;
    public String titleCondensed;
    public String layoutName;


    public MenuModel(Element node) {
        final NamedNodeMap nodeAttributes = node.getAttributes();
        for (int count = 0; count < nodeAttributes.getLength(); count++) {
            final Node item = nodeAttributes.item(count);
            final String value = item.getTextContent();
            switch (item.getNodeName()) {
                case "id":
                    id = value;
                    break;
                case "title":
                    title = value;
                    break;
                case "titleCondensed":
                    titleCondensed = value;
                    break;
                case "layoutName":
                    layoutName = value;
                    break;
            }
        }

        // Runs only after every attribute is read, because a placeholder may refer to an attribute
        // that appears later in the attribute map.
        resolvePlaceholders();
    }

    /**
     * Title is resolved before titleCondensed so that $title copies the final title: with id
     * "home", title "$id" and titleCondensed "$title", both end up "home".
     */
    private void resolvePlaceholders() {
        if (title != null) {
            if (title.equals("$id")) {
                // If the element had no id attribute, a $id title becomes null.
                title = id;
            }
        }
        if (titleCondensed != null) {
            switch (titleCondensed) {
                case "$id":
                    titleCondensed = id;
                    break;
                case "$title":
                    // A title still null leaves titleCondensed null here too.
                    titleCondensed = title;
                    break;
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleCondensed() {
        return titleCondensed;
    }


    @Override
    public String toString() {
        // Absent fields are printed as the text null.
        return "MenuModel: " +
                "id = " + id +
                "; title = " + title +
                "; titleCondensed = " + titleCondensed +
                "; layoutName = " + layoutName +
                ";";
    }
}
