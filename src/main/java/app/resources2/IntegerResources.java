/*
 * Holds four int constants: three literals, plus is_tablet, set at class initialization to array
 * element 1, 2131034116.
 */
package app.resources2;

public final class IntegerResources {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int is_tablet = (new int[]{2131034115, 2131034116})[1];
}
