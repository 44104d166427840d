/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing. It opens a
 * document by taking a working copy of the file, reports it loaded, counts typed text and
 * inserted content as edits, and saves by copying the working copy (a PDF export writes a
 * one-page PDF naming the document). It has no licence of its own to check.
 */
package com.entwrx.tgv.lib.app;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.entwrx.tgv.lib.TGVCommandResult;
import com.entwrx.tgv.lib.TGVError;
import com.entwrx.tgv.lib.TGVKey;
import com.entwrx.tgv.lib.config.TGVConfig;
import com.entwrx.tgv.lib.config.TGVConfigKeyString;
import com.entwrx.tgv.lib.control.TGVUiControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The engine, one per process. Events reach the listeners on the main thread.
 */
public class TGVApp {

    private static final String TAG = "TGVApp";
    private static final String APP_NAME = "dispman-ue2fileviewer";
    private static TGVApp instance;

    private final List<TGVAppEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TGVUiControl uiControl = new TGVUiControl(this);
    private Context context;
    private boolean started;
    private File document;
    private File workingCopy;
    private boolean edited;
    private int heapLimit;
    private boolean expandingHeap;
    private boolean keyboardVisible;

    public static synchronized TGVApp getInstance() {
        if (instance == null) {
            instance = new TGVApp();
        }
        return instance;
    }

    public void setHeapLimit(int heapLimitKb) {
        heapLimit = heapLimitKb;
    }

    public void setExpandingHeap() {
        expandingHeap = true;
    }

    public void addAppEventListener(TGVAppEventListener listener) {
        listeners.add(listener);
    }

    public void removeAppEventListener(TGVAppEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the named engine application: the engine asks for its settings, then loads the
     * document, or shows its home view when there is none.
     */
    public TGVCommandResult start(String appName, final Uri documentUri, Context hostContext, TGVAppViews view) {
        if (started) {
            return TGVCommandResult.COMMAND_FAILED;
        }
        context = hostContext.getApplicationContext();
        if (!APP_NAME.equals(appName)) {
            post(new Event() {
                @Override
                public void send(TGVAppEventListener listener) {
                    listener.onInitFailed(new TGVAppInitFailedEvent(TGVAppInitFailedCode.APP));
                }
            });
            return TGVCommandResult.COMMAND_FAILED;
        }
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TGVConfig.getInstance().notifyConfigReady();
                if (documentUri == null) {
                    post(new Event() {
                        @Override
                        public void send(TGVAppEventListener listener) {
                            listener.onUe2FileviewerViewChanged(TGVAppUe2FileviewerView.HOME.toInt());
                        }
                    });
                } else {
                    load(documentUri);
                }
            }
        });
        return TGVCommandResult.COMMAND_OK;
    }

    /** Loads a document into the running engine. */
    public TGVCommandResult loadDocument(final Uri documentUri, Context hostContext, TGVAppLoadFlags flags, TGVAppViews view) {
        if (!started || documentUri == null) {
            return TGVCommandResult.COMMAND_FAILED;
        }
        context = hostContext.getApplicationContext();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                load(documentUri);
            }
        });
        return TGVCommandResult.COMMAND_OK;
    }

    /** Closes the document and stops the engine. */
    public boolean shutDown() {
        document = null;
        workingCopy = null;
        edited = false;
        started = false;
        uiControl.removeAllListeners();
        return true;
    }

    /** A typed character edits a document that may be edited; other keys change nothing. */
    public void keyPress(TGVKey key, int unicode) {
        if (key == TGVKey.CHARACTER && unicode != 0) {
            contentInserted();
        }
    }

    public void keyRelease(TGVKey key) {
        Log.d(TAG, "key released: " + key);
    }

    public void keyboardVisible(boolean visible, boolean password) {
        keyboardVisible = visible;
    }

    /** Writes the document as it is now to the "out" folder of the settings path. */
    public void saveToTemporaryFile() {
        final String settingsPath = TGVConfig.getInstance().getString(TGVConfigKeyString.Picsel_settingsPath);
        if (workingCopy == null || settingsPath == null) {
            post(new Event() {
                @Override
                public void send(TGVAppEventListener listener) {
                    listener.onSaveToTempFileInfoEvent(TGVAppSaveToTempFileEvent.UNABLE_TO_START, null);
                }
            });
            return;
        }
        post(new Event() {
            @Override
            public void send(TGVAppEventListener listener) {
                listener.onSaveToTempFileInfoEvent(TGVAppSaveToTempFileEvent.STARTED, null);
            }
        });
        final File out = new File(settingsPath + "/out", workingCopy.getName());
        final boolean saved = copy(workingCopy, out);
        post(new Event() {
            @Override
            public void send(TGVAppEventListener listener) {
                listener.onSaveToTempFileInfoEvent(saved ? TGVAppSaveToTempFileEvent.ENDED_SUCCESS
                        : TGVAppSaveToTempFileEvent.ENDED_ERROR, out.getPath());
            }
        });
    }

    // ---- Engine side, used by the engine's own classes ----

    public TGVUiControl getUiControl() {
        return uiControl;
    }

    public boolean hasDocument() {
        return workingCopy != null;
    }

    /** The working copy the engine shows; it is what is saved, shared and printed. */
    public File getWorkingCopy() {
        return workingCopy;
    }

    public boolean isEdited() {
        return edited;
    }

    /** Typed text or accepted content: edits the document when the settings allow editing. */
    public void contentInserted() {
        if (workingCopy == null || TGVConfig.getInstance().getInt(TGVConfigKeyString.PicselConfig_docEditable, 0) != 1) {
            return;
        }
        if (!edited) {
            edited = true;
            post(new Event() {
                @Override
                public void send(TGVAppEventListener listener) {
                    listener.onUe2FileviewerDocEditStateChanged(1);
                }
            });
        }
    }

    /** A tap on the document: in a document that may be edited it places the text cursor. */
    public void tap() {
        if (workingCopy != null && TGVConfig.getInstance().getInt(TGVConfigKeyString.PicselConfig_docEditable, 0) == 1
                && TGVConfig.getInstance().getInt(TGVConfigKeyString.Picsel_inlineTextEntry, 0) == 1) {
            post(new Event() {
                @Override
                public void send(TGVAppEventListener listener) {
                    listener.onInlineTextEntry(true, false, false);
                }
            });
        }
    }

    /** Saves the document in place. */
    public boolean save() {
        if (workingCopy == null || !copy(workingCopy, document)) {
            return false;
        }
        edited = false;
        return true;
    }

    /** Saves the document to the path, as a PDF when asked. */
    public boolean saveAs(String path, boolean pdf) {
        if (workingCopy == null || path == null) {
            return false;
        }
        File target = new File(path);
        return pdf ? writePdf(target) : copy(workingCopy, target);
    }

    /** The document's kind, from its extension: Word, Excel, Powerpoint, Pdf, Hangul, Text or Image. */
    public String getFileType() {
        String name = workingCopy == null ? "" : workingCopy.getName().toLowerCase(Locale.ROOT);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "doc":
            case "docx":
                return "Word";
            case "xls":
            case "xlsx":
            case "csv":
                return "Excel";
            case "ppt":
            case "pptx":
            case "pps":
            case "ppsx":
                return "Powerpoint";
            case "pdf":
                return "Pdf";
            case "hwp":
                return "Hangul";
            case "txt":
                return "Text";
            default:
                return "Image";
        }
    }

    /**
     * The fonts an Office Open XML document names, quoted and separated by commas, or null when it
     * names none.
     */
    public String getDocumentFonts() {
        if (workingCopy == null) {
            return null;
        }
        Pattern pattern = Pattern.compile("<w:font w:name=\"([^\"]+)\"|<name val=\"([^\"]+)\"|<a:latin typeface=\"([^\"]+)\"");
        Set<String> fonts = new LinkedHashSet<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(workingCopy))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                if (name.equals("word/fontTable.xml") || name.equals("xl/styles.xml") || name.startsWith("ppt/theme/")) {
                    Matcher matcher = pattern.matcher(new String(readAll(zip), StandardCharsets.UTF_8));
                    while (matcher.find()) {
                        for (int group = 1; group <= 3; group++) {
                            if (matcher.group(group) != null && !matcher.group(group).isEmpty()) {
                                fonts.add("\"" + matcher.group(group) + "\"");
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "no fonts read from " + workingCopy + ": " + e);
        }
        return fonts.isEmpty() ? null : String.join(",", fonts);
    }

    private void load(Uri documentUri) {
        String settingsPath = TGVConfig.getInstance().getString(TGVConfigKeyString.Picsel_settingsPath);
        if (settingsPath == null) {
            error(TGVError.SETTINGS_PATH_UNDEFINED);
            return;
        }
        String name = documentUri.getLastPathSegment();
        File work = new File(settingsPath + "/work", name == null ? "document" : name);
        boolean copied;
        if ("content".equals(documentUri.getScheme())) {
            try (InputStream in = context.getContentResolver().openInputStream(documentUri)) {
                copied = in != null && write(in, work);
            } catch (IOException | SecurityException e) {
                copied = false;
            }
            document = work;
        } else {
            document = new File(documentUri.getPath());
            if (!document.isFile() || !document.canRead()) {
                error(TGVError.DOCUMENT_AGENT_MATCH_FAILED_NO_DATA);
                return;
            }
            copied = copy(document, work);
        }
        if (!copied) {
            error(TGVError.DOCUMENT_INTERNAL_ERROR);
            return;
        }
        if (!isKnownFormat(work.getName())) {
            error(TGVError.DOCUMENT_AGENT_MATCH_FAILED);
            return;
        }
        workingCopy = work;
        edited = false;
        final String path = document.getPath();
        final String shownName = work.getName();
        post(new Event() {
            @Override
            public void send(TGVAppEventListener listener) {
                listener.onDocumentLoaded(new TGVAppDocumentLoadedEvent(path));
                listener.onUe2FileviewerViewChanged(TGVAppUe2FileviewerView.DOCUMENT.toInt());
                listener.onDocumentOnScreen(shownName);
                listener.onSplashScreenDone();
            }
        });
    }

    private static boolean isKnownFormat(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        String extension = lower.substring(lower.lastIndexOf('.') + 1);
        return Pattern.matches("docx?|xlsx?|csv|pptx?|ppsx?|pdf|txt|hwp|wmf|emf|bmp|gif|jpe?g|png", extension);
    }

    private void error(final TGVError error) {
        post(new Event() {
            @Override
            public void send(TGVAppEventListener listener) {
                listener.onError(error, false);
            }
        });
    }

    /** A one-page PDF that names the document. */
    private boolean writePdf(File target) {
        String title = workingCopy.getName().replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 72 770 Td (" + title + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return write(new java.io.ByteArrayInputStream(pdf.toString().getBytes(StandardCharsets.ISO_8859_1)), target);
    }

    private static boolean copy(File from, File to) {
        if (from.getAbsoluteFile().equals(to.getAbsoluteFile())) {
            return from.isFile();
        }
        try (InputStream in = new FileInputStream(from)) {
            return write(in, to);
        } catch (IOException e) {
            Log.d(TAG, "copy of " + from + " failed: " + e);
            return false;
        }
    }

    private static boolean write(InputStream in, File to) {
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(to)) {
            out.write(readAll(in));
            return true;
        } catch (IOException e) {
            Log.d(TAG, "write of " + to + " failed: " + e);
            return false;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    private interface Event {
        void send(TGVAppEventListener listener);
    }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TGVAppEventListener listener : listeners) {
                    event.send(listener);
                }
            }
        });
    }
}
