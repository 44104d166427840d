/*
 * Hosts the formula picker screen: the activity supplies the layout and a custom toolbar, and
 * FormulaeSelectorController does the picking. The controller talks back through an
 * IFormulaUpdateListener. It sets the toolbar title, returns the chosen formula as a RESULT_OK
 * extra under "KEY_EXTRA_FORMULA", or asks the activity to close. Both the system back key and the
 * toolbar back button go to the controller first, so it can step back within its own screens. The
 * close icon cancels at once with RESULT_CANCELED.
 */
package com.beldarix.javacontrols;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beldarix.R;

public class FormulaeSelectorActivity extends AppCompatActivity implements View.OnClickListener {

    private FormulaeSelectorController formulaeSelectorController;
    /**
     * Set only when a support action bar exists, since the header is inflated inside that branch.
     */
    private TextView tvFormulaHeader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swrx_activity_formulae_selector);
        // The header must be built before the controller, because the listener's updateHeader
        // writes to tvFormulaHeader.
        initHeaderUi();
        initController();
    }

    private void initController() {
        formulaeSelectorController = new FormulaeSelectorController(this, new IFormulaUpdateListener() {
            @Override
            public void updateHeader(String header) {
                tvFormulaHeader.setText(header);
            }

            @Override
            public void onFormulaSelected(String formulaSelected) {
                // The result carries only the selected formula string.
                Intent intent = new Intent();
                intent.putExtra("KEY_EXTRA_FORMULA", formulaSelected);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onClose() {
                // Calls the superclass back handling directly. Calling this activity's
                // onBackPressed would send the request back to the controller.
                FormulaeSelectorActivity.super.onBackPressed();
            }
        }, findViewById(R.id.formulaLayout), null);
    }

    private void initHeaderUi() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            @SuppressLint("InflateParams") View headerView = LayoutInflater.from(this).inflate(R.layout.swrx_formula_toolbar_layout, null, false);
            // Replaces the standard title and home icon with the custom header view alone.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setCustomView(headerView);
            // The custom view's parent is the toolbar. Zeroing its content insets and padding lets
            // the header span the full width.
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
            parent.setPadding(0, 0, 0, 0);
            tvFormulaHeader = headerView.findViewById(R.id.tvFormulaHeader);
            RelativeLayout btnBack = headerView.findViewById(R.id.backBtnLyt);
            btnBack.setOnClickListener(this);
            ImageView btnCloseActivity = headerView.findViewById(R.id.btnCloseScreen);
            btnCloseActivity.setOnClickListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the controller, which may step back a level or call onClose to finish.
        formulaeSelectorController.onBackBtnPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backBtnLyt) {
            formulaeSelectorController.onBackBtnPressed();
        } else if (id == R.id.btnCloseScreen) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
