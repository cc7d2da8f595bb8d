package com.example.ben.tskywatch_ben.Adapter.swipe.util;

/**
 * Attributes used for setting properties to adapter.
 */
public class Attributes {

    /**
     * mode used to set the swipe Mode in adapter views, can be
     * <code>Single</code> or <code>Multiple</code>.
     */
    public enum Mode {
        /**
         * Declaration order sets ordinal(): Single is 0, Multiple is 1.
         */
        Single,
        Multiple;
    }

}
