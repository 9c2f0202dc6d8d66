/*
 * Connects a credit row holder's reason and amount TextViews to views found by ID in the row view,
 * and unbind sets those fields back to null.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.kic.R;

public class CreditInfoAdapter$CreditInfoViewHolder_ViewBinding implements Unbinder {
  public CreditInfoAdapter.CreditInfoViewHolder target;

  public CreditInfoAdapter$CreditInfoViewHolder_ViewBinding(
      CreditInfoAdapter.CreditInfoViewHolder target, View source) {
    this.target = target;

    // A row layout without either ID, or with a non-TextView under it, makes this throw with a
    // message naming the field.
    target.tv_reason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tv_reason'", TextView.class);
    target.tv_num_credits = Utils.findRequiredViewAsType(source, R.id.tv_num_credits, "field 'tv_num_credits'", TextView.class);
  }

  @Override
  public void unbind() {
    CreditInfoAdapter.CreditInfoViewHolder target = this.target;
    // A second unbind throws because target is already cleared; after the first, the holder's text
    // fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_reason = null;
    target.tv_num_credits = null;
  }
}
