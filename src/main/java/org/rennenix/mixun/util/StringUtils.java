/*
 * Small string helpers for values that may be blank, for contact display names and for integer
 * parsing that falls back to zero.
 */
package org.rennenix.mixun.util;

import android.text.TextUtils;

import org.rennenix.mixun.data.model.Contact;

public class StringUtils {
	
	/** convert "-1" or "" to "" */
	public static String emptyToDefault(String s) {
		// null also maps to "", because TextUtils.isEmpty treats null as empty.
		if (TextUtils.isEmpty(s) || "-1".equals(s)) {
			return "";
		}
		return s;
	}
	
	public static String getDisplayName(Contact contact) {
		String displayName = null;
		// Prefers the remark, then the userName, each trimmed, and a whitespace-only value falls
		// through: remark "  " with userName "Ann" gives "Ann". Falls back to peerId, and a null
		// contact gives null.
		if (contact != null) {
			if (!TextUtils.isEmpty(contact.remark)) {
				displayName = contact.remark.trim();
				if (TextUtils.isEmpty(displayName)) {
					displayName = null;
				}
			}
			if (null == displayName) {
				if (!TextUtils.isEmpty(contact.userName)) {
					displayName = contact.userName.trim();
					if (TextUtils.isEmpty(displayName)) {
						displayName = null;
					}
				}
			}
			if (null == displayName) {
				displayName = contact.peerId;
			}
		}
		return displayName;
	}
	
	public static int parseIntSafe(String s) {
		int i = 0;
		// Null, empty and unparsable input all return 0, so "0" and "abc" can't be told apart. "
		// 5" also gives 0, because parseInt does not trim.
		if (TextUtils.isEmpty(s)) {
			return i;
		}
		try {
			i = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}
		return i;
	}
}
