// Stand-in for Minecraft's KeyBinding (class_304): a named key that counts its presses until they are consumed.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final int keyCode;
    private int timesPressed;

    /**
     * Type and category are dropped here; Minecraft keeps both.
     */
    public class_304(String translationKey, class_3675.class_307 type, int keyCode, String category) {
        this.translationKey = translationKey;
        this.keyCode = keyCode;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public String method_1431() {
        return translationKey;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void press() {
        timesPressed++;
    }
}
