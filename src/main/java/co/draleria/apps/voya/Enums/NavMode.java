/*
 * Navigation modes as bit values: VIEW, DISTANCE and APPROACH each own one bit, and ALWAYS sets
 * all three (7). getEnum matches whole values only, so a combination such as 3 is not recognised
 * and returns VIEW.
 */
package co.draleria.apps.voya.Enums;

public enum NavMode {
    VIEW(0b001),
    DISTANCE(0b010),
    APPROACH(0b100),
    ALWAYS(0b111);

    private final int value;

    NavMode(int value) {
        this.value = value;
    }

    private static NavMode[] array;

    public static NavMode getEnum(int value) {
        if (array == null) {
            array = values();
        }

        for(NavMode enumObject: array) {
            if(enumObject.Compare(value)) {
                return enumObject;
            }
        }

        return NavMode.VIEW;
    }


    public boolean Compare(int value) {
        return this.value == value;
    }

    public int toInt() {
        return value;
    }
}
