/*
 * Holds the package-private flag that LogPlugin copies into its usePlugin field.
 */
package tv.pelbevex.icntvplayersdk.plugin;

public class PluginConstant {
    static final boolean usePlugin = false;
}
