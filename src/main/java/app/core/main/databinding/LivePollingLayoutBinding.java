/*
 * Gives the live poll area typed access to its question text and option list, found by id on the
 * root passed in. ActivityLiveSessionBinding builds one over its included poll view.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.kic.R;

/** The data binding of layout live_polling_layout. */
public class LivePollingLayoutBinding extends ViewDataBinding {
    public final AppCompatTextView questionTv;
    public final RecyclerView optionRv;

    /**
     * Lookups search only this root's tree, so an id outside the included view leaves its field
     * null.
     */
    public LivePollingLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        questionTv = root.findViewById(R.id.question_tv);
        optionRv = root.findViewById(R.id.option_rv);
    }
}
