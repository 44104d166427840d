package resources;

public final class Resources2 {

    private Resources2() {
        /* This class is not to be instantiated */
    }


    /**
     * Holder for style resource ids; the private constructor blocks instances.
     */
    public static final class Style {
        public static final int Theme_Hidden = 2131886696;
        private Style() { }
    }
}
