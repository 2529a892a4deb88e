/*
 * Map pin kinds with fixed integer codes, for example corners 1–4, tee colours 51–55, GPS 100 and
 * landing 200. getEnum scans the cached values() and returns the first constant whose code equals
 * the argument. When nothing matches, it returns NONE (-1); this covers codes 11–13, which no
 * constant uses.
 */
package co.draleria.apps.voya.Enums;

public enum PinType {
    TOPLEFT(1),
    TOPRIGHT(2),
    BOTTOMRIGHT(3),
    BOTTOMLEFT(4),
    TEE(5),
    IP1(6),
    IP2(7),
    IP3(8),
    GREENLEFT(9),
    GREENRIGHT(10),

    GPS(100),

    GREEN_TOPLEFT(14),
    GREEN_TOPRIGHT(15),
    GREEN_BOTTOMRIGHT(16),
    GREEN_BOTTOMLEFT(17),

    TEE_BLACK(51),
    TEE_BLUE(52),
    TEE_WHITE(53),
    TEE_YELLOW(54),
    TEE_RED(55),

    LANDING(200),
    HOLECUP(300),
    CARRY(400),
    BALL(401),


    NONE(-1);

    private final int value;

    PinType(int value) {
        this.value = value;
    }

    private static PinType[] array;

    public static PinType getEnum(int value) {
        if (array == null) {
            array = values();
        }

        for(PinType enumObject: array) {
            if(enumObject.Compare(value)) {
                return enumObject;
            }
        }

        return PinType.NONE;
    }


    public boolean Compare(int value) {
        return this.value == value;
    }

    public int toInt() {
        return value;
    }
}
