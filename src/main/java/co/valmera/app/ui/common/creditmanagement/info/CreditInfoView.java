/*
 * Callbacks a credit-info screen implements to receive the loaded info or learn that loading
 * failed.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import co.valmera.app.data.model.credit.CreditInfo;

public interface CreditInfoView {
    void showCreditInfo(CreditInfo creditInfo);

    void showError();
}
