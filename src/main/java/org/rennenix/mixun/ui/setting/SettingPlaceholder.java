/*
 * Empty package-private class with no members or behavior.
 */
package org.rennenix.mixun.ui.setting;

final class SettingPlaceholder {
}
