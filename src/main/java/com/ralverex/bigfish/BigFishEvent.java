package com.ralverex.bigfish;

import java.util.Map;
import java.util.TreeMap;

/**
 * Ids are sent from native code and need not be contiguous; 17 to 19 are unused.
 */
public enum BigFishEvent {
    MAIN_MENU_SHOWN(10), // Main menu is shown
    RATE_MAIN_MENU_CANCELED(11), // Rate dialog in the main menu was canceled
    OPTIONS_SHOWN(12), // Menu Options were shown
    PURCHASE_MAIN_MENU_SHOWN(13), // The "Purchase Main Menu" is shown
    PURCHASE_MAIN_MENU_CLOSED(14), // The "Purchase Main Menu" is closed
    GAME_COMPLETED(15), // Game is completed
    GAME_HINT_REQUEST(16), // The user requested a hint
    PURCHASE_PAYWALL_SHOWN(20), // The "Purchase Paywall" is shown
    PURCHASE_PAYWALL_CLOSED(21), // The "Purchase Paywall" is closed
    LEVEL_START(22), // Level is started
    LEVEL_FINISHED(23), // Level is finished
    MINIGAME_START(24), // Mini game is started
    MINIGAME_SKIPPED(25), // Mini game is skipped
    MINIGAME_FINISHED(26), // Mini game is finished
    ACHIEVEMENT_EARNED(27); // An achievement is earned

    /**
     * Returns null for an id with no constant.
     */
    public static BigFishEvent fromId(final int id) {
        return VALUES_BY_ID.get(id);
    }

    /**
     * Filled once in the static block; ids must be unique or a later constant would replace an
     * earlier one.
     */
    private static Map<Integer, BigFishEvent> VALUES_BY_ID = new TreeMap<>();

    static {
        for (BigFishEvent value : BigFishEvent.values()) {
            VALUES_BY_ID.put(value.id, value);
        }
    }

    public final int id;

    BigFishEvent(int id) {
        this.id = id;
    }
}
