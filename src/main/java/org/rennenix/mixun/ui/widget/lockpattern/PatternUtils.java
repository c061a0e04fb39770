package org.rennenix.mixun.ui.widget.lockpattern;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.crypto.Sha1Hasher;

/**
 * Stores and checks the gesture password. Only the SHA-1 of the cell sequence is kept
 * (Preferences lock password).
 */
public class PatternUtils {

    public static boolean hasPattern() {
        return Preferences.getInstance().getLockPwd() != null;
    }

    /**
     * @return the hex SHA-1 of the pattern's cell indexes (row * 3 + column), or null for no pattern.
     */
    public static String encodePattern(List pattern) {
        if (pattern == null) {
            return null;
        }
        byte[] cells = new byte[pattern.size()];
        for (int i = 0; i < cells.length; i++) {
            LockPatternView.Cell cell = (LockPatternView.Cell) pattern.get(i);
            cells[i] = (byte) (cell.row * 3 + cell.column);
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : Sha1Hasher.getInstance().hashBytes(cells)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean checkPattern(List pattern) {
        String stored = Preferences.getInstance().getLockPwd();
        return stored != null && stored.equals(encodePattern(pattern));
    }

    public static void savePattern(List pattern) {
        Preferences.getInstance().setLockPwd(encodePattern(pattern));
    }
}
