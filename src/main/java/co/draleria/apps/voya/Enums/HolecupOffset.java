/*
 * Maps the hole cup offsets BACK, MID and FRONT to the integers -10, 0 and 10. getEnum turns a
 * stored integer back into a constant and falls back to MID for any other value, for example 5.
 */
package co.draleria.apps.voya.Enums;

public enum HolecupOffset {
    BACK(-10), MID(0), FRONT(10);

    private final int value;

    HolecupOffset(int value) {
        this.value = value;
    }

    private static HolecupOffset[] array;

    public static HolecupOffset getEnum(int value) {
        if (array == null) {
            array = values();
        }

        for (HolecupOffset enumObject : array) {
            if (enumObject.Compare(value)) {
                return enumObject;
            }
        }

        return MID;
    }

    public boolean Compare(int value) {
        return this.value == value;
    }

    public int toInt() {
        return value;
    }
}
