/*
 * Collects a practice paper's files and marking scheme and passes them to the host activity, which
 * onAttach takes as the QuestionPaperListener. The arguments seed the form. The attachment list is
 * copied out of them in onCreateView and written back after every change, so a rebuilt view reads
 * the current list instead of the one first given. The add-file button starts a picker whose
 * copied file joins the list, updateAttachment swaps in upload results, and showFiles redraws the
 * file text after each change. Submit checks the fields in order and, if all pass, reports each
 * value to the listener before onQuestionPaperSubmitted.
 */
package shared.app.core.ui.tutor.createtest.questionpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.utils.AppConstants;
import co.valmera.kic.R;

/**
 * The practice paper step: the question paper's files, the marks for a right and a wrong answer,
 * the number of questions (total marks = right-answer marks x questions) and, for a new paper,
 * its duration in minutes. Submit hands over to the host, which uploads the files not yet sent.
 */
public class PracticeTestQuestionPaperFragment extends Fragment {
    /**
     * Request code of the file picker. The picker is started from the activity, so the activity
     * receives the result, and this fragment's onActivityResult runs only when the activity hands
     * that result on.
     */
    public static final int REQUEST_PICK_FILE = 2301;

    /** One shape for both the assign and the edit screen. */
    public interface QuestionPaperListener {
        void onQuestionPaperSubmitted();

        void onAttachmentsChanged(ArrayList<Attachment> attachments);

        void onCorrectMarksChanged(double correctMarks);

        void onIncorrectMarksChanged(double wrongMarks);

        void onTotalMarksChanged(double totalMarks);

        /**
         * This and onDurationChanged have empty default bodies, so a host may leave them out;
         * duration is only reported for a new paper.
         */
        default void onTotalQuestionsChanged(int totalQuestions) {
        }

        default void onDurationChanged(int duration) {
        }
    }

    /**
     * Set in onAttach. submit, onActivityResult and updateAttachment call it with no null check,
     * so they rely on the fragment being attached.
     */
    private QuestionPaperListener listener;
    /**
     * The working list that is shown and reported. onCreateView replaces it with a copy of the
     * argument list, and it is changed in place after that.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    private TextView files;

    /**
     * Assign-mode start: no test, editable, no files, and -1, -1 and 0 for the marks and question
     * count, which the checks in onCreateView treat as blank fields.
     */
    public static PracticeTestQuestionPaperFragment newInstance(BatchBaseModel batch) {
        return newInstance(batch, null, false, AppConstants.YesNo.YES.getValue(), null, -1, -1, 0);
    }

    /**
     * Packs every value into the arguments. A null attachments list is stored as null and leaves
     * the empty working list in place. isEdit hides the duration field and drops its check and its
     * callback.
     */
    public static PracticeTestQuestionPaperFragment newInstance(BatchBaseModel batch, TestBaseModel test, boolean isEdit,
                                                                int isEditable, ArrayList<Attachment> attachments,
                                                                double correctMarks, double incorrectMarks, int totalQuestions) {
        Bundle args = new Bundle();
        args.putParcelable("batch", batch);
        args.putParcelable("test", test);
        args.putBoolean("isEdit", isEdit);
        args.putInt("isEditable", isEditable);
        args.putParcelableArrayList("attachments", attachments);
        args.putDouble("correctMarks", correctMarks);
        args.putDouble("incorrectMarks", incorrectMarks);
        args.putInt("totalQuestions", totalQuestions);
        PracticeTestQuestionPaperFragment fragment = new PracticeTestQuestionPaperFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement QuestionPaperListener; any other host makes this cast throw
        // ClassCastException.
        listener = (QuestionPaperListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_practice_question_paper, container, false);
        Bundle args = requireArguments();
        ArrayList<Attachment> given = args.getParcelableArrayList("attachments");
        if (given != null) {
            // A copy, so adding to the working list leaves the argument list unchanged until it is
            // written back explicitly.
            attachments = new ArrayList<>(given);
        }
        boolean isEdit = args.getBoolean("isEdit");
        files = view.findViewById(R.id.tv_files);
        showFiles();
        EditText correct = view.findViewById(R.id.et_correct_marks);
        EditText incorrect = view.findViewById(R.id.et_incorrect_marks);
        EditText questions = view.findViewById(R.id.et_total_questions);
        EditText duration = view.findViewById(R.id.et_duration);
        // Negative marks mean no value and leave the field empty. 0 is a real value and is shown,
        // as "0.0", because String.valueOf on a double always keeps a decimal; 2 marks show as
        // "2.0".
        if (args.getDouble("correctMarks") >= 0) {
            correct.setText(String.valueOf(args.getDouble("correctMarks")));
        }
        if (args.getDouble("incorrectMarks") >= 0) {
            incorrect.setText(String.valueOf(args.getDouble("incorrectMarks")));
        }
        // Unlike the marks, 0 questions also counts as unset.
        if (args.getInt("totalQuestions") > 0) {
            questions.setText(String.valueOf(args.getInt("totalQuestions")));
        }
        // Duration is asked only for a new paper. In edit mode the field is hidden and never
        // prefilled.
        duration.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btn_add_file).setOnClickListener(v -> {
            // Any MIME type, limited to items that can be opened as a stream, which
            // onActivityResult then reads.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
            requireActivity().startActivityForResult(pick, REQUEST_PICK_FILE);
        });
        // The texts are read at click time, not when the view is built, so the latest input is
        // checked.
        view.findViewById(R.id.btn_submit).setOnClickListener(v -> submit(isEdit, correct.getText().toString(),
                incorrect.getText().toString(), questions.getText().toString(), duration.getText().toString()));
        return view;
    }

    /**
     * Parses the trimmed text. Blank or non-numeric input gives -1, which is below every accepted
     * minimum, so the matching check in submit fails. " 2.5 " gives 2.5 and "abc" gives -1.
     */
    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A paper needs a file, marks above 0 for a right answer, none below 0 for a wrong one, and questions. */
    private void submit(boolean isEdit, String correctText, String incorrectText, String questionsText, String durationText) {
        double correct = number(correctText);
        // A blank penalty counts as 0. Text that is not a number becomes -1 and is refused below.
        double incorrect = incorrectText.trim().isEmpty() ? 0 : number(incorrectText);
        double questions = number(questionsText);
        double duration = number(durationText);
        String error = null;
        // The checks run in this order, and only the first failure is shown as a toast.
        if (attachments.isEmpty()) {
            error = "Add the question paper";
        } else if (correct <= 0) {
            error = "Enter the marks for a right answer";
        } else if (incorrect < 0) {
            error = "Enter the marks taken off for a wrong answer";
        } else if (questions < 1 || questions != Math.floor(questions)) {
            error = "Enter the number of questions";
        } else if (!isEdit && (duration < 1 || duration != Math.floor(duration))) {
            error = "Enter the duration in minutes";
        }
        if (error != null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The values go out before onQuestionPaperSubmitted, so the host holds all of them when it
        // moves on.
        listener.onCorrectMarksChanged(correct);
        listener.onIncorrectMarksChanged(incorrect);
        listener.onTotalQuestionsChanged((int) questions);
        // Total marks are the right-answer marks times the questions: 4 marks and 25 questions
        // report 100.0. The wrong-answer marks play no part.
        listener.onTotalMarksChanged(correct * questions);
        if (!isEdit) {
            listener.onDurationChanged((int) duration);
        }
        listener.onAttachmentsChanged(attachments);
        listener.onQuestionPaperSubmitted();
    }

    /** A picked file is copied into the app's cache, to be uploaded on submit. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result with no content URI.
        if (requestCode != REQUEST_PICK_FILE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // Cache file name: the current time in milliseconds plus the URI's last path segment, with
        // slashes turned into underscores so it stays a single name inside the cache directory. A
        // URI with no path segment yields the text "null" there.
        File copy = new File(requireContext().getCacheDir(), "paper_" + System.currentTimeMillis() + "_"
                + String.valueOf(uri.getLastPathSegment()).replace('/', '_'));
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // On any read or write failure the toast is shown and nothing is added to the list.
            Toast.makeText(getContext(), "Could not read the file", Toast.LENGTH_SHORT).show();
            return;
        }
        attachments.add(new Attachment(copy.getPath()));
        // Written back so that a view rebuilt from the arguments shows this file too.
        requireArguments().putParcelableArrayList("attachments", attachments);
        listener.onAttachmentsChanged(attachments);
        showFiles();
    }

    /** An upload's result replaces the row of the same local file. */
    public void updateAttachment(Attachment uploaded) {
        // Matches rows on their local path, and every row with that path is replaced. An upload
        // result with no matching row changes nothing but is still reported and redrawn.
        for (int i = 0; i < attachments.size(); i++) {
            String path = attachments.get(i).getLocalPath();
            if (path != null && path.equals(uploaded.getLocalPath())) {
                attachments.set(i, uploaded);
            }
        }
        requireArguments().putParcelableArrayList("attachments", attachments);
        listener.onAttachmentsChanged(attachments);
        showFiles();
    }

    private void showFiles() {
        StringBuilder text = new StringBuilder();
        for (Attachment a : attachments) {
            // The name shown is the local file's name, else the attachment's file name, else its
            // URL.
            String name = a.getLocalPath() != null ? new File(a.getLocalPath()).getName()
                    : a.getFileName() != null ? a.getFileName() : a.getUrl();
            // A failed upload is marked first. Otherwise a row with no URL still waits for upload,
            // and a row with a URL shows no suffix.
            String state = a.getIsUploaded() == AppConstants.UploadStatus.UPLOAD_FAILED.getValue() ? " (failed)"
                    : a.getUrl() == null || a.getUrl().trim().isEmpty() ? " (to upload)" : "";
            text.append(name).append(state).append('\n');
        }
        // trim drops the final newline; an empty list shows empty text.
        files.setText(text.toString().trim());
    }
}
