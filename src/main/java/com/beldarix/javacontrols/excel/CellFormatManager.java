package com.beldarix.javacontrols.excel;

/**
 * Number format of the selected sheet cells, as the engine reports it; passed through
 * UIControllerCommunicator.updateExcelCellFormatInfo.
 */
public class CellFormatManager {
}
