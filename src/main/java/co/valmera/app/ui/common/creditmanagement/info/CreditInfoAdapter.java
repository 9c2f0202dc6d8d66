/*
 * Feeds a RecyclerView with credit entries, one row per item showing its text and its amount. It
 * keeps a single mutable list for its whole life. updateItems empties and refills that same list,
 * then asks the RecyclerView to redraw every row. Each holder looks up its two text views once,
 * when it is created.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.credit.CreditInfo;
import co.valmera.kic.R;

import java.util.ArrayList;

public class CreditInfoAdapter extends RecyclerView.Adapter<CreditInfoAdapter.CreditInfoViewHolder> {

    /**
     * The list given to the constructor is stored as is, so the caller and the adapter hold the
     * same list object.
     */
    public ArrayList<CreditInfo.CreditInfoItem> items;
    public LayoutInflater inflater;

    public CreditInfoAdapter(ArrayList<CreditInfo.CreditInfoItem> items, Context context) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CreditInfoViewHolder holder, int position) {
        holder.tv_reason.setText(items.get(position).getText());
        // String.valueOf is needed here because TextView.setText(int) would read a bare number as
        // a string resource ID.
        holder.tv_num_credits.setText(String.valueOf(items.get(position).getAmount()));

    }

    @Override
    public CreditInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent only
        // supplies layout parameters.
        return new CreditInfoViewHolder(inflater.inflate(R.layout.row_credit_info, parent, false));
    }

    public void updateItems(ArrayList<CreditInfo.CreditInfoItem> creditInfoItems) {
        // The old rows are cleared before the new ones are added, so passing this adapter's own
        // list leaves it empty, and a null argument throws after the old rows are already gone.
        items.clear();
        items.addAll(creditInfoItems);
        // No finer change is reported, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public class CreditInfoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_reason)
        public TextView tv_reason;
        @BindView(R.id.tv_num_credits)
        public TextView tv_num_credits;

        public CreditInfoViewHolder(View itemView) {
            super(itemView);
            // Looks up the two TextViews once here, so binding a row only sets their text.
            ButterKnife.bind(this, itemView);
        }
    }
}
