package com.lorritra.library.shortcutbadger;

/**
 * Exception thrown when applying the badge number to the application icon.
 */
public class ShortcutBadgeException extends Exception {
    /**
     * Carries only a message, with no underlying cause attached.
     */
    public ShortcutBadgeException(String message) {
        super(message);
    }
}
