/*
 * Keeps direct references to a drawer question row's bookmark icon and its two texts, looked up
 * once from the root view. The binding has no variables, so every binding hook does nothing and
 * reports no change.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.testbook.tbapp.R;

/**
 * The binding that data binding would generate for practice_revamp_drawer_question_item.
 */
public class PracticeRevampDrawerQuestionItemBinding extends ViewDataBinding {
    public final ImageView bookmarkIv;
    public final TextView questionNumberTv;
    public final TextView questionTv;

    public PracticeRevampDrawerQuestionItemBinding(DataBindingComponent component, View root) {
        // The 0 tells ViewDataBinding that there are no observable local fields, which is why
        // onFieldChange never has anything to report.
        super(component, root, 0);
        // findViewById gives null when the root lacks the id, so each of these fields may be null
        // for a layout without that view.
        bookmarkIv = root.findViewById(R.id.bookmark_iv);
        questionNumberTv = root.findViewById(R.id.question_number_tv);
        questionTv = root.findViewById(R.id.question_tv);
        // Records this binding on the root view so that a later lookup from that view returns it
        // instead of binding again.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
