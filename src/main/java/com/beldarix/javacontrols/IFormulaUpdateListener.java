package com.beldarix.javacontrols;

/**
 * What the formula picker tells its screen.
 */
public interface IFormulaUpdateListener {
    /**
     * The list now shows the named category, or the categories themselves.
     */
    void updateHeader(String header);

    void onFormulaSelected(String formulaSelected);

    /**
     * Back was pressed on the category list: the picker closes without a formula.
     */
    void onClose();
}
