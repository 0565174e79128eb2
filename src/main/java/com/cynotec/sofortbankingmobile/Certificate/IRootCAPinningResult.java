/*
 * RootCAPinning's verdict, delivered on the UI thread; false includes network errors.
 */
package com.cynotec.sofortbankingmobile.Certificate;

public interface IRootCAPinningResult {
    void processPinngingResult(Boolean result);
}
