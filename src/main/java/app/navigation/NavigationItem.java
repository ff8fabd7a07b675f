package app.navigation;

import app.fragment.LoadableFragment;

/**
 * One entry of the main navigation menu: its icons, title, item id and the fragment it opens.
 */
public interface NavigationItem {
    /** The icon shown while the item is selected. */
    int getIconState();

    /** The icon shown while the item is not selected. */
    int getIconResId();

    int getItemId();

    int getTitleResId();

    LoadableFragment<?> build();
}
