/*
 * Shows a tutor's, student's or parent's unpaid fee instalments as a paged list under a total
 * outstanding amount, with a debounced search, a bottom-sheet filter by date window and batch, and
 * a bottom-sheet detail view for one row. User actions set the pending dates, the batch set and
 * the search query, and loadTransactions hands them to the presenter, which calls back
 * showUnpaidSummary, showTransactions and showBatches. An applied filter resets the presenter's
 * pagination and empties the adapter. Scrolling to the bottom then asks for the next page with the
 * dates that were last applied. The host must implement FeeInteractionListener, and inside
 * initViews the filter sheet must be built before radioZero is read, because setupFilterDialog
 * assigns it.
 */
package co.valmera.app.ui.tutor.feemanagement.unpaid;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.feemanagement.UnpaidUpcomingAdapter;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;
import co.valmera.kic.R;

import co.valmera.app.data.analytics.AnalyticsHelper;
import core.app.shared.data.analytics.PaymentAnalytics;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.dialog.picker.DatePickerFragment;
import core.app.shared.ui.tutor.fees.BatchFilterAdapter;
import core.app.shared.ui.tutor.fees.unpaid.UnpaidPresenter;
import core.app.shared.ui.tutor.fees.unpaid.UnpaidView;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import shared.app.core.utils.ErrorLogger;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * Acts as the presenter's view, which receives summary, rows, batches and loader state, and as the
 * adapter's transaction-click listener, so that row taps can open the details sheet.
 */
public class UnpaidFragment extends BaseFragment implements UnpaidView,
        UnpaidUpcomingAdapter.OnTransactionClickListener {
    @BindView(R.id.recycler_unpaid)
    public RecyclerView recyclerUnpaid;
    @BindView(R.id.tv_no_transactions)
    public TextView tv_no_transactions;
    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;
    @BindView(R.id.tv_total_label)
    public TextView tv_total_label;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.nested_scroll_view)
    public NestedScrollView nestedScrollView;
    @BindView(R.id.tv_filter)
    public TextView tv_filter;
    @BindView(R.id.layout_search)
    public LinearLayout layout_search;
    @BindView(R.id.search_view)
    public SearchView search_view;
    @BindView(R.id.tv_search)
    public TextView tv_search;
    @BindView(R.id.search_layout)
    public View searchLayout;
    /**
     * Injected in bindViews, just before presenter.onAttach(this), so it is null until then, which
     * is why onDestroy checks it.
     */
    @Inject
    public UnpaidPresenter<UnpaidView> presenter;
    @BindView(R.id.ll_header)
    public View llHeader;
    /**
     * Holds every page loaded so far; loadTransactions empties it only when a filter is applied,
     * and getTransactions returns its items.
     */
    public UnpaidUpcomingAdapter adapter;
    /**
     * dateFormat formats the filter dates sent to the presenter in English; gmtDateFormat parses
     * due dates as GMT for the relative time shown in the tutor details.
     */
    public SimpleDateFormat dateFormat, gmtDateFormat;
    public BottomSheetDialog detailsDialog;
    /**
     * Set in onAttach and nulled in onDestroy; the debounced search checks it so that a query
     * firing after destroy does nothing.
     */
    public FeeInteractionListener listener;
    /**
     * Read from the arguments in initViews; true selects the instalment binder with pay buttons,
     * false the tutor binder with record, remind and instalment actions.
     */
    public boolean isStudentParent;
    public TextView tvViewMoreLess;
    public BottomSheetDialog filterDialog;
    /**
     * The "All" radio inside the filter sheet; it is assigned in setupFilterDialog, so reloadData
     * and onFilterReset need that sheet to exist.
     */
    public RadioButton radioZero;
    /**
     * Id of the radio that was last applied; onFilterShown re-checks it, so choices left unapplied
     * in the sheet are discarded when it reopens.
     */
    public int selectedRadioId;
    public RecyclerView rvBatches;
    public BatchFilterAdapter batchAdapter;
    /**
     * Batch ids sent with every summary and transaction fetch; reloadData empties it, and Apply or
     * a custom date tap replaces it with the adapter's selection.
     */
    public HashSet<Integer> selectedBatchIds = new HashSet<>();
    /**
     * Mirrors whether the select-all label reads DESELECT ALL; onFilterShown uses it to restore
     * that label.
     */
    public boolean selectAll = false;
    /**
     * Reused calendars: the window radios reset them to now, while the pickers set only year,
     * month and day, so the time of day comes from the last reset or from creation.
     */
    public Calendar startDate, endDate;
    /**
     * Pending window chosen in the sheet, where null means no date bound; it reaches the presenter
     * only through Apply or a finished custom date pick.
     */
    public String fromDate = null;
    public String toDate = null;
    /**
     * Window of the last applied filter; paging reuses it, so changing a radio without applying
     * does not alter later pages.
     */
    private String appliedFromDate = null;
    private String appliedToDate = null;
    /**
     * Replaced on each keystroke, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    public Timer searchTimer;
    public TextView tvName, tvInstallment, tvDate, tvAmount, tvDueDate, tvNotes;
    public View llEdit;
    public TextView tvRecordPayment, tvSendReminder, tvPayFees;
    public LinearLayout llPayFeesWithEz;
    /**
     * Bound to the looper of the thread that builds the fragment; timer callbacks post through it,
     * and onDestroy removes anything still queued.
     */
    public final Handler handler = new Handler();

    /**
     * The flag is stored under the same key that initViews reads, so fragments built another way
     * have no arguments for initViews to read.
     */
    public static UnpaidFragment newInstance(boolean isStudentParent) {
        Bundle args = new Bundle();
        args.putBoolean("param_is_student_parent", isStudentParent);
        UnpaidFragment fragment = new UnpaidFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The swipe spinner stops at once, and reload progress is shown through the listener instead.
     * Public: it is the base fragment's refreshData for this tab.
     */
    public void refreshData() {
        swipe_refresh_layout.setRefreshing(false);
        reloadData(true);
    }

    /**
     * Clears the batch filter and resets the radio to All, then reloads the first page. With
     * isFragVisible true, it also requests a summary with no dates before loadTransactions sends
     * its own. The search path passes false.
     */
    public void reloadData(boolean isFragVisible) {
        selectedBatchIds.clear();
        selectedRadioId = radioZero.getId();
        if (isFragVisible) {
            presenter.fetchUnpaidSummary(null, null, presenter.getUserId(), selectedBatchIds);
        }

        // With "All" already checked, the dates are cleared here. Otherwise checking radioZero
        // goes through the RadioGroup's listener, which clears the dates. Either way the list
        // restarts from the first page.
        if (radioZero.isChecked()) {
            fromDate = null;
            toDate = null;
            loadTransactions(null, null, true);
        } else {
            radioZero.setOnCheckedChangeListener(null);
            radioZero.setChecked(true);
            loadTransactions(null, null, true);
        }
        // Runs after the requests are issued, so the host's progress indicator is hidden at once
        // instead of waiting for the responses.
        listener.setProgressVisible(false);
        refreshAdapter();
    }

    @Override
    public void showUnpaidSummary(UnpaidSummaryModel unpaidSummaryModel) {
        // The amount is cast to int before formatting, so fractions are dropped: 1234.99 is
        // formatted as 1234.
        NumberFormat numberFormat = ErrorLogger.getNumberFormat();
        int intAmount = (int) unpaidSummaryModel.getUnpaidSummary().getAmount();
        tv_total_amount.setText(numberFormat.format(intAmount));
    }

    /**
     * Used after a full reload: the adapter's internal state is reset and every row is rebound.
     */
    public void refreshAdapter() {
        adapter.resetState();
        adapter.notifyDataSetChanged();
    }


    @Override
    public void hideLoader() {
        // The isRefreshing guards skip calls that would set the spinner to the state it already
        // has.
        if (swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    public void dismissDetailsDialog() {
        if (detailsDialog != null) {
            detailsDialog.dismiss();
        }
    }

    @Override
    public void showLoader() {
        if (!swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(true);
        }
    }

    public ArrayList<FeeTransaction> getTransactions() {
        return adapter.getItems();
    }

    /**
     * With isFilterApplied true, the list starts over: the presenter's paging is reset, the
     * adapter is emptied and the dates are recorded for later pages. With false, the next page is
     * appended. The summary is fetched again on every call, page loads included. Example: applying
     * "Last 7 days" stores both dates, and each later scroll-to-bottom passes those same two
     * dates.
     */
    public final void loadTransactions(String fromDate, String toDate, boolean isFilterApplied) {
        if (isFilterApplied) {
            presenter.resetPagination();
            adapter.clearItems();
            appliedFromDate = fromDate;
            appliedToDate = toDate;
        }
        presenter.fetchUnpaidSummary(fromDate, toDate, presenter.getUserId(), selectedBatchIds);
        presenter.fetchUnpaidTransactions(fromDate, toDate, presenter.getUserId(), selectedBatchIds);
    }

    @Override
    public void initViews(View view) {
        // Throws if the fragment was not created through newInstance, because getArguments would
        // then be null.
        isStudentParent = getArguments().getBoolean("param_is_student_parent");
        dateFormat = new SimpleDateFormat(getString(R.string.date_format), Locale.ENGLISH);
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();

        gmtDateFormat = new SimpleDateFormat(getString(R.string.date_format_Z_gmt), Locale.ENGLISH);
        gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        setupSearchView();
        tv_total_label.setText("Outstanding Payment");

        // The adapter starts with an empty list and receives pages through showTransactions.
        adapter = new UnpaidUpcomingAdapter(getContext(), new ArrayList<>(), this, true, isStudentParent, presenter);
        recyclerUnpaid.setAdapter(adapter);
        recyclerUnpaid.setLayoutManager(new LinearLayoutManager(getContext()));

        // Paging follows the outer NestedScrollView, because the recycler sits inside it with its
        // own nested scrolling turned off on the next line.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(this::onScrollBottomReached);
        ViewCompat.setNestedScrollingEnabled(recyclerUnpaid, false);

        batchAdapter = new BatchFilterAdapter();
        // Must come before the next line: setupFilterDialog is what assigns radioZero.
        setupFilterDialog();
        selectedRadioId = radioZero.getId();
        // First load with no dates and no pagination reset, so appliedFromDate and appliedToDate
        // stay null for the pages that follow.
        loadTransactions(null, null, false);

        setupDetailsDialog();

        swipe_refresh_layout.setOnRefreshListener(this::refreshData);
        listener.onViewInitialised();

        searchTimer = new Timer();

        tv_filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter_color_primary_14dp, 0);

        // Batches come back through showBatches, which fills the sheet's batch list.
        presenter.fetchBatches(presenter.getUserId());
    }

    /**
     * Expands a collapsed search view and hides the placeholder text that covers it.
     */
    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    public final void setupSearchView() {
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));

        // The hint text depends on whether the presenter allows searching by name.
        if(presenter.canSearchByName()){
            tv_search.setText("Search by Course or Name");
        }else{
            tv_search.setText("Search by Course");
        }

        search_view.setOnSearchClickListener(this::onSearchOpened);

        search_view.setOnCloseListener(this::onSearchClosed);

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text drops the query and reloads, but only when the view has a
                // nonzero width. The reload also resets the date and batch filters.
                if (TextUtils.isEmpty(newText)) {
                    if (search_view.getWidth() > 0) {
                        presenter.setSearchQuery(null);
                        reloadData(false);
                    }
                } else {
                    // Debounce typing: apply the query 500 ms after the last change
                    searchTimer.cancel();
                    searchTimer = new Timer();
                    // The task runs on the timer's own thread, so run only posts to the handler,
                    // and the presenter and views are then touched on the handler's thread.
                    searchTimer.schedule(new TimerTask() {
                        private void applyQuery(String query) {
                            // The listener is null after onDestroy, so a query that arrives after
                            // teardown is dropped.
                            if (listener == null) return;
                            presenter.setSearchQuery(query);
                            reloadData(false);
                        }

                        @Override
                        public void run() {
                            handler.post(() -> applyQuery(newText));
                        }
                    }, 500);
                }

                // Returning true marks the text change as handled.
                return true;
            }
        });
    }

    /**
     * Builds the filter sheet once; the lambdas capture its views, so every later opening reuses
     * the same radio group, labels and batch list.
     */
    public final void setupFilterDialog() {
        filterDialog = new BottomSheetDialog(getContext());
        View filterDialogView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_payment_filters, null);

        TextView tvHeading = filterDialogView.findViewById(R.id.tv_heading);
        TextView tvBatchesCount = filterDialogView.findViewById(R.id.tv_batches_count);
        TextView btnApply = filterDialogView.findViewById(R.id.btn_apply_payment_filter);
        TextView tvSelectAll = filterDialogView.findViewById(R.id.tv_select_all);
        TextView tvClearAll = filterDialogView.findViewById(R.id.tv_clear_all);
        RadioGroup radioGroup = filterDialogView.findViewById(R.id.radio_group);
        ImageView ivClose = filterDialogView.findViewById(R.id.iv_close);
        LinearLayout llBatchesFilter = filterDialogView.findViewById(R.id.ll_batches_filter);

        // Students and parents never see the batch section, so for them only the date window
        // filters the list.
        if (presenter.isStudent() || presenter.isParent()) {
            llBatchesFilter.setVisibility(View.GONE);
        } else {
            llBatchesFilter.setVisibility(View.VISIBLE);
        }

        tvSelectAll.setOnClickListener(v -> onSelectAllClicked(tvSelectAll, v));
        // Clear All unselects the batches in the adapter and checks All, which through the group
        // listener empties the pending dates; nothing is fetched until Apply.
        tvClearAll.setOnClickListener(v -> restoreRadioSelection(radioGroup, v));

        // Keeps the select-all label, the selectAll flag and the count text in step with
        // selections made inside the adapter.
        batchAdapter.setSelectionListener(new BatchFilterAdapter.SelectionListener() {
            @Override
            public void onAllSelectedChanged(boolean showDeselectAllText) {
                selectAll = showDeselectAllText;
                if (showDeselectAllText) {
                    tvSelectAll.setText("DESELECT ALL");
                } else {
                    tvSelectAll.setText("SELECT ALL");
                }
            }

            @Override
            public void onSelectedCountChanged(int selected) {
                tvBatchesCount.setText(DateUtils2.getBatchesCountText(requireContext(), selected));
            }
        });

        rvBatches = filterDialogView.findViewById(R.id.rv_batches);
        rvBatches.setNestedScrollingEnabled(false);
        rvBatches.setAdapter(batchAdapter);

        tvViewMoreLess = filterDialogView.findViewById(R.id.tv_view_more_less);
        tvViewMoreLess.setOnClickListener(this::toggleViewMoreLess);

        radioZero = filterDialogView.findViewById(R.id.radio_btn_zero);
        RadioButton radioOne = filterDialogView.findViewById(R.id.radio_btn_one);
        RadioButton radioTwo = filterDialogView.findViewById(R.id.radio_btn_two);
        RadioButton radioCustom = filterDialogView.findViewById(R.id.radio_btn_three);

        tvHeading.setText("Filter");
        radioZero.setText("All");
        radioOne.setText("Last 7 days");
        radioTwo.setText("Last 14 days");
        radioCustom.setText("Custom Date");

        // The group listener only computes pending dates; the click listener on the custom radio
        // starts the pickers.
        radioGroup.setOnCheckedChangeListener(this::onFilterRadioChanged);
        radioCustom.setOnClickListener(this::onCustomDateClicked);

        // Each time the sheet opens, it is reset to the applied filter.
        filterDialog.setOnShowListener(d -> onFilterShown(tvSelectAll, radioGroup, tvBatchesCount, d));

        ivClose.setOnClickListener(this::onFilterCloseClicked);

        btnApply.setOnClickListener(v -> onApplyFilter(radioGroup, v));

        filterDialog.setContentView(filterDialogView);
    }

    /**
     * Fetches a summary with no dates, then checks All, whose group listener clears the pending
     * dates, before requesting a load.
     */
    @Override
    public void onFilterReset() {
        presenter.fetchUnpaidSummary(null, null, presenter.getUserId(), selectedBatchIds);
        radioZero.setChecked(true);
        requestLoad(true);
    }

    /**
     * The sheet is built once; each bind call overwrites the text, the visibility and the click
     * listeners of these shared views.
     */
    public final void setupDetailsDialog() {
        detailsDialog = new BottomSheetDialog(getContext());
        View detailsDialogView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_unpaid_upcoming_details, null);

        tvName = detailsDialogView.findViewById(R.id.tv_name);
        llEdit = detailsDialogView.findViewById(R.id.ll_edit);
        tvInstallment = detailsDialogView.findViewById(R.id.tv_installment);
        tvDate = detailsDialogView.findViewById(R.id.tv_date);
        tvAmount = detailsDialogView.findViewById(R.id.tv_amount);
        tvDueDate = detailsDialogView.findViewById(R.id.tv_due_date);
        tvNotes = detailsDialogView.findViewById(R.id.tv_notes);

        tvRecordPayment = detailsDialogView.findViewById(R.id.tv_record_payment);
        tvSendReminder = detailsDialogView.findViewById(R.id.tv_send_reminder);
        tvPayFees = detailsDialogView.findViewById(R.id.tv_pay_fees);
        llPayFeesWithEz = detailsDialogView.findViewById(R.id.ll_pay_fees_with_ez_cred);

        detailsDialog.setContentView(detailsDialogView);
    }

    /**
     * Starts at today and allows any date from the epoch up to now. The radio id is handed down
     * the chain and recorded only once an end date is set.
     */
    public final void showStartDatePicker(int selectedRadioId) {
        DatePickerFragment start_datePickerFragment = new DatePickerFragment();
        start_datePickerFragment.setTitle("Start Date");
        Calendar cloneCalendar = Calendar.getInstance();
        start_datePickerFragment.setInitialDate(cloneCalendar.get(Calendar.YEAR), cloneCalendar.get(Calendar.MONTH), cloneCalendar.get(Calendar.DAY_OF_MONTH));
        start_datePickerFragment.setMinDate(0);
        start_datePickerFragment.setMaxDate(System.currentTimeMillis());
        start_datePickerFragment.setOnDateSetListener((year, month, day) -> onStartDateSet(selectedRadioId, year, month, day));
        start_datePickerFragment.show(getFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * Has the same range as the start picker; picking a date here applies the custom window right
     * away, with no Apply step.
     */
    public final void showEndDatePicker(int selectedRadioId) {
        DatePickerFragment end_datePickerFragment = new DatePickerFragment();
        end_datePickerFragment.setTitle("End Date");
        Calendar cloneCalendar = Calendar.getInstance();
        end_datePickerFragment.setInitialDate(cloneCalendar.get(Calendar.YEAR), cloneCalendar.get(Calendar.MONTH), cloneCalendar.get(Calendar.DAY_OF_MONTH));
        end_datePickerFragment.setMinDate(0);
        end_datePickerFragment.setMaxDate(System.currentTimeMillis());
        end_datePickerFragment.setOnDateSetListener((year, month, day) -> onCustomDateSet(selectedRadioId, year, month, day));
        end_datePickerFragment.show(getFragmentManager(), DatePickerFragment.TAG);
    }

    @Override
    public void setProgressVisible(boolean isVisible) {
        listener.setProgressVisible(isVisible);
    }

    /**
     * Pages are appended, and the empty state depends on the adapter's total count, so an empty
     * later page keeps the earlier rows and the header visible.
     */
    @Override
    public void showTransactions(ArrayList<FeeTransaction> transactions) {
        adapter.addItems(transactions);
        if (adapter.getItemCount() < 1) {
            tv_no_transactions.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.GONE);
        } else {
            tv_no_transactions.setVisibility(View.GONE);
            llHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBatches(List<BatchList> batches) {
        batchAdapter.setBatches(batches);
        // The toggle shows only when there are more than five batches: six shows it, five hides
        // it. The label is reset to VIEW MORE whenever batches arrive.
        tvViewMoreLess.setVisibility(batches.size() > 5 ? View.VISIBLE : View.GONE);
        tvViewMoreLess.setText("VIEW MORE");
    }

    /**
     * Does nothing until setupDetailsDialog has run. It logs the click under the UNPAID tab and
     * binds with the binder that isStudentParent selects. A ParseException from the due-date parse
     * is printed, and the sheet is shown anyway.
     */
    @Override
    public void showDetails(FeeTransaction feeTransaction) {
        if (detailsDialog != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("transactionId", feeTransaction.getId());
            params.put("transactionName", feeTransaction.getTransactionName());
            params.put("tabName", "UNPAID");
            AnalyticsHelper.Tracker.trackTransactionClicked(requireContext(), params);
            try {
                if (!isStudentParent) {
                    bindTransactionDetails(feeTransaction);
                } else {
                    bindInstalmentDetails(feeTransaction);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            detailsDialog.show();
        }
    }

    /**
     * Throws RuntimeException unless the host context implements FeeInteractionListener, so the
     * listener is non-null from attach until onDestroy.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FeeInteractionListener) {
            listener = (FeeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unpaid_upcoming, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Order matters: the views are bound first, then the presenter is injected and attached to
     * this view, and then the root view is set up.
     */
    public final void bindViews(View view) {
        bindViews(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        initRootView((ViewGroup) view);
    }

    /**
     * Detaches the presenter, nulls the listener so that a pending debounced query aborts, stops
     * the timer and drops posted callbacks before the base teardown.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDetach();
        }
        listener = null;
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Binds the student or parent view of an instalment. The amount adds tax using the
     * transaction's own tax value, and is printed after the rupee_symbol string with two decimals,
     * so 1180.5 shows as 1180.50. The due date is converted from the GMT format to the
     * day/month/year format. The tutor actions are hidden, and Pay Fees is shown.
     */
    public final void bindInstalmentDetails(FeeTransaction feeTransaction) {
        tvName.setText(feeTransaction.getTransactionName());
        tvInstallment.setText(String.format(Locale.ENGLISH, "Installment - %d", feeTransaction.getInstalmentNumber()));

        tvDate.setVisibility(View.GONE);
        double finalAmount = DateUtils2.getAmountWithTax(feeTransaction.getDiscountedAmount(), feeTransaction.getTaxType(), feeTransaction.getTaxValue());
        tvAmount.setText(String.format(Locale.ENGLISH, "%s%.2f", getString(R.string.rupee_symbol), finalAmount));
        tvDueDate.setText(DateUtils2.convertDateFormat(feeTransaction.getDueDate(), getString(R.string.date_format_Z_gmt), getString(R.string.date_format_day_month_year_slash)));

        if (!TextUtils.isEmpty(feeTransaction.getRemarks())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(String.format(Locale.ENGLISH, "%s%s", "Notes: ", feeTransaction.getRemarks()));
        } else {
            tvNotes.setVisibility(View.GONE);
        }

        llEdit.setVisibility(View.GONE);
        tvRecordPayment.setVisibility(View.GONE);
        tvSendReminder.setVisibility(View.GONE);
        tvPayFees.setVisibility(View.VISIBLE);
        tvPayFees.setText("Pay Fees");

        // When getEzEMIActive equals the YES value, the main button is relabelled and the
        // llPayFeesWithEz row is shown; otherwise that row is hidden.
        if (feeTransaction.getEzEMIActive() == AppConstants.YesNo.YES.getValue()) {
            tvPayFees.setText("Pay Full Fees");
            llPayFeesWithEz.setVisibility(View.VISIBLE);
            llPayFeesWithEz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailsDialog.dismiss();
                    // Inactive instalments get a toast instead of a payment. A failure while
                    // tracking is logged and does not stop the call to the host.
                    if (feeTransaction.getIsActive() == AppConstants.YesNo.YES.getValue()) {
                        try {
                            HashMap<String, String> paramsAnalytics = new HashMap<>();
                            paramsAnalytics.put("recordName", feeTransaction.getTransactionName());
                            paramsAnalytics.put("id", String.valueOf(feeTransaction.getId()));
                            paramsAnalytics.put("amount", String.valueOf(feeTransaction.getDiscountedAmount()));
                            paramsAnalytics.put("dueDate", String.valueOf(feeTransaction.getDueDate()));
                            PaymentAnalytics.instance.trackPayWithEzCredClicked(requireContext(), paramsAnalytics);
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                        listener.onPayFullFees(feeTransaction.getId());
                    } else {
                        showToast("You can pay fees for active instalments only");
                    }
                }
            });
        } else {
            llPayFeesWithEz.setVisibility(View.GONE);
        }
        // Re-set on each bind so that the click uses the transaction currently shown.
        tvPayFees.setOnClickListener(v -> onPayFeesClicked(feeTransaction, v));
    }

    /**
     * Binds the tutor view. The date line is a relative span from the parsed GMT due date to now,
     * with a one-day minimum resolution. Tax comes from the presenter rather than from the
     * transaction. A parse failure throws before the amount, due date, notes and listeners are
     * bound.
     */
    public final void bindTransactionDetails(FeeTransaction feeTransaction) throws ParseException {
        tvName.setText(feeTransaction.getStudent().getName());
        tvInstallment.setText(String.format(Locale.ENGLISH, "%s Installment - %d", feeTransaction.getTransactionName(), feeTransaction.getInstalmentNumber()));
        tvDate.setText(DateUtils.getRelativeTimeSpanString(gmtDateFormat.parse(feeTransaction.getDueDate()).getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS));
        double finalAmount = DateUtils2.getAmountWithTax(feeTransaction.getDiscountedAmount(), feeTransaction.getTaxType(), presenter.getTaxValue());
        tvAmount.setText(String.format(Locale.ENGLISH, "%s%.2f", getString(R.string.rupee_symbol), finalAmount));
        tvDueDate.setText(DateUtils2.convertDateFormat(feeTransaction.getDueDate(), getString(R.string.date_format_Z_gmt), getString(R.string.date_format_day_month_year_slash)));

        if (!TextUtils.isEmpty(feeTransaction.getRemarks())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(String.format(Locale.ENGLISH, "%s%s", "Notes: ", feeTransaction.getRemarks()));
        } else {
            tvNotes.setVisibility(View.GONE);
        }

        llEdit.setOnClickListener(v -> onViewInstalmentsClicked(feeTransaction, v));
        tvRecordPayment.setOnClickListener(v -> onRecordPaymentClicked(feeTransaction, v));
        tvSendReminder.setOnClickListener(v -> onSendReminderClicked(feeTransaction, v));

        // Both pay rows are hidden because tutors act through record, remind and view instalments
        // instead.
        tvPayFees.setVisibility(View.GONE);
        llPayFeesWithEz.setVisibility(View.GONE);
    }

    /**
     * Results from the instalments screen (13222) and from record payment (4521) reload everything
     * when they return OK. A payment (776) that returns OK is passed to the host through
     * onFeesPaid, which needs the host to be a PaymentsActivity. Results that are not OK are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13222) {
            if (resultCode == Activity.RESULT_OK) {
                reloadData(true);
            }
        } else if (requestCode == 4521) {
            if (resultCode == Activity.RESULT_OK) {
                reloadData(true);
            }
        } else if (requestCode == 776 && resultCode == Activity.RESULT_OK) {
            ((PaymentsActivity) getActivity()).onFeesPaid();
        }
    }

    /**
     * Host contract: the host shows progress, is told when the views are ready, and pays an
     * instalment in full by its id.
     */
    public interface FeeInteractionListener {
        void setProgressVisible(boolean isVisible);
        void onViewInitialised();

        void onPayFullFees(int transactionId);
    }

    /**
     * Logs the tap under the UNPAID tab, then shows the sheet if it has been built.
     */
    @OnClick(R.id.tv_filter)
    public void onFilterClicked() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tabName", "UNPAID");
        AnalyticsHelper.Tracker.trackFilterClicked(requireContext(), params);
        if (filterDialog != null) filterDialog.show();
    }

    // Loads the next page once the list has been scrolled to its bottom
    private void onScrollBottomReached() {
        // The difference is zero only when the recycler's bottom edge meets the bottom of the
        // viewport. For example, a bottom of 2000, a height of 800 and a scroll of 1200 give zero,
        // so the next page loads. The presenter checks stop duplicate loads and stop paging past
        // the end.
        if (nestedScrollView.findViewById(R.id.recycler_unpaid).getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()) == 0) {
            if (!presenter.isLoading() && presenter.hasMoreItems()) {
                loadTransactions(appliedFromDate, appliedToDate, false);
            }
        }
    }

    /**
     * Resets only the sheet's controls; the applied batches and dates stay in place until Apply.
     */
    private void restoreRadioSelection(RadioGroup radioGroup, View v) {
        batchAdapter.clearSelection();
        selectedRadioId = radioZero.getId();
        try {
            radioGroup.check(selectedRadioId);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * The label and the flag change at once, while the adapter update is posted to run after the
     * current click is handled.
     */
    private void onSelectAllClicked(TextView tvSelectAll, View v) {
        if (selectAll) {
            new Handler().post(this::deselectAllBatches);
            tvSelectAll.setText("SELECT ALL");
            selectAll = false;
        } else {
            new Handler().post(this::selectAllBatches);
            tvSelectAll.setText("DESELECT ALL");
            selectAll = true;
        }
    }

    private void deselectAllBatches() {
        batchAdapter.deselectAll();
    }

    private void selectAllBatches() {
        batchAdapter.selectAll();
    }

    /**
     * The next label depends on the current text, so this text and the adapter's expanded state
     * must change together.
     */
    private void toggleViewMoreLess(View v) {
        if (tvViewMoreLess.getText().toString().equals("VIEW MORE")) {
            tvViewMoreLess.setText("VIEW LESS");
        } else {
            tvViewMoreLess.setText("VIEW MORE");
        }
        batchAdapter.toggleExpanded();
    }

    /**
     * Only active instalments open payment. Tracking failures are logged, and the transaction goes
     * as a one-item list under PARAM_TRANSACTIONS with request code 776. The sheet is dismissed on
     * both branches.
     */
    private void onPayFeesClicked(FeeTransaction feeTransaction, View v) {
        if (feeTransaction.getIsActive() == AppConstants.YesNo.YES.getValue()) {
            try {
                HashMap<String, String> paramsAnalytics = new HashMap<>();
                paramsAnalytics.put("recordName", feeTransaction.getTransactionName());
                paramsAnalytics.put("id", String.valueOf(feeTransaction.getId()));
                paramsAnalytics.put("amount", String.valueOf(feeTransaction.getDiscountedAmount()));
                paramsAnalytics.put("dueDate", String.valueOf(feeTransaction.getDueDate()));
                paramsAnalytics.put("ezEMIActive", String.valueOf(feeTransaction.getEzEMIActive()));
                PaymentAnalytics.instance.trackPayFeesClicked(requireContext(), paramsAnalytics);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            Intent intent = new Intent(getActivity(), PayFeeActivity.class);
            ArrayList<FeeTransaction> transactions = new ArrayList<>();
            transactions.add(feeTransaction);
            intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", transactions);
            startActivityForResult(intent, 776);
        } else {
            showToast("You can pay fees for active instalments only");
        }
        detailsDialog.dismiss();
    }

    /**
     * Logs the tap, then sends a reminder for active instalments only; otherwise it shows a toast.
     * The sheet is dismissed either way.
     */
    private void onSendReminderClicked(FeeTransaction feeTransaction, View v) {
        HashMap<String, Object> paramsAnalytics = new HashMap<>();
        paramsAnalytics.put("transactionId", feeTransaction.getId());
        paramsAnalytics.put("transactionName", feeTransaction.getTransactionName());
        paramsAnalytics.put("tabName", "UNPAID");
        AnalyticsHelper.Tracker.trackSendReminderClicked(requireContext(), paramsAnalytics);
        if (feeTransaction.getIsActive() == AppConstants.YesNo.YES.getValue()) {
            presenter.sendReminder(feeTransaction.getUserFeeId(), feeTransaction.getId(), presenter.getUserId());
        } else {
            showToast("Make Instalment active first !!");
        }
        detailsDialog.dismiss();
    }

    /**
     * Active instalments open the record payment screen with the transaction; its OK result (4521)
     * triggers a full reload.
     */
    private void onRecordPaymentClicked(FeeTransaction feeTransaction, View v) {
        HashMap<String, Object> paramsAnalytics = new HashMap<>();
        paramsAnalytics.put("transactionId", feeTransaction.getId());
        paramsAnalytics.put("transactionName", feeTransaction.getTransactionName());
        paramsAnalytics.put("tabName", "UNPAID");
        AnalyticsHelper.Tracker.trackRecordPaymentClicked(requireContext(), paramsAnalytics);
        if (feeTransaction.getIsActive() == AppConstants.YesNo.YES.getValue()) {
            Intent intent = new Intent(getActivity(), RecordPaymentActivity.class);
            intent.putExtra("param_fee_transaction", feeTransaction);
            startActivityForResult(intent, 4521);
        } else {
            showToast("Make Instalment active first !!");
        }
        detailsDialog.dismiss();
    }

    /**
     * The fee record sent carries only its id, taken from the transaction's user fee id; an OK
     * result (13222) triggers a full reload.
     */
    private void onViewInstalmentsClicked(FeeTransaction feeTransaction, View v) {
        HashMap<String, Object> paramsAnalytics = new HashMap<>();
        paramsAnalytics.put("transactionId", feeTransaction.getId());
        paramsAnalytics.put("transactionName", feeTransaction.getTransactionName());
        paramsAnalytics.put("tabName", "UNPAID");
        AnalyticsHelper.Tracker.trackViewInstalmentsClicked(requireContext(), paramsAnalytics);
        FeeRecord feeRecord = new FeeRecord();
        feeRecord.setId(feeTransaction.getUserFeeId());
        Intent intent = new Intent(getActivity(), PaymentsInstallmentsActivity.class);
        intent.putExtra("param_fee_record", feeRecord);
        startActivityForResult(intent, 13222);
        detailsDialog.dismiss();
    }

    /**
     * Commits the sheet: the checked radio becomes the applied one, the batch set is replaced with
     * the adapter's selection, and the list restarts with the pending dates.
     */
    private void onApplyFilter(RadioGroup radioGroup, View v) {
        selectedRadioId = radioGroup.getCheckedRadioButtonId();
        selectedBatchIds.clear();
        selectedBatchIds.addAll(batchAdapter.getSelectedBatchIds());
        loadTransactions(fromDate, toDate, true);

        filterDialog.dismiss();
    }

    private void onSearchOpened(View v) {
        tv_search.setVisibility(View.GONE);
    }

    /**
     * Returning false lets the SearchView run its default close handling after the placeholder is
     * shown again.
     */
    private boolean onSearchClosed() {
        tv_search.setVisibility(View.VISIBLE);
        return false;
    }

    private void onFilterCloseClicked(View v) {
        filterDialog.dismiss();
    }

    /**
     * The custom radio's click listener fires on every tap, even when it is already checked,
     * unlike the group's change listener. It starts the start-then-end picker chain. The applied
     * batch set is replaced with the adapter's selection.
     */
    private void onCustomDateClicked(View v) {
        selectedBatchIds.clear();
        selectedBatchIds.addAll(batchAdapter.getSelectedBatchIds());
        // The radio id travels through both pickers, and is recorded as applied only when the end
        // date is set.
        showStartDatePicker(v.getId());
        filterDialog.dismiss();
    }

    /**
     * The sheet is rebuilt from the applied state: the adapter's selection is replaced by
     * selectedBatchIds, the list is collapsed, and the applied radio is checked again, which can
     * recompute the pending dates. The count text shows the applied set's size.
     */
    private void onFilterShown(TextView tvSelectAll, RadioGroup radioGroup, TextView tvBatchesCount, DialogInterface d) {
        if (selectAll) {
            tvSelectAll.setText("DESELECT ALL");
        } else {
            tvSelectAll.setText("SELECT ALL");
        }
        batchAdapter.clearSelection();
        batchAdapter.setSelectedBatchIds(selectedBatchIds);
        if (batchAdapter.isExpanded()) batchAdapter.toggleExpanded();

        try {
            radioGroup.check(selectedRadioId);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        tvViewMoreLess.setText("VIEW MORE");

        tvBatchesCount.setText(DateUtils2.getBatchesCountText(requireContext(), selectedBatchIds.size()));
    }

    /**
     * Computes only pending dates. For example, "Last 7 days" sets the start to now minus seven
     * days and the end to now, and formats both. The custom radio closes the sheet so that the
     * pickers can take over.
     */
    private void onFilterRadioChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_btn_zero:
                fromDate = null;
                toDate = null;
                break;
            case R.id.radio_btn_one:
                startDate.setTimeInMillis(System.currentTimeMillis());
                startDate.add(Calendar.DAY_OF_YEAR, -7);
                endDate.setTimeInMillis(System.currentTimeMillis());

                fromDate = dateFormat.format(startDate.getTime());
                toDate = dateFormat.format(endDate.getTime());
                break;
            case R.id.radio_btn_two:
                startDate.setTimeInMillis(System.currentTimeMillis());
                startDate.add(Calendar.DAY_OF_YEAR, -14);
                endDate.setTimeInMillis(System.currentTimeMillis());

                fromDate = dateFormat.format(startDate.getTime());
                toDate = dateFormat.format(endDate.getTime());
                break;
            case R.id.radio_btn_three:
                filterDialog.dismiss();
                break;
        }
    }

    /**
     * Only the date fields change, so the time of day stays from the calendar's last reset. The
     * end picker opens next.
     */
    private void onStartDateSet(int selectedRadioId, int year, int month, int day) {
        startDate.set(Calendar.YEAR, year);
        startDate.set(Calendar.MONTH, month);
        startDate.set(Calendar.DAY_OF_MONTH, day);

        showEndDatePicker(selectedRadioId);
    }

    /**
     * Formats both picked dates, records the custom radio as applied, and restarts the list with
     * the new window at once.
     */
    private void onCustomDateSet(int selectedRadioId, int year, int month, int day) {
        endDate.set(Calendar.YEAR, year);
        endDate.set(Calendar.MONTH, month);
        endDate.set(Calendar.DAY_OF_MONTH, day);

        fromDate = dateFormat.format(startDate.getTime());
        toDate = dateFormat.format(endDate.getTime());

        this.selectedRadioId = selectedRadioId;
        loadTransactions(fromDate, toDate, true);
    }
}
