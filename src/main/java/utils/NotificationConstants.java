package utils;

/**
 * Keys of an in-app notification's data, and the hosts of its link that say what the primary
 * button does (scheme://host/path).
 */
public final class NotificationConstants {
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE_URL = "image_url";
    public static final String TABLET_IMAGE_URL = "tablet_image_url";
    public static final String PRIMARY_BUTTON_TEXT = "primary_button_text";
    public static final String SECONDARY_BUTTON_TEXT = "secondary_button_text";
    public static final String LINK = "link";

    public static final String LAUNCH_PURCHASE = "purchase";
    public static final String LAUNCH_APP = "app";
    public static final String LAUNCH_URL = "url";

    private NotificationConstants() {
    }
}
