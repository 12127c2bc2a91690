/*
 * Holds one module's name and version as parsed by PluginMeta; both start as empty strings.
 */
package app.sydalio.support;

public class ProjectModule {
    public String name = "";
    public String version = "";

    @Override
    public String toString() {
        return "ProjectModule: " +
                "name = " + name +
                "; version = " + version +
                ";";
    }
}
