// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit;

public enum Sound { UI_TOAST_CHALLENGE_COMPLETE, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_VILLAGER_NO }
