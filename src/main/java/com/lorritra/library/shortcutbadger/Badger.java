/*
 * Contract for a badge provider: it applies a count to a launcher component's icon, may fail with
 * ShortcutBadgeException, and lists its supported launchers.
 */
package com.lorritra.library.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 桌面图标数字标签接口
 */
public interface Badger {
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    List<String> getSupportLaunchers();
}
