/*
 * Prints the intent's document through the system print service, choosing a print adapter by MIME
 * type. A PDF goes to PdfDocumentAdapter, which copies its bytes into the print job. Text and
 * image documents are first loaded into the layout's web view; once the page has loaded, the web
 * view's own adapter, wrapped in FinishingAdapter, goes to the print manager. Each printing path
 * ends the activity from its adapter's onFinish, and an unprintable or incomplete intent ends it
 * at once with a toast.
 */
package net.quaritor.securecontentlibrary.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.ui.binding.PrintDialogBinding;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.ToastUtils;

/**
 * Prints the document given as the intent's data, with its MIME type and its "title" extra as the
 * job name, through the system print dialog. A PDF is handed to the printer as it is; text, web
 * pages and images are laid out by the web view first. Other documents cannot be printed. The
 * screen closes when the print dialog is done.
 */
public class PrintDialogActivity extends BaseActivity {

    private PrintDialogBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        binding = PrintDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final Uri document = getIntent().getData();
        String mimeType = getIntent().getType();
        final String title = getIntent().getStringExtra("title");
        // A missing URI or type gives no adapter to choose, so it takes the same exit as an
        // unsupported type.
        if (document == null || mimeType == null) {
            notPrintable();
        } else if (mimeType.equals("application/pdf")) {
            print(title, new PdfDocumentAdapter(this, document, title));
        } else if (mimeType.startsWith("text/") || mimeType.startsWith("image/")) {
            // Printing waits for onPageFinished so that the web view's adapter lays out the loaded
            // page.
            binding.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    print(title, new FinishingAdapter(view.createPrintDocumentAdapter(title)));
                }
            });
            binding.webView.getSettings().setAllowFileAccess(true);
            binding.webView.loadUrl(document.toString());
        } else {
            notPrintable();
        }
    }

    /**
     * Closes the screen here because no adapter was handed to the print manager to close it later.
     */
    private void notPrintable() {
        Logger.info("[PrintDialogActivity][onCreate] cannot print " + getIntent().getType());
        new ToastUtils(this).showToast(getString(R.string.print_not_supported));
        finish();
    }

    private void print(String title, PrintDocumentAdapter adapter) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // Empty attributes leave paper, colour and margins to the print dialog's defaults.
        printManager.print(title, adapter, new PrintAttributes.Builder().build());
    }

    /**
     * Closes the screen once the print dialog is done with the document.
     */
    private class FinishingAdapter extends PrintDocumentAdapter {
        private final PrintDocumentAdapter delegate;

        FinishingAdapter(PrintDocumentAdapter delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onStart() {
            delegate.onStart();
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle extras) {
            delegate.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                            WriteResultCallback callback) {
            delegate.onWrite(pages, destination, cancellationSignal, callback);
        }

        @Override
        public void onFinish() {
            delegate.onFinish();
            // Runs after the delegate's own cleanup, so the screen closes only after printing from
            // the web view is done.
            finish();
        }
    }

    /**
     * Hands the PDF file to the printer unchanged.
     */
    private class PdfDocumentAdapter extends PrintDocumentAdapter {
        private final Context context;
        private final Uri document;
        private final String title;

        PdfDocumentAdapter(Context context, Uri document, String title) {
            this.context = context;
            this.document = document;
            this.title = title;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle extras) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            // The page count is left unset because the PDF is not parsed. On the first layout
            // oldAttributes is null, so equals returns false and the layout is reported as
            // changed. A later call with equal attributes reports no change.
            callback.onLayoutFinished(new PrintDocumentInfo.Builder(title)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .build(), !newAttributes.equals(oldAttributes));
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                            WriteResultCallback callback) {
            // A null stream from the resolver makes the first read throw NullPointerException, and
            // the catch below reports that as a failed write.
            try (InputStream in = context.getContentResolver().openInputStream(document);
                 OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Cancellation is checked once per 8192-byte chunk.
                    if (cancellationSignal.isCanceled()) {
                        callback.onWriteCancelled();
                        return;
                    }
                    out.write(buffer, 0, read);
                }
                // The whole file is written whatever page ranges were asked for, so the result
                // names all pages.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException | NullPointerException e) {
                Logger.error("[PrintDialogActivity][onWrite] cannot read " + document, e);
                callback.onWriteFailed(e.getMessage());
            }
        }

        @Override
        public void onFinish() {
            // The print system calls this when the job is over, whether it printed, failed or was
            // cancelled.
            finish();
        }
    }
}
