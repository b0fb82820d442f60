/*
 * Builds one text record of printer and copy-detector settings from parallel arrays, with every
 * value followed by '^'. With exactly one detector, its 11 values sit inline after the two leading
 * flags and are followed by iSupportPrinter. With any other count, the inline slots are filled
 * from the default string, then iSupportPrinter and the count follow, and each detector becomes
 * its own ';'-terminated group. The class keeps no state between calls; its fields hold fixed
 * separators and defaults.
 */
package com.talsara.fps;

public class MaFpsMakeConfig
{
  private int iSupportPrinter = 0;

  private String strConfigDataSeperator = "^";

  private String strCopyDetectorSeperator = ";";

  /**
   * Eleven defaults in the same order as one detector's inline values (x, y, width, height,
   * foreword, backword, type, backword font size, foreword font size, foreword start x, foreword
   * start y), so iSupportPrinter lands in the fourteenth field in both layouts.
   */
  private String strDefaultConfigData = "0^0^0^0^N^N^0^0^0^0^0";

  private int iDefaultCDX = 0;

  private int iDefaultCDY = 0;

  private int iDefaultCDWidth = 0;

  private int iDefaultCDHeight = 0;

  private String strDefaultCDForeword = "N";

  private String strDefaultCDBackword = "N";

  private int iDefaultCDType = 0;

  private int iDefaultCDBackwordFontsize = 0;

  private int iDefaultCDForewordFontsize = 0;

  private int iDefaultCDForewordFontStartX = 0;

  private int iDefaultCDForewordFontStartY = 0;

  /**
   * Each array must hold at least iCDCount entries (at least one when iCDCount is 1), or indexing
   * throws ArrayIndexOutOfBoundsException; a null String entry is appended as the text "null". The
   * iSupportPrinter parameter hides the field of the same name, so the value written is always the
   * argument.
   */
  public String strGen2DConfigEx(int iSupportPrinter, int iPTPrinter, int iIsCopyDetector, int iCDCount, int[] iCDType, int[] iCDx, int[] iCDy, int[] iCDWidth, int[] iCDHeight, String[] strCDForeword, int[] iCDForewordFontsize, int[] iCDForewordFontStartX, int[] iCDForewordFontStartY, String[] strCDBackword, int[] iCDBackwordFontsize)
  {
    int iCopyDetector = 0;
    StringBuffer strBufferData = new StringBuffer(256);





    // Single-detector layout of 14 fields: iPTPrinter 1, iIsCopyDetector 1, x 10, y 20, width 30,
    // height 40, "Y", "N", type 2, zero font values and iSupportPrinter 1 give
    // "1^1^10^20^30^40^Y^N^2^0^0^0^0^1^".
    if (iCDCount == 1)
    {
      strBufferData.append(iPTPrinter + this.strConfigDataSeperator);
      strBufferData.append(iIsCopyDetector + this.strConfigDataSeperator);
      strBufferData.append(new StringBuffer().append(iCDx[0]).append(this.strConfigDataSeperator).toString());
      strBufferData.append(new StringBuffer().append(iCDy[0]).append(this.strConfigDataSeperator).toString());
      strBufferData.append(new StringBuffer().append(iCDWidth[0]).append(this.strConfigDataSeperator).toString());
      strBufferData.append(new StringBuffer().append(iCDHeight[0]).append(this.strConfigDataSeperator).toString());
      strBufferData.append(new StringBuffer().append(strCDForeword[0]).append(this.strConfigDataSeperator).toString());
      strBufferData.append(new StringBuffer().append(strCDBackword[0]).append(this.strConfigDataSeperator).toString());
      strBufferData.append(new StringBuffer().append(iCDType[0]).append(this.strConfigDataSeperator).toString());
      strBufferData.append(new StringBuffer().append(iCDBackwordFontsize[0]).append(this.strConfigDataSeperator).toString());
      strBufferData.append(new StringBuffer().append(iCDForewordFontsize[0]).append(this.strConfigDataSeperator).toString());
      strBufferData.append(new StringBuffer().append(iCDForewordFontStartX[0]).append(this.strConfigDataSeperator).toString());
      strBufferData.append(new StringBuffer().append(iCDForewordFontStartY[0]).append(this.strConfigDataSeperator).toString());
      strBufferData.append(new StringBuffer().append(iSupportPrinter).append(this.strConfigDataSeperator).toString());
    }
    else
    {
      strBufferData.append(iPTPrinter + this.strConfigDataSeperator);
      strBufferData.append(iIsCopyDetector + this.strConfigDataSeperator);

      // The default string has no trailing '^', so one is added here to keep every value followed
      // by the separator.
      strBufferData.append(new StringBuffer().append(this.strDefaultConfigData).append(this.strConfigDataSeperator).toString());

      strBufferData.append(new StringBuffer().append(iSupportPrinter).append(this.strConfigDataSeperator).toString());
      // A count of 0 or a negative count still writes this count and the ';' below, but the loop
      // adds no groups: with iSupportPrinter 1 and iCDCount 0 the tail is "...0^1^0^;".
      strBufferData.append(new StringBuffer().append(iCDCount).append(this.strConfigDataSeperator).toString());

      strBufferData.append(this.strCopyDetectorSeperator);
      // Each group repeats the 11 inline values in the same order and ends with ';', so two
      // detectors give "...^2^;<group 1>;<group 2>;".
      for (int i = 0; i < iCDCount; i++)
      {
        strBufferData.append(new StringBuffer().append(iCDx[i]).append(this.strConfigDataSeperator).toString());
        strBufferData.append(new StringBuffer().append(iCDy[i]).append(this.strConfigDataSeperator).toString());
        strBufferData.append(new StringBuffer().append(iCDWidth[i]).append(this.strConfigDataSeperator).toString());
        strBufferData.append(new StringBuffer().append(iCDHeight[i]).append(this.strConfigDataSeperator).toString());
        strBufferData.append(new StringBuffer().append(strCDForeword[i]).append(this.strConfigDataSeperator).toString());
        strBufferData.append(new StringBuffer().append(strCDBackword[i]).append(this.strConfigDataSeperator).toString());
        strBufferData.append(new StringBuffer().append(iCDType[i]).append(this.strConfigDataSeperator).toString());
        strBufferData.append(new StringBuffer().append(iCDBackwordFontsize[i]).append(this.strConfigDataSeperator).toString());
        strBufferData.append(new StringBuffer().append(iCDForewordFontsize[i]).append(this.strConfigDataSeperator).toString());
        strBufferData.append(new StringBuffer().append(iCDForewordFontStartX[i]).append(this.strConfigDataSeperator).toString());
        strBufferData.append(new StringBuffer().append(iCDForewordFontStartY[i]).append(this.strConfigDataSeperator).toString());
        strBufferData.append(this.strCopyDetectorSeperator);
      }
    }
    // Nothing is validated, so a value that itself contains '^' or ';' is written unchanged into
    // the record.
    return strBufferData.toString();
  }
}
