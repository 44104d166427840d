package net.quaritor.securecontentlibrary.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ContentUtils;

/**
 * Shown over the document viewer while it closes: the viewer shuts its engine down and deletes its
 * session files when it is destroyed, which keeps the main thread busy. The screen names the
 * document ("FILE_NAME") and closes itself once the viewer below has had time to go.
 */
public class PicselViewerClosingActivity extends BaseActivity {

    /**
     * The viewer is destroyed after this screen is shown; its shutdown runs before the posted close.
     */
    private static final long CLOSE_DELAY_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable closer = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.securewrx_splash_layout);
        String fileName = getIntent().getStringExtra("FILE_NAME");
        if (fileName == null) {
            fileName = "";
        }
        ((TextView) findViewById(R.id.download_file_name)).setText(fileName);
        ((ImageView) findViewById(R.id.download_file_icon)).setImageResource(
                ContentUtils.getTypeIconResource(AppUtils.getProviderName(fileName)));
        TextView status = findViewById(R.id.process_name_update);
        status.setText(getString(R.string.closing_document, fileName));
        status.setVisibility(View.VISIBLE);
        ProgressBar progressBar = findViewById(R.id.download_Progress_Bar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.light_green), PorterDuff.Mode.SRC_IN);
        progressBar.setIndeterminate(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(closer, CLOSE_DELAY_MS);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(closer);
        super.onPause();
    }
}
