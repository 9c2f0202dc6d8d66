/*
 * Binds FeeTransaction rows for the unpaid or upcoming list. It holds the caller's list itself, so
 * clearItems and addItems edit it in place and redraw every row. Each row shows a name, the amount
 * with tax to two decimals after the rupee symbol, and the converted due date. A tap records the
 * row position and hands the transaction to the listener. isStudentParent decides whose name and
 * which tax value are shown, and isUnpaid adds the "Due " prefix.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.utils.DateUtils2;
import co.valmera.kic.R;

import core.app.shared.ui.tutor.fees.unpaid.UnpaidPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Unpaid (or upcoming) instalments: who owes (the tutor sees the student, a student or parent the
 * fee), the amount with tax and the due date. A tap opens the details.
 */
public class UnpaidUpcomingAdapter extends RecyclerView.Adapter<UnpaidUpcomingAdapter.Holder> {
    public interface OnTransactionClickListener {
        void showDetails(FeeTransaction feeTransaction);
    }

    private final Context context;
    /**
     * The list object passed to the constructor and returned by getItems, so changes made here are
     * seen by its owner.
     */
    private final ArrayList<FeeTransaction> items;
    private final OnTransactionClickListener listener;
    private final boolean isUnpaid;
    private final boolean isStudentParent;
    private final UnpaidPresenter<?> presenter;
    /**
     * Row last tapped, or NO_POSITION after resetState.
     */
    private int pressedPosition = RecyclerView.NO_POSITION;

    public UnpaidUpcomingAdapter(Context context, ArrayList<FeeTransaction> items, OnTransactionClickListener listener,
                                 boolean isUnpaid, boolean isStudentParent, UnpaidPresenter<?> presenter) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.isUnpaid = isUnpaid;
        this.isStudentParent = isStudentParent;
        this.presenter = presenter;
    }

    /** Forgets the row last tapped. */
    public void resetState() {
        pressedPosition = RecyclerView.NO_POSITION;
    }

    public ArrayList<FeeTransaction> getItems() {
        return items;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<FeeTransaction> transactions) {
        items.addAll(transactions);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_unpaid_upcoming, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FeeTransaction t = items.get(position);
        // Students and parents see the transaction name. The tutor sees the student's name, or the
        // transaction name when no student is attached.
        holder.name.setText(isStudentParent || t.getStudent() == null ? t.getTransactionName() : t.getStudent().getName());
        // Students and parents use each transaction's own tax value; the tutor uses the
        // presenter's one value for every row.
        double tax = isStudentParent ? t.getTaxValue() : presenter.getTaxValue();
        // Locale.ENGLISH fixes the decimal point, e.g. an amount with tax of 1180 shows as the
        // rupee symbol then 1180.00.
        holder.amount.setText(String.format(Locale.ENGLISH, "%s%.2f", context.getString(R.string.rupee_symbol),
                DateUtils2.getAmountWithTax(t.getDiscountedAmount(), t.getTaxType(), tax)));
        // Unpaid rows read "Due " plus the date, upcoming rows the date alone. The date is
        // converted between two formats taken from string resources.
        holder.dueDate.setText((isUnpaid ? "Due " : "") + DateUtils2.convertDateFormat(t.getDueDate(),
                context.getString(R.string.date_format_Z_gmt), context.getString(R.string.date_format_day_month_year_slash)));
        holder.itemView.setOnClickListener(v -> {
            // Read when tapped, so it holds the row's current position even after rows have moved.
            pressedPosition = holder.getAdapterPosition();
            listener.showDetails(t);
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView amount;
        final TextView dueDate;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            amount = view.findViewById(R.id.tv_amount);
            dueDate = view.findViewById(R.id.tv_due_date);
        }
    }
}
