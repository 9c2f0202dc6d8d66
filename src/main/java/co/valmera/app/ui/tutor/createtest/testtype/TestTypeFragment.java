/*
 * Shows a test's name and a three-way radio choice of type, seeded from the arguments, and hands
 * the edited test to the host. onAttach casts the host to TestTypeListener, so a host without it
 * fails there. Each radio change writes the type into the test and reports it through setTestType.
 * Next checks the name, writes name and type into the same test object and passes it to
 * onTestTypeSelected. In edit mode the radios are disabled, so the type stays as loaded.
 */
package co.valmera.app.ui.tutor.createtest.testtype;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.utils.AppConstants;
import co.valmera.kic.R;

/**
 * The first step of assigning or editing a test: its name and whether it is taken offline, online
 * or as a practice paper. An existing test keeps its type.
 */
public class TestTypeFragment extends Fragment {
    public static final String TAG = "TestTypeFragment";

    /** The host hears the chosen type as it changes, and the test when Next is tapped. */
    public interface TestTypeListener {
        void onTestTypeSelected(TestBaseModel test);

        /**
         * Called on every radio change with the new type value; the empty default lets a host
         * ignore it.
         */
        default void setTestType(int testType) {
        }
    }

    private TestBaseModel test;
    private TestTypeListener listener;

    public static TestTypeFragment newInstance(TestBaseModel test, ArrayList<BatchBaseModel> batches, BatchBaseModel batch,
                                               boolean isEdit, int studentsInTest) {
        Bundle args = new Bundle();
        args.putParcelable("test", test);
        args.putParcelableArrayList("batches", batches);
        args.putParcelable("batch", batch);
        args.putBoolean("isEdit", isEdit);
        args.putInt("studentsInTest", studentsInTest);
        TestTypeFragment fragment = new TestTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (TestTypeListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_type, container, false);
        test = requireArguments().getParcelable("test");
        boolean isEdit = requireArguments().getBoolean("isEdit");
        int studentsInTest = requireArguments().getInt("studentsInTest");
        EditText name = view.findViewById(R.id.et_test_name);
        RadioGroup types = view.findViewById(R.id.rg_test_type);
        TextView students = view.findViewById(R.id.tv_students_in_test);
        BatchBaseModel batch = requireArguments().getParcelable("batch");
        name.setText(test.getTestName());
        // Set before the change listener is attached, so this initial selection is not reported to
        // the host.
        types.check(idOf(test.getTestType()));
        if (isEdit) {
            for (int i = 0; i < types.getChildCount(); i++) {
                types.getChildAt(i).setEnabled(false);
            }
        }
        // A count of zero or more wins, e.g. 12 gives "12 students take this test". A negative
        // count falls back to the batch name, and with no batch the text is empty.
        students.setText(studentsInTest >= 0 ? studentsInTest + " students take this test"
                : batch != null ? "For " + batch.getName() : "");
        types.setOnCheckedChangeListener((group, checkedId) -> {
            test.setTestType(typeOf(checkedId));
            listener.setTestType(test.getTestType());
        });
        Button next = view.findViewById(R.id.btn_next);
        next.setOnClickListener(v -> {
            String testName = name.getText().toString().trim();
            if (testName.isEmpty()) {
                Toast.makeText(getContext(), "Enter the test name", Toast.LENGTH_SHORT).show();
                return;
            }
            test.setTestName(testName);
            // Read from the group again so the type is set even if the user never touched the
            // radios.
            test.setTestType(typeOf(types.getCheckedRadioButtonId()));
            // Only an online test whose sub-type is still 0 gets PRO_PROFS; a non-zero sub-type is
            // kept.
            if (test.getTestType() == AppConstants.TestType.Online.getValue() && test.getOnlineTestType() == 0) {
                test.setOnlineTestType(AppConstants.OnlineTestType.PRO_PROFS.getValue());
            }
            listener.onTestTypeSelected(test);
        });
        return view;
    }

    /**
     * Anything other than Online or Practice, including an unknown value, selects the offline
     * radio.
     */
    private static int idOf(int testType) {
        if (testType == AppConstants.TestType.Online.getValue()) {
            return R.id.rb_online;
        }
        return testType == AppConstants.TestType.Practice.getValue() ? R.id.rb_practice : R.id.rb_offline;
    }

    /**
     * Inverse of idOf; any other id, including -1 for no selection, becomes Offline.
     */
    private static int typeOf(int checkedId) {
        if (checkedId == R.id.rb_online) {
            return AppConstants.TestType.Online.getValue();
        }
        return checkedId == R.id.rb_practice ? AppConstants.TestType.Practice.getValue() : AppConstants.TestType.Offline.getValue();
    }
}
