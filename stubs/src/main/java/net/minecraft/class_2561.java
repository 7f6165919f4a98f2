// Stand-in for Minecraft's Text (class_2561): plain literal text.
package net.minecraft;

public class class_2561 {
    private final String string;

    private class_2561(String string) {
        this.string = string;
    }

    public static class_2561 method_43470(String string) {
        return new class_2561(string);
    }

    public static class_2561 method_43473() {
        return new class_2561("");
    }

    public String getString() {
        return string;
    }

    /**
     * Minecraft's toString also prints style; here only the string.
     */
    @Override
    public String toString() {
        return string;
    }
}
