// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit.boss;

public enum BarStyle { SOLID }
