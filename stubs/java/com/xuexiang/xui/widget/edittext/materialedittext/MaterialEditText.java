package com.xuexiang.xui.widget.edittext.materialedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for XUI's validating edit text: an empty field is refused with its error (the hint
 * until one is set) unless empty is allowed.
 */
public class MaterialEditText extends EditText {
    private boolean allowEmpty;
    private String errorEmpty;

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowEmpty(boolean allowEmpty, String errorEmpty) {
        this.allowEmpty = allowEmpty;
        this.errorEmpty = errorEmpty;
    }

    public String getEditValue() {
        return getText().toString();
    }

    public boolean validate() {
        if (!allowEmpty && getEditValue().isEmpty()) {
            setError(errorEmpty != null ? errorEmpty : getHint());
            return false;
        }
        setError(null);
        return true;
    }
}
