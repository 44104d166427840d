/*
 * Keeps one ListView in two modes: formulas is null while it lists categories and holds the chosen
 * category's function names otherwise, and both the click handler and onBackBtnPressed branch on
 * it. Every mode change also sends the new header to the listener.
 */
package com.beldarix.javacontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beldarix.R;

/**
 * The formula picker's list: first the categories of sheet functions, then the functions of the
 * chosen category. Choosing a function reports its name; back leaves a category, and on the
 * category list closes the picker.
 */
public class FormulaeSelectorController {

    private final Context context;
    private final IFormulaUpdateListener listener;
    private final ListView formulaList;
    private final String[] categories;
    private String[] formulas;

    /**
     * Opens on the given category when it names one, otherwise on the category list.
     */
    public FormulaeSelectorController(Context context, IFormulaUpdateListener listener, View formulaLayout, String category) {
        this.context = context;
        this.listener = listener;
        this.formulaList = formulaLayout.findViewById(R.id.lvFormulae);
        this.categories = context.getResources().getStringArray(R.array.swrx_formula_categories);
        formulaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position means a category in the first mode and a function in the second.
                if (formulas == null) {
                    showCategory(position);
                } else {
                    FormulaeSelectorController.this.listener.onFormulaSelected(formulas[position]);
                }
            }
        });
        int categoryPosition = -1;
        // The loop has no break, so the last matching name wins; a null or unknown category
        // matches nothing.
        for (int i = 0; i < categories.length; i++) {
            if (categories[i].equals(category)) {
                categoryPosition = i;
            }
        }
        if (categoryPosition >= 0) {
            showCategory(categoryPosition);
        } else {
            showCategories();
        }
    }

    private void showCategories() {
        // Clearing formulas is what puts clicks and back into category mode.
        formulas = null;
        formulaList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, categories));
        listener.updateHeader(context.getString(R.string.swrx_formula_header));
    }

    private void showCategory(int position) {
        // The second array must follow the category order: the entry at the same index is the
        // resource id of that category's string array of function names.
        TypedArray lists = context.getResources().obtainTypedArray(R.array.swrx_formula_category_lists);
        int listId = lists.getResourceId(position, 0);
        lists.recycle();
        formulas = context.getResources().getStringArray(listId);
        formulaList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, formulas));
        listener.updateHeader(categories[position]);
    }

    public void onBackBtnPressed() {
        // Back from a function list returns to the categories instead of closing.
        if (formulas != null) {
            showCategories();
        } else {
            listener.onClose();
        }
    }
}
