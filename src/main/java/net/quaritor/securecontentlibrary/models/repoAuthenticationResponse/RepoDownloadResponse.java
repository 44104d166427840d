package net.quaritor.securecontentlibrary.models.repoAuthenticationResponse;

import java.io.File;

/**
 * Download outcome with a completion flag, a status code and the local file.
 */
public class RepoDownloadResponse extends RepoAuthenticationResponse {

    private boolean done;
    private int statusCode;
    private File file;

    public File getFile() {
        return file;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Returns the negation of done, while isFinished returns the same value as isDone.
     */
    public boolean isNotDone() {
        return !done;
    }

    public boolean isFinished() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }
}
