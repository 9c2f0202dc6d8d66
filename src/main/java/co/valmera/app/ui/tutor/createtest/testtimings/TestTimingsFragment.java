/*
 * The timings step of test creation and editing. Five calendars, each possibly null, share one
 * index order: 0 date, 1 time, 2 start, 3 end, 4 result. That order ties KEYS, the newInstance
 * values, the five text fields, the display pattern and the listener call together. A tap on a
 * field opens the date picker, the time picker, or both in turn. The finished value is stored,
 * shown and reported to the host at once. A check box or other choice is reported as soon as it
 * changes. The layout shows either the single date-and-time block or the start, end and result
 * block, decided by isCms(). Save validates that block and then calls onTimingsSaved.
 */
package co.valmera.app.ui.tutor.createtest.testtimings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.common.dialog.picker.DatePickerFragment;
import co.valmera.app.ui.common.dialog.picker.TimePickerFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.kic.R;

/**
 * The timings step: a date and time for offline and quiz-site tests (a deadline for the latter),
 * or start, end and result times and the number of attempts for content-system tests; the SMS
 * choices; Save. The host keeps each choice as it is made.
 */
public class TestTimingsFragment extends Fragment {
    public static final String TAG = "TestTimingsFragment";

    /** One shape for both the assign and the edit screen. */
    public interface TimingsListener {
        void onTestDateSelected(Calendar calendar);

        void onTestTimeSelected(Calendar calendar);

        void onStartTimeSelected(Calendar calendar);

        void onEndTimeSelected(Calendar calendar);

        void onResultTimeSelected(Calendar calendar);

        void onSendSmsChanged(boolean flag);

        void onResultSmsChanged(boolean flag);

        void onResultCheckChanged(int resultCheck);

        void onNumberOfAttemptsChanged(long number);

        void onTimingsSaved();
    }

    /**
     * Argument keys in calendar index order; reordering them breaks every index-based lookup
     * below.
     */
    private static final String[] KEYS = {"date", "time", "start", "end", "result"};
    /**
     * Filled from the arguments in onCreateView and replaced one slot at a time by chose().
     */
    private final Calendar[] calendars = new Calendar[5];
    private TimingsListener listener;
    private TestBaseModel test;

    public static TestTimingsFragment newInstance(BatchBaseModel batch, TestBaseModel test, Calendar date, Calendar time,
                                                  Calendar start, Calendar end, Calendar result, boolean isEdit) {
        Bundle args = new Bundle();
        args.putParcelable("batch", batch);
        args.putParcelable("test", test);
        // Calendars are stored as Serializable, so each may be null.
        Calendar[] values = {date, time, start, end, result};
        for (int i = 0; i < KEYS.length; i++) {
            args.putSerializable(KEYS[i], values[i]);
        }
        args.putBoolean("isEdit", isEdit);
        TestTimingsFragment fragment = new TestTimingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast fails if the host does not implement TimingsListener.
        listener = (TimingsListener) context;
    }

    /**
     * True only when the test is online and its online type is the content-system one.
     */
    private boolean isCms() {
        return test.getTestType() == AppConstants.TestType.Online.getValue()
                && test.getOnlineTestType() == AppConstants.OnlineTestType.CLP_CMS.getValue();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_timings, container, false);
        // The test argument is read with no null check, so it must be supplied.
        test = requireArguments().getParcelable("test");
        for (int i = 0; i < KEYS.length; i++) {
            // The calendars are read afresh from the arguments each time the view is built.
            calendars[i] = (Calendar) requireArguments().getSerializable(KEYS[i]);
        }
        int[] fields = {R.id.tv_test_date, R.id.tv_test_time, R.id.tv_start_time, R.id.tv_end_time, R.id.tv_result_time};
        for (int i = 0; i < fields.length; i++) {
            // A fresh, effectively final copy is needed because Java lambdas cannot capture the
            // loop counter.
            int which = i;
            TextView field = view.findViewById(fields[i]);
            show(field, which);
            field.setOnClickListener(v -> pick(field, which));
        }
        boolean cms = isCms();
        view.findViewById(R.id.ll_single_time).setVisibility(cms ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.ll_cms_times).setVisibility(cms ? View.VISIBLE : View.GONE);
        CheckBox sendSms = view.findViewById(R.id.cb_send_sms);
        // The three flags come from the model in three shapes: a boolean, an int compared with 1,
        // and a yes/no value.
        sendSms.setChecked(test.getSendSMS());
        sendSms.setOnCheckedChangeListener((b, checked) -> listener.onSendSmsChanged(checked));
        CheckBox resultSms = view.findViewById(R.id.cb_result_sms);
        resultSms.setChecked(test.getResultSMS() == 1);
        resultSms.setOnCheckedChangeListener((b, checked) -> listener.onResultSmsChanged(checked));
        CheckBox resultCheck = view.findViewById(R.id.cb_result_check);
        resultCheck.setChecked(test.getResultCheck() == AppConstants.YesNo.YES.getValue());
        resultCheck.setOnCheckedChangeListener((b, checked) -> listener.onResultCheckChanged(
                checked ? AppConstants.YesNo.YES.getValue() : AppConstants.YesNo.NO.getValue()));
        EditText attempts = view.findViewById(R.id.et_attempts);
        // The current attempt count is shown as text and only parsed back at Save.
        attempts.setText(String.valueOf(test.getNumberOfAttempts()));
        // The text is read when Save is tapped, not as it is typed.
        view.findViewById(R.id.btn_save).setOnClickListener(v -> save(attempts.getText().toString().trim()));
        return view;
    }

    private void show(TextView field, int which) {
        Calendar c = calendars[which];
        if (c != null) {
            // Index 0 shows only a date and index 1 only a time; the three content-system fields
            // show both. A null calendar leaves the field's text unchanged.
            String pattern = which == 0 ? "dd MMM yyyy" : which == 1 ? "hh:mm a" : "dd MMM yyyy, hh:mm a";
            field.setText(new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime()));
        }
    }

    /** The test date takes a date; its time a time; the three content-system times a date, then a time. */
    private void pick(TextView field, int which) {
        // The picker works on a copy, so a cancelled dialog leaves the stored value alone. Seconds
        // and milliseconds are zeroed, so Save compares whole minutes.
        Calendar chosen = calendars[which] != null ? (Calendar) calendars[which].clone() : Calendar.getInstance();
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        if (which == 1) {
            pickTime(field, which, chosen);
            return;
        }
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setInitialDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        // Days before today are blocked in the date picker; a time chosen later is not checked
        // against the present.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        datePicker.setOnDateSetListener((year, month, day) -> {
            // The date picker's month is passed as is to Calendar.set; the hour and minute already
            // in the copy are kept.
            chosen.set(year, month, day);
            if (which == 0) {
                chose(field, which, chosen);
            } else {
                pickTime(field, which, chosen);
            }
        });
        datePicker.show(getChildFragmentManager(), "DatePickerFragment");
    }

    private void pickTime(TextView field, int which, Calendar chosen) {
        TimePickerFragment timePicker = new TimePickerFragment();
        timePicker.setInitialTime(chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), false);
        timePicker.setOnTimeSetListener((hour, minute) -> {
            chosen.set(Calendar.HOUR_OF_DAY, hour);
            chosen.set(Calendar.MINUTE, minute);
            chose(field, which, chosen);
            // The time listener is a Kotlin function type, so the Java lambda has to return Unit.
            return kotlin.Unit.INSTANCE;
        });
        timePicker.show(getChildFragmentManager(), "TimePickerFragment");
    }

    private void chose(TextView field, int which, Calendar chosen) {
        // The copy replaces the stored calendar only here, after the picking is finished.
        calendars[which] = chosen;
        show(field, which);
        switch (which) {
            case 0: listener.onTestDateSelected(chosen); break;
            case 1: listener.onTestTimeSelected(chosen); break;
            case 2: listener.onStartTimeSelected(chosen); break;
            case 3: listener.onEndTimeSelected(chosen); break;
            // Index 4, the result time, is the only value that reaches the default branch.
            default: listener.onResultTimeSelected(chosen);
        }
    }

    /**
     * Content-system tests need a start before their end, at least one attempt, and a result time
     * when results are checked; other tests need both the date and the time.
     */
    private void save(String attemptsText) {
        String error = null;
        if (isCms()) {
            // Only one to four digits parse; empty text or text such as "12345" or "-1" counts as
            // 0 and fails the check below.
            long attempts = attemptsText.matches("\\d{1,4}") ? Long.parseLong(attemptsText) : 0;
            if (calendars[2] == null || calendars[3] == null) {
                error = "Select the start and end time";
            } else if (!calendars[3].after(calendars[2])) {
                error = "The end time must be after the start time";
            } else if (attempts < 1) {
                error = "Allow at least one attempt";
            } else if (calendars[4] == null && ((CheckBox) requireView().findViewById(R.id.cb_result_check)).isChecked()) {
                error = "Select the result time";
            } else {
                // The attempt count reaches the host only once every content-system check has
                // passed.
                listener.onNumberOfAttemptsChanged(attempts);
            }
        } else if (calendars[0] == null || calendars[1] == null) {
            error = "Select the date and time";
        }
        if (error != null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only when no check has set an error.
        listener.onTimingsSaved();
    }
}
