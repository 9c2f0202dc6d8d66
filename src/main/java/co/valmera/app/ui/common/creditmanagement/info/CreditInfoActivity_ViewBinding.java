/*
 * Connects CreditInfoActivity's list field and terms-text field to views found by ID inside a
 * given root view, and unbind later sets those fields back to null.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.kic.R;

public class CreditInfoActivity_ViewBinding implements Unbinder {
  public CreditInfoActivity target;

  public CreditInfoActivity_ViewBinding(CreditInfoActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field in its message, when the ID is missing or
    // the view has another type, so a layout without these views fails at bind time.
    target.recyclerCreditInfo = Utils.findRequiredViewAsType(source, R.id.recycler_credit_info, "field 'recyclerCreditInfo'", RecyclerView.class);
    target.tv_credit_terms = Utils.findRequiredViewAsType(source, R.id.tv_credit_terms, "field 'tv_credit_terms'", TextView.class);
  }

  @Override
  public void unbind() {
    CreditInfoActivity target = this.target;
    // Clearing target first makes a second unbind throw; afterwards the activity's view fields are
    // null, so any later use of them fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerCreditInfo = null;
    target.tv_credit_terms = null;
  }
}
