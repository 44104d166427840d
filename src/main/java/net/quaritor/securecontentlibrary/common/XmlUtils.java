package net.quaritor.securecontentlibrary.common;

/**
 * Applies settings to XML factories one at a time, so that a setting the platform's factory does
 * not support is logged and the others still apply.
 */
public final class XmlUtils {

    /**
     * One setting of a factory.
     */
    public interface XmlSetting<T> {
        void apply(T factory) throws Exception;
    }

    private XmlUtils() {
    }

    public static <T> void configure(final T factory, final XmlSetting<T> setting) {
        try {
            setting.apply(factory);
        } catch (Exception e) {
            Logger.warn("[XmlUtils][configure] setting not supported by " + factory.getClass().getName() + ": " + e);
        }
    }
}
