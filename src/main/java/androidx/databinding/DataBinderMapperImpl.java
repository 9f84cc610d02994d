/*
 * Maps layout ids and root tags to a binding for one layout only,
 * practice_revamp_drawer_question_item. Any other id or tag, and every multi-view root, yields
 * null or 0, and no BR id is turned into a name.
 */
package androidx.databinding;

import android.view.View;

import com.testbook.tbapp.R;

import app.databinding.PracticeRevampDrawerQuestionItemBinding;

/**
 * The mapper that data binding would generate: it finds the binding of each bound layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.practice_revamp_drawer_question_item)
            return new PracticeRevampDrawerQuestionItemBinding(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Only this exact tag maps to the layout. Calling equals on the literal means a null tag
        // simply gives 0.
        return "layout/practice_revamp_drawer_question_item_0".equals(tag) ? R.layout.practice_revamp_drawer_question_item : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
