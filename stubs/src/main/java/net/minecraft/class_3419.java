// Stand-in for Minecraft's SoundCategory (class_3419).
package net.minecraft;

/**
 * Fewer categories than Minecraft has.
 */
public enum class_3419 {
    field_15250("master"),
    field_15245("blocks"),
    field_15248("players"),
    field_15252("weather"),
    field_15254("neutral");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    public String method_14840() {
        return name;
    }
}
