package net.quaritor.securecontentlibrary.models;

import org.jetbrains.annotations.NotNull;

/**
 * Different approaches to make highlight files.
 */
public enum CollationApproach {

    /**
     * Follow the old approach. On demand based approach.
     */
    ON_DEMAND(1),

    /**
     * Follow the infinity approach.
     */
    INFINITY(2),

    /**
     * Follow the hybrid approach.
     */
    HYBRID(3);


    private int value;
    /**
     * Get the collation approach
     * @param type name of the collation type
     *
     */
    public static CollationApproach getCollationApproachType(@NotNull final String type) {

        // Matches the constant name ignoring case. Any other text yields ON_DEMAND.
        if (ON_DEMAND.toString().equalsIgnoreCase(type))
            return ON_DEMAND;

        else if (INFINITY.toString().equalsIgnoreCase(type))
            return INFINITY;

        else if (HYBRID.toString().equalsIgnoreCase(type))
            return HYBRID;

        else return ON_DEMAND;
    }

    CollationApproach(final int type) {
        value = type;
    }

    public static CollationApproach identify(final int collationApproach) {

        // Maps 1, 2 and 3. Any other value yields ON_DEMAND.
        switch (collationApproach) {
            case 1:
                return ON_DEMAND;

            case 2:
                return INFINITY;

            case 3:
                return HYBRID;

            default:
                return ON_DEMAND;
        }

    }

    /**
     * The number given to each constant: 1, 2 or 3.
     */
    public int getValue() {
        return value;
    }
}
