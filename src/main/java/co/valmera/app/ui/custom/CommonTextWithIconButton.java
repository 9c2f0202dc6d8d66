package co.valmera.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text button with an icon beside it (the icon is the text's compound drawable). */
public class CommonTextWithIconButton extends AppCompatTextView {
    public CommonTextWithIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
